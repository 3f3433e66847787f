/*
 * Callbacks for when actions are cleared and when each action begins and ends.
 */
package jp.co.obraria.game.scene;

import jp.co.obraria.ui.widget.item.ActionItem;

public interface ActionListener {
    void onActionClear();

    void onActionBegin(ActionItem action);

    void onActionEnd(ActionItem action);
}
