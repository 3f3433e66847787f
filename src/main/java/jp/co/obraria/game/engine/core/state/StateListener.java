/*
 * Callback that receives a scene and a command when the engine's state changes.
 */
package jp.co.obraria.game.engine.core.state;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.ui.widget.Command;

public interface StateListener {
    void onStateChange(BaseScene scene, Command command);
}
