/*
 * Extends the base object with a slot index and a count, and adds the count to the saved form that
 * toString writes and restore reads back.
 */
package jp.co.obraria.game.engine.core.widget.node;

import jp.co.obraria.ui.widget.GameObject;

/**
 * An inventory item: the slot (0-7) it shows in and how many the player holds. A count that
 * drops to 0 marks it used up (flag 32).
 */
public class Cursor2 extends GameObject {
    int index = 0;
    int count = 1;

    public Cursor2(int index, int count) {
        this.index = index;
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int v) {
        count = v;
        // This only sets flag 32; raising the count again later does not clear it.
        if (count <= 0) {
            setFlag(32);
        }
    }

    @Override
    public void restore(String[] defs) {
        super.restore(defs);
        // defs[7] is where toString's appended count lands; a non-number there throws.
        count = Integer.parseInt(defs[7].trim());
    }

    @Override
    public String toString() {
        return super.toString() + "," + count;
    }
}
