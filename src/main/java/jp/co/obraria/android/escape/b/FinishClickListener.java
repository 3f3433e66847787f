package jp.co.obraria.android.escape.b;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final BackAlertDialog activity;

    FinishClickListener(final BackAlertDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.getActivity().setResult(102);
        activity.getActivity().finish();
    }
}
