/*
 * Callbacks for a cursor change, a move of a given type and an index change.
 */
package jp.co.obraria.game.scene;

import jp.co.obraria.action.MoveType;

public interface ClickListener {
    void onCursorChange();

    void onMove(MoveType moveType);

    void onIndexChange(int index);
}
