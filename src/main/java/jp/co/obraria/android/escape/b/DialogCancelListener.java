/*
 * Lets a host activity or target fragment learn that a ProgressDialogFragment was cancelled.
 */
package jp.co.obraria.android.escape.b;

import android.app.DialogFragment;

public interface DialogCancelListener {
    public void onCancelled(DialogFragment fragment);
}
