/*
 * Evaluates one stored condition against a target object or the scene. evaluate picks what to read
 * by kind. Numeric kinds then go through compare and text kinds through match, both using the
 * stored op and value. An unknown kind always evaluates to false.
 */
package jp.co.obraria.game.engine.core.script;

import java.util.Stack;

import jp.co.obraria.game.engine.core.widget.input.Selection;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.ui.widget.Element;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.group.GroupChild;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;

/**
 * A condition on the stage's state: "target's <kind> <op> value".
 * kinds: value, flag (the flag is set; op != for clear), stack (its contents joined by ';'),
 * tap (tap count), time (ms since the target's timer started; false when not started),
 * selected (the id of the selected item, -1 for none; no target), input (the text typed into a
 * Selection), parent (a GroupChild's parent position), slot (the item id set in slot index of an
 * ItemSetLayer). ops: = != < > <= >= (text kinds: = and !=).
 */
public class Script extends Element {
    String kind;
    Element target;
    String op;
    String value;
    int index;

    public Script(int id, String kind, Element target, String op, String value, int index) {
        this.id = id;
        this.kind = kind;
        this.target = target;
        this.op = op;
        this.value = value;
        this.index = index;
    }

    public boolean evaluate(BaseScene scene) {
        // The selected kind never uses the target, so it may be null there.
        GameObject go = (GameObject) target;
        if ("value".equals(kind)) {
            return compare(go.getValue());
        } else if ("flag".equals(kind)) {
            // Flag presence is XORed with op "!=": with value "4", op "=" is true when flag 4 is
            // set, and op "!=" is true when it is clear.
            return go.hasFlag(Integer.parseInt(value)) != "!=".equals(op);
        } else if ("stack".equals(kind)) {
            return match(join(go.getStack()));
        } else if ("tap".equals(kind)) {
            return compare(go.getTapCount());
        } else if ("time".equals(kind)) {
            // A start time of 0 means the timer has not started, which gives false before any
            // comparison.
            return go.getStartTime() != 0 && compare(System.currentTimeMillis() - go.getStartTime());
        } else if ("selected".equals(kind)) {
            Cursor2 selected = scene.getCurrentSlot();
            // When no slot is selected, the comparison uses -1.
            return compare(selected == null ? -1 : selected.getId());
        } else if ("input".equals(kind)) {
            return match(((Selection) go).getText());
        } else if ("parent".equals(kind)) {
            return compare(((GroupChild) go).getParent());
        } else if ("slot".equals(kind)) {
            return compare(((ItemSetLayer) go).getItemId(index));
        }
        return false;
    }

    boolean compare(long v) {
        // value is parsed on every call; a non-number throws NumberFormatException.
        long n = Long.parseLong(value.trim());
        switch (op) {
            case "!=": return v != n;
            case "<": return v < n;
            case ">": return v > n;
            case "<=": return v <= n;
            case ">=": return v >= n;
            // Any op not listed, "=" included, is equality. For example, a tap count of 2 with op
            // "<=" and value "3" gives true.
            default: return v == n;
        }
    }

    boolean match(String v) {
        // Equality inverted by "!=": value "a;b", op "!=" and text "a;b" give false.
        return value.equals(v) != "!=".equals(op);
    }

    static String join(Stack stack) {
        // A stack of 1, 2 and 3 joins to "1;2;3"; an empty stack gives "".
        StringBuilder buf = new StringBuilder();
        for (Object v : stack) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append(v);
        }
        return buf.toString();
    }
}
