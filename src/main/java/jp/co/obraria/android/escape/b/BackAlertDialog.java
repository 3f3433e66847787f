/*
 * A confirmation dialog built by the fragment from the platform's ok and cancel labels.
 */
package jp.co.obraria.android.escape.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks whether to leave the game for stage select. Yes finishes the host with result 102 through
 * FinishClickListener; no only closes the dialog.
 */
public class BackAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("ステージ選択に戻りますか？");
        // The listener gets this fragment so the click can reach the activity that hosts it.
        builder.setPositiveButton(android.R.string.ok, new FinishClickListener(this));
        // A null listener leaves the dialog's default behaviour, which only dismisses it.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
