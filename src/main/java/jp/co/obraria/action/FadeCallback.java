package jp.co.obraria.action;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;

/**
 * After a fade or vibration: the chain goes on.
 */
class FadeCallback implements SceneListener2 {
    final Action action;

    FadeCallback(Action action) {
        this.action = action;
    }

    @Override
    public void writeNext(BaseScene scene) {
        Action.setSkipping(false);
        action.runLinked(scene);
    }
}
