/*
 * Callback pair for the outcome of the stage load and for the moment the new game stops being new.
 */
package jp.co.obraria.android.kidtreasure01;

/**
 * Receives the end of GameManager's stage load: onLoadFinished(true) when the game is ready to
 * show, onLoadFinished(false) when the load failed. onComplete tells that the new game is no
 * longer new.
 */
public interface StateListener {
    void onLoadFinished(boolean loaded);

    void onComplete();
}
