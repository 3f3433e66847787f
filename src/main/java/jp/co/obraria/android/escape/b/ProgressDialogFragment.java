/*
 * Shows a spinner progress dialog in place of the parent's alert, while keeping
 * AlertDialogFragment's sound pausing and dismiss callbacks and adding a cancel callback for
 * DialogCancelListener hosts. The message resource and the cancelable flag travel in the arguments
 * bundle and are copied into fields when the dialog is built.
 */
package jp.co.obraria.android.escape.b;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.obraria.android.kidtreasure01.R;

public class ProgressDialogFragment extends AlertDialogFragment {

    /**
     * These defaults apply when the arguments lack the matching key; newCancelableInstance relies
     * on the loading_data message.
     */
    private int messageResId = R.string.loading_data;
    private boolean cancelable = false;

    public static ProgressDialogFragment newInstance(int messageResId, boolean cancelable) {

        ProgressDialogFragment f = new ProgressDialogFragment();

        Bundle args = createProgressArguments(messageResId, cancelable);
        f.setArguments(args);

        return f;
    }

    public static ProgressDialogFragment newCancelableInstance(boolean cancelable) {

        ProgressDialogFragment f = new ProgressDialogFragment();

        Bundle args = createCancelableArguments(cancelable);
        f.setArguments(args);

        return f;
    }

    private static Bundle createProgressArguments(int messageResId, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt("messageResId", messageResId);
        args.putBoolean("cancelable", cancelable);
        return args;
    }

    private static Bundle createCancelableArguments(boolean cancelable) {
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        return args;
    }

    /**
     * Only reached when cancelable was true. The activity is told before the target fragment, and
     * the inherited onDismiss callbacks follow as the dialog closes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        if (activity instanceof DialogCancelListener) {
            ((DialogCancelListener) activity).onCancelled(this);
        }
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DialogCancelListener) {
            ((DialogCancelListener) targetFragment).onCancelled(this);
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("messageResId")) {
                messageResId = bundle.getInt("messageResId");
            }
            // Both factories store this key; when it is missing the flag is false.
            cancelable = bundle.getBoolean("cancelable", false);
        }

        dialog.setMessage(getString(messageResId));
        // setCancelable on the fragment governs the back key, and setCanceledOnTouchOutside
        // governs taps outside the dialog, so both take the same flag.
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
