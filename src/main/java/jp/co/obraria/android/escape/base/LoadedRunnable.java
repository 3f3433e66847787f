/*
 * Delayed task from runAfterDelay: calls onLoaded, then hides progress, so a later stop no longer
 * cancels.
 */
package jp.co.obraria.android.escape.base;

class LoadedRunnable implements Runnable {
    final LoadingActivity loadingActivity;

    LoadedRunnable(LoadingActivity activity) {
        this.loadingActivity = activity;
    }

    @Override
    public void run() {
        loadingActivity.onLoaded();
        loadingActivity.setProgressVisible(false);
    }

}
