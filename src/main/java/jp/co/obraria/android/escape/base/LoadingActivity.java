/*
 * Loading screen with a black background that keeps the display on. On a fresh create it shows
 * progress and calls the subclass's startLoading. The subclass ends the wait through runAfterDelay
 * or showErrorAfterDelay, whose runnables hide progress. While progress is visible the screen
 * counts as loading, and a stop in that state cancels the load. Back, the error dialog, and a stop
 * mid-load all set result 101. With finishOnStop, which is true unless a subclass changes it, any
 * stop finishes the screen.
 */
package jp.co.obraria.android.escape.base;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.b.DialogCallback;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

public abstract class LoadingActivity extends BaseActivity implements DialogCallback {
    /**
     * Mirrors progress visibility: true only while progressLayout is shown, and it stays false if
     * that view is missing.
     */
    private boolean loading = false;
    private View progressLayout = null;
    protected boolean finishOnStop = true;
    /**
     * Wall-clock milliseconds taken after initViews; nothing in this class reads it.
     */
    protected long startTime = 0L;
    private final Handler handler = new Handler();
    private boolean transitionEnabled = true;

    protected abstract void initViews();

    protected abstract void startLoading();

    protected abstract void onLoaded();

    protected abstract void cancelLoading();

    @Override
    public String getScreenName() {
        return "LOADING";
    }

    @Override
    public void onBackPressed() {
        // 101 is the code this screen reports whenever it ends without a completed load: back,
        // either dialog callback, or a stop mid-load.
        setResult(101);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_loading);

        View root = findViewById(R.id.root);
        root.setBackgroundColor(Color.BLACK);
        progressLayout = findViewById(R.id.lay_progress);

        initViews();
        startTime = System.currentTimeMillis();

        // On recreation from saved state the load is not restarted and progress stays hidden.
        if (savedInstanceState == null) {
            setProgressVisible(true);
            startLoading();
        }
    }

    @Override
    public boolean hasSound() {
        return false;
    }

    @Override
    public boolean keepsSoundOnBack() {
        return false;
    }

    protected void showLoadError() {
        AlertDialogFragment dialog = AlertDialogFragment.newAlertInstance(null, getString(R.string.err_data_load), 1, false, null);
        dialog.show(getFragmentManager(), "err");
    }

    @Override
    public void onDialogClick(DialogFragment dialogFragment, int which) {
        setResult(101);
        finish();
    }

    @Override
    public void onDialogDismissed(DialogFragment dialogFragment) {
        // The isFinishing check keeps a dismiss that comes after onDialogClick has already
        // finished from calling finish a second time.
        if (!isFinishing()) {
            setResult(101);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // Reached only when finishOnStop is false; hiding progress also clears the loading flag,
        // which onStop has already done if a load was cut off.
        setProgressVisible(false);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Still loading means neither delayed runnable has run yet, so the subclass cancels its
        // work before progress is hidden.
        if (loading) {
            cancelLoading();
            setProgressVisible(false);
            loading = false;
            setResult(101);
        }

        // With finishOnStop set, which is the default, leaving the screen ends it rather than
        // keeping it for a later return, and a delayed load or error no longer runs.
        if (finishOnStop) {
            clearHandlers();
            finish();
        }
        super.onStop();
    }

    protected void runAfterDelay(long delayMillis) {
        AppUtils.debugLog("LoadingActivity: waitStart for millseconds:" + delayMillis);
        // The handler posts to the main thread's looper, and the runnable holds this activity
        // until it runs.
        handler.postDelayed(new LoadedRunnable(this), delayMillis);
    }

    protected void showErrorAfterDelay(long delayMillis) {
        // Both delayed runnables share this handler, so clearHandlers drops either.
        handler.postDelayed(new LoadErrorRunnable(this), delayMillis);
    }

    protected void setProgressVisible(boolean visible) {
        if (progressLayout != null) {
            if (visible) {
                progressLayout.setVisibility(View.VISIBLE);
                loading = visible;
            } else {
                progressLayout.setVisibility(View.INVISIBLE);
                loading = false;
            }
        }
    }

    /**
     * Ends the loading state, so a later stop no longer cancels the load.
     */
    protected void finishLoading() {
        setProgressVisible(false);
    }

    /**
     * Drops the runnables still waiting from runAfterDelay and showErrorAfterDelay.
     */
    protected void clearHandlers() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With false, finish() closes this screen without a transition animation.
     */
    protected void setTransitionEnabled(boolean enabled) {
        transitionEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        if (!transitionEnabled) {
            // overridePendingTransition must follow finish; zero for both animations closes the
            // screen with no transition.
            overridePendingTransition(0, 0);
        }
    }
}
