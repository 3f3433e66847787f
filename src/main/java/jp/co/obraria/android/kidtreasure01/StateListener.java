package jp.co.obraria.android.kidtreasure01;

/**
 * Receives the end of GameManager's stage load: onToggle(true) when the game is ready to show,
 * onToggle(false) when the load failed. onComplete tells that the new game is no longer new.
 */
public interface StateListener {
    void onToggle(boolean openMenu);

    void onComplete();
}
