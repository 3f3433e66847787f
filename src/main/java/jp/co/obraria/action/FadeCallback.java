/*
 * Ends a fade or vibration. It clears the skipping flag, detaches the scene's current action and
 * then passes control to the linked action, in that order.
 */
package jp.co.obraria.action;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;

/**
 * After a fade or vibration: detaches the action that attached itself before it started, so the
 * next click does not run it again, and the chain goes on.
 */
class FadeCallback implements SceneListener2 {
    final Action action;

    FadeCallback(Action action) {
        this.action = action;
    }

    @Override
    public void writeNext(BaseScene scene) {
        // The flag is cleared first, so the linked action does not see a transition still running.
        Action.setSkipping(false);
        scene.applyAction(null);
        action.runLinked(scene);
    }
}
