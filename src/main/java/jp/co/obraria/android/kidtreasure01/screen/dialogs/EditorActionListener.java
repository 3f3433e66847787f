/*
 * Routes the soft keyboard's Go action from the input field to InputDialogFragment.submit, so
 * pressing Go ends the dialog the same way as tapping OK.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final InputDialogFragment fragment;

    EditorActionListener(InputDialogFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO is consumed; returning false for any other action lets the framework
        // apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            fragment.submit();
            return true;
        }
        return false;
    }

}
