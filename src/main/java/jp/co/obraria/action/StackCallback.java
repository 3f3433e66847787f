package jp.co.obraria.action;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;

/**
 * Same shape as FadeCallback: the chain goes on.
 */
class StackCallback implements SceneListener2 {
    final Action action;

    StackCallback(Action action) {
        this.action = action;
    }

    @Override
    public void writeNext(BaseScene scene) {
        Action.setSkipping(false);
        action.runLinked(scene);
    }
}
