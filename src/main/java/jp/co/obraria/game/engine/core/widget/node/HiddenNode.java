/*
 * An item subtype with no behavior of its own; only its type sets it apart.
 */
package jp.co.obraria.game.engine.core.widget.node;

/**
 * An item that is never shown in a slot.
 */
public class HiddenNode extends Cursor2 {
    public HiddenNode(int index, int count) {
        super(index, count);
    }
}
