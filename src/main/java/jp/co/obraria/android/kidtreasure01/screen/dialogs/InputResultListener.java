/*
 * Callback an activity implements to receive the text that InputDialogFragment submits.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

public interface InputResultListener {
    void onTextSubmitted(String text);
}
