/*
 * Steps an action through its values with a pause between each. Every call applies one value
 * through nextArg and schedules itself again with startWait, so writeNext runs once per value.
 * When argIndex reaches args.length it clears the skipping flag and runs the linked action.
 */
package jp.co.obraria.action;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;

/**
 * changeAnimation's steps: the next value after each wait until the values are used up, then
 * the chain goes on.
 */
class ChainCallback implements SceneListener2 {
    final Action action;

    ChainCallback(Action action) {
        this.action = action;
    }

    @Override
    public void writeNext(BaseScene scene) {
        // While values remain, the callback passes itself to startWait, so the scene calls
        // writeNext again after the pause.
        if (action.argIndex < action.args.length) {
            action.nextArg(scene);
            // The first numeric argument is a wait in seconds, turned into milliseconds and
            // truncated by the int cast. For example, "1.5" gives 1500 and "0.25" gives 250.
            scene.startWait((int) (Double.valueOf(action.numArgs[0]) * 1000), this);
        } else {
            // The flag is cleared before the linked action runs, so isTransitioning is false when
            // the next action starts.
            Action.setSkipping(false);
            action.runLinked(scene);
        }
    }
}
