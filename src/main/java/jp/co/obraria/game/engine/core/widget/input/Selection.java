/*
 * A game object that stores the player's typed text and carries it through save and restore.
 */
package jp.co.obraria.game.engine.core.widget.input;

import jp.co.obraria.ui.widget.GameObject;

/**
 * A text input of the stage: it keeps the text the player typed.
 */
public class Selection extends GameObject {
    String text = "";

    public void select(String v) {
        text = v;
    }

    public String getText() {
        return text;
    }

    @Override
    public void restore(String[] defs) {
        super.restore(defs);
        // The text is read from field 7, where toString appends it after the base fields.
        text = defs[7];
    }

    @Override
    public String toString() {
        return super.toString() + "," + text;
    }
}
