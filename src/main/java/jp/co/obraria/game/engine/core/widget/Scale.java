/*
 * Holds one process-wide scale factor, set through a static setter and shared by every user.
 */
package jp.co.obraria.game.engine.core.widget;

/**
 * The factor between stage coordinates (860x640) and the screen.
 */
public class Scale {
    static float scale = 1.0f;

    public static void setScale(float v) {
        scale = v;
    }
}
