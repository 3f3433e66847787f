/*
 * A single callback that receives the scene once its pending step is over.
 */
package jp.co.obraria.game.scene;

/**
 * Called when a wait, fade or vibration that the scene started is over.
 */
public interface SceneListener2 {
    void writeNext(BaseScene scene);
}
