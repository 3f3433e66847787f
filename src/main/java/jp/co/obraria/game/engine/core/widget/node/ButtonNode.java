/*
 * An item subtype that keeps the item it replaces, fixed at construction and returned by
 * getCursor.
 */
package jp.co.obraria.game.engine.core.widget.node;

/**
 * An item made by combining: it takes the slot of the item it replaces.
 */
public class ButtonNode extends Cursor2 {
    Cursor2 cursor = null;

    public ButtonNode(int index, int count, Cursor2 cursor) {
        super(index, count);
        this.cursor = cursor;
    }

    public Cursor2 getCursor() {
        return cursor;
    }
}
