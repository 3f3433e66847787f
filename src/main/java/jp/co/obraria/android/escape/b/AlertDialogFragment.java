/*
 * Shows an alert whose title, message, icon and buttons come from the arguments bundle, so a
 * recreated dialog rebuilds the same way in onCreateDialog. Button presses and dismissal go to
 * whichever of the host activity and the target fragment implement DialogCallback. It also drives
 * the shared SoundManager: sounds pause in onPause unless the BaseActivity has control sounds on,
 * resume in onResume, and control sounds are switched back on when the dialog is dismissed. The
 * host activity must be a BaseActivity.
 */
package jp.co.obraria.android.escape.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Pass type 1 for an alert icon, 2 for an info icon, or anything else for no icon. When
     * isYesNo is true, a non-null buttons array must hold at least two labels, positive first.
     */
    public static AlertDialogFragment newAlertInstance(String title, String msg, int type,
            boolean isYesNo, String[] buttons) {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = createAlertArguments(title, msg, type, isYesNo, buttons);
        f.setArguments(args);

        return f;
    }

    private void resumeSounds() {
        SoundManager.getInstance().resume();
    }

    public static Bundle createAlertArguments(String title, String msg, int type,
            boolean isYesNo, String[] buttons) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putInt("type", type);
        args.putBoolean("yesno", isYesNo);
        args.putStringArray("buttons", buttons);
        return args;
    }

    private void pauseSounds() {
        SoundManager.getInstance().pause();
    }

    /**
     * Every button is wired to this method, so which is BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL. When both the activity and the target fragment implement DialogCallback,
     * both are told, activity first.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        if (activity instanceof DialogCallback) {
            ((DialogCallback) activity).onDialogClick(this, which);
        }
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DialogCallback) {
            ((DialogCallback) targetFragment).onDialogClick(this, which);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        String title = args.getString("title");
        String msg = args.getString("msg");
        int type = args.getInt("type");

        // A null title falls back to the err_title string, and a null message leaves the message
        // area out.
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle(R.string.err_title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }

        // Any other type, including 0 when the key is absent, adds no icon.
        switch (type) {
            case 2:
                builder.setIcon(android.R.drawable.ic_dialog_info);
                break;
            case 1:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                break;
        }

        boolean isYesNo = args.getBoolean("yesno", false);
        String[] buttons = args.getStringArray("buttons");

        if (isYesNo) {
            // Only the first two labels are used, and an array shorter than two throws here.
            if (buttons != null) {
                builder.setPositiveButton(buttons[0], this);
                builder.setNegativeButton(buttons[1], this);
            } else {
                builder.setPositiveButton(android.R.string.ok, this);
                builder.setNegativeButton(android.R.string.cancel, this);
            }
        } else {
            // Dialogs that are not yes/no get one neutral button, and any labels in buttons are
            // ignored.
            builder.setNeutralButton(R.string.close, this);
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppUtils.debugLog("AlertBase:onDismiss");
        // Casting null succeeds, so the null check can follow the cast; a host that is not a
        // BaseActivity throws ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setControlSounds(true);
        }
        if (activity instanceof DialogCallback) {
            ((DialogCallback) activity).onDialogDismissed(this);
        }
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DialogCallback) {
            ((DialogCallback) targetFragment).onDialogDismissed(this);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        AppUtils.debugLog("AlertBase:onPause");
        // Sounds keep playing under the dialog only while the activity reports control sounds on.
        if (!((BaseActivity) getActivity()).isControlSounds())
            pauseSounds();
        super.onPause();
    }

    @Override
    public void onResume() {
        AppUtils.debugLog("AlertBase:onResume");
        resumeSounds();
        super.onResume();
    }
}
