/*
 * Delayed task from showErrorAfterDelay: shows the load-error dialog, then hides progress, which
 * clears the loading flag.
 */
package jp.co.obraria.android.escape.base;

class LoadErrorRunnable implements Runnable {
    final LoadingActivity loadingActivity;

    LoadErrorRunnable(LoadingActivity activity) {
        this.loadingActivity = activity;
    }

    @Override
    public void run() {
        loadingActivity.showLoadError();
        loadingActivity.setProgressVisible(false);
    }

}
