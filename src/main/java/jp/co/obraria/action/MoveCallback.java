/*
 * Ends a change's wait. It clears the skipping flag, applies the action's value and continues the
 * chain, even when the value cannot be parsed.
 */
package jp.co.obraria.action;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;
import jp.co.obraria.net.FileUtil;

/**
 * After change's wait: sets the value, then goes on with the chain.
 */
class MoveCallback implements SceneListener2 {
    final Action action;

    MoveCallback(Action action) {
        this.action = action;
    }

    @Override
    public void writeNext(BaseScene scene) {
        Action.setSkipping(false);
        try {
            // A value that is not a number only gets logged, so the chain below still runs.
            action.setValue(scene);
        } catch (NumberFormatException e) {
            FileUtil.log(e.getMessage());
        }
        action.runLinked(scene);
    }
}
