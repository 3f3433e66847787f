/*
 * Callback interface a listener implements to learn that the stage has ended.
 */
package jp.co.obraria.android.kidtreasure01;

/**
 * Called by the game when the stage ends.
 */
public interface RefreshListener {
    void onRefresh();
}
