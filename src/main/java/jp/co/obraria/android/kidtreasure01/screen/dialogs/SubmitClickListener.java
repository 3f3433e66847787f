/*
 * Click handler for the OK button that calls InputDialogFragment.submit, the same method
 * EditorActionListener calls for the keyboard's Go action.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final InputDialogFragment fragment;

    SubmitClickListener(InputDialogFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    public void onClick(View v) {
        fragment.submit();
    }

}
