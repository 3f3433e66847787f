/*
 * Button listener that finishes the activity hosting the given BackAlertDialog, setting result
 * code 102 first, whichever button was pressed.
 */
package jp.co.obraria.android.escape.b;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final BackAlertDialog fragment;

    FinishClickListener(final BackAlertDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.getActivity().setResult(102);
        fragment.getActivity().finish();
    }
}
