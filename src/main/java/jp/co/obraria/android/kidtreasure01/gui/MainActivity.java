/*
 * Hosts the start screen and loads stage data before play. On a fresh start it adds the top (or
 * test) fragment, then, unless restored state says loading already finished, it shows a loading
 * dialog and runs StageListApi. onResult chains that request into BannerRequest through the single
 * stateHandler field, and initDone is set only when the banner request also succeeds. Any failure
 * shows the error and clears the application's stages. The retry dialog restarts the chain, and
 * the stop/restart callbacks cancel and relaunch a request that is still running.
 */
package jp.co.obraria.android.kidtreasure01.gui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;


import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.b.DialogCallback;
import jp.co.obraria.android.escape.b.ProgressDialogFragment;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.api.ApiRequest;
import jp.co.obraria.android.kidtreasure01.api.BannerRequest;
import jp.co.obraria.android.kidtreasure01.api.ResultListener;
import jp.co.obraria.android.kidtreasure01.api.StageListApi;
import jp.co.obraria.android.kidtreasure01.screen.TestFragment;
import jp.co.obraria.android.kidtreasure01.screen.TopFragment;

public class MainActivity extends BaseActivity implements DialogCallback, ResultListener {

    /**
     * The request now running, first StageListApi and then BannerRequest; null when idle or
     * cancelled, which makes onResult ignore late callbacks.
     */
    private ApiRequest stateHandler;
    /**
     * True only after both requests succeed; saved under "init_done" so a recreated activity skips
     * reloading.
     */
    private boolean initDone;
    /**
     * Set when a load starts and cleared when it ends; onStop leaves it set so onRestart can tell
     * that an interrupted load must be run again.
     */
    private boolean started;
    private ProgressDialogFragment progressDialog;

    public MainActivity() {
        super();
        stateHandler = null;
        initDone = false;
        started = false;
        progressDialog = null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Does nothing once the activity is finishing. Each call creates a new progress dialog, so the
     * earlier one must already be dismissed, as onResult and onStop do.
     */
    private void startLoading() {
        if (!isFinishing()) {
            progressDialog = new ProgressDialogFragment();
            showDialog(progressDialog, "loading");

            stateHandler = new StageListApi(this);
            stateHandler.setCallback(this);
            stateHandler.start(null);
            started = true;
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
    }

    /**
     * Only the dialog tagged "retry" (see showRetryDialog) is handled, and only its positive
     * button restarts loading.
     */
    @Override
    public void onDialogClick(DialogFragment dialog, int which) {
        if (dialog.getTag().equals("retry")) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startLoading();
            }
        }
    }

    /**
     * Drives a two-step chain. Stage list success stores normal and bonus stages, starts the
     * banner request and returns early, so the loading dialog stays up. Banner success sets
     * initDone. A failure at either step skips the rest. Every path except the chaining one runs
     * the shared tail below.
     */
    @Override
    public void onResult(boolean success) {
        if (stateHandler != null) {
            EscApplication application = (EscApplication)(this.getApplication());
            if (success) {
                if (stateHandler instanceof StageListApi) {
                    StageListApi api = (StageListApi)stateHandler;
                    application.setStages(api.getNormalStages());
                    application.setBonusStages(api.getBonusStages());
                    // Reuses stateHandler for the second request, so its onResult call lands in
                    // the BannerRequest branch.
                    stateHandler = new BannerRequest(this);
                    stateHandler.setCallback(this);
                    stateHandler.start(null);
                    return;
                } else if (stateHandler instanceof BannerRequest) {
                    initDone = true;
                }
            } else {
                // The error comes from whichever request failed; clearing the stages leaves
                // initDone false, so a later start loads again.
                this.showError(stateHandler.getErrorMessage());
                application.setStages(null);
            }
            // Reached after banner success or after any failure: shows the banner, enables control
            // sounds, closes the dialog and marks the chain idle.
            AppUtils.showBannerFragment(getFragmentManager(), this);
            setControlSounds(true);
            progressDialog.dismiss();
            stateHandler = null;
            started = false;
        }
    }

    @Override
    protected boolean hasSound() {
        return false;
    }

    @Override
    public boolean keepsSoundOnBack() {
        return true;
    }

    /**
     * Its "retry" tag is what onDialogClick matches to restart loading.
     */
    public void showRetryDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newAlertInstance(null, this.getString(R.string.warn_api_retry), 0, true, null);
        showDialog(dialog, "retry");
    }

    public boolean isInitDone() {
        return initDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);

        // Restores initDone after recreation. For example, after a rotation with loading complete,
        // initDone is true and no request is started.
        if (savedInstanceState != null) {
            prepareSound();
            initDone = savedInstanceState.getBoolean("init_done", false);
        }

        // Only on a fresh start; after recreation the fragment manager restores the "top" fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, AppUtils.debugStages ? new TestFragment() : new TopFragment(), "top").commit();
        }

        if (!initDone) {
            startLoading();
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.debugLog(this.getClass().getSimpleName() + ":onDestroy　hasControlSounds=" + isControlSounds());

        if (hasSound() && isControlSounds()) {
            stopSounds();
            releaseSound();
        }
        // Allows state loss because destruction can come after the instance state has been saved.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppUtils.debugLog(this.getClass().getSimpleName() + ":onSaveInstanceState");
        outState.putBoolean("init_done", initDone);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Cancels a running request and closes its loading dialog. Clearing the handler turns any
        // later onResult into a no-op; started stays set, so onRestart loads again.
        if (started && stateHandler != null) {
            stateHandler.cancelTask();
            stateHandler = null;
            progressDialog.dismissAllowingStateLoss();
        }

        super.onStop();
    }

    /**
     * Reloads only a load that onStop cancelled: started is still true but stateHandler was
     * cleared.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (started && stateHandler == null) {
            startLoading();
        }
    }

}
