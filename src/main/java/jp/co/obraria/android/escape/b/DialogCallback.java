/*
 * The way an AlertDialogFragment reports back. which is the clicked button, and dismissal is
 * reported apart from any click.
 */
package jp.co.obraria.android.escape.b;

import android.app.DialogFragment;

/**
 * Implemented by the host activity or the target fragment of an AlertDialogFragment to receive
 * its button clicks and its dismissal.
 */
public interface DialogCallback {
    public void onDialogClick(DialogFragment dialog, int which);

    public void onDialogDismissed(DialogFragment dialog);
}
