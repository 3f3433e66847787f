/*
 * Receives everything a scene reports to its view: revealed text, transitions and timers, slot,
 * cursor and secondary-item changes, the focused action, input blocking and the start of a
 * selection prompt.
 */
package jp.co.obraria.game.scene;

import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;

public interface SceneListener {
    void onTransition(int color, long delay, long duration);

    void onSlotChanged(int index, GameObject item);

    void onTimer(long time);

    void onDisplay(String text, int displayId, ActionType speaker, boolean done);

    void onText(String text, ActionType speaker, boolean done);

    void onAction(ActionItem action);

    void onCursor(GameObject item);

    void onInputBlocked(boolean blocked);

    void onTextEnd(String text, ActionType speaker, boolean done);

    void onSecondary(GameObject item);

    void onSelectionStart();
}
