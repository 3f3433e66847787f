/*
 * Callback that receives each SceneEvent the scene raises.
 */
package jp.co.obraria.game.scene;

public interface EventListener {
    void onEvent(SceneEvent event);
}
