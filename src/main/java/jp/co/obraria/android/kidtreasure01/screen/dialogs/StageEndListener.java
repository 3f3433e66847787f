/*
 * Callback the host activity implements to learn that the loading activity returned with a result
 * other than 101.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

public interface StageEndListener {
    void onGameReturned();
}
