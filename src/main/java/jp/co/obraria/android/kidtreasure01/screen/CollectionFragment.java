/*
 * Wallpaper collection screen. It loads the wallpaper list through WallpaperApi behind a progress
 * dialog, marks as unlocked each wallpaper whose stages are all cleared, and pages through the
 * list with CollectionPagerAdapter. Tapping an unlocked thumbnail opens a confirmation dialog
 * tagged "wallpaper", and a positive answer starts SaveWallpaperTask for the current page. The
 * task and this fragment share progressDialog and wallpapers. onCancelled and onStop cancel
 * whichever load or save is running.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.b.DialogCallback;
import jp.co.obraria.android.escape.b.DialogCancelListener;
import jp.co.obraria.android.escape.b.ProgressDialogFragment;
import jp.co.obraria.android.escape.d.PagerArrows;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.api.ResultListener;
import jp.co.obraria.android.kidtreasure01.api.WallpaperApi;
import jp.co.obraria.android.kidtreasure01.db.ItemDao;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;

public class CollectionFragment extends BaseFragment implements
        View.OnClickListener, DialogCallback,
        DialogCancelListener,
        ResultListener {

    private PagerArrows pager;
    private SaveWallpaperTask saveTask = null;
    private WallpaperApi collectionLoader = null;
    private boolean loading = false;


    /**
     * Shared with SaveWallpaperTask, which replaces it with its own saving dialog in onPreExecute
     * and sets it to null in showResult.
     */
    ProgressDialogFragment progressDialog = null;
    /**
     * Pages and SaveWallpaperTask index into it by page number.
     */
    ArrayList wallpapers = null;

    /**
     * Reached from PageClickListener when the thumbnail of an unlocked page is tapped.
     */
    final void showWallpaperDialog() {
        AlertDialogFragment dialog
                = AlertDialogFragment
                        .newAlertInstance(
                                getString(R.string.alert_wallpaper),
                                getString(R.string.msg_wallpaper),
                                0,
                                true,
                                null);
        // The "wallpaper" tag is what onDialogClick checks before starting a download.
        dialog.setTargetFragment(this, 1000);
        dialog.show(getFragmentManager(), "wallpaper");
    }

    private void downloadWallpaper() {
        // A new task is built for every save, since an AsyncTask instance can run only once.
        saveTask = new SaveWallpaperTask(this);
        // The page index doubles as the index into wallpapers, because the adapter is built from
        // that same list.
        int pageNo = pager.getViewPager().getCurrentItem();
        // THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        saveTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                Integer.valueOf(pageNo));
    }

    /**
     * A wallpaper whose stages are all cleared gets unlocked set to true, both in memory and through
     * ItemDao. The adapter only shows and makes tappable wallpapers with unlocked set.
     */
    private void unlockClearedWallpapers() {
        // Opened writable because the loop may update free_flag, and closed after the loop whether
        // or not any wallpaper changed.
        ItemDao itemDao = new ItemDao(getActivity());
        itemDao.openWritable();

        ArrayList stages = getApp().getStages();
        if (wallpapers != null) {
            for (Wallpaper wallpaper : (ArrayList<Wallpaper>) wallpapers) {
                if (wallpaper.allStagesCleared(stages)) {
                    wallpaper.unlocked = true;
                    itemDao.updateFreeFlag(wallpaper.wallpaperId, true);
                }
            }
        }
        itemDao.close();
    }

    @Override
    public void onDialogDismissed(final DialogFragment dialog) {
    }

    @Override
    public void onDialogClick(final DialogFragment dialog, final int which) {
        // Ignores clicks from any other dialog that targets this fragment.
        if (!dialog.getTag().equals("wallpaper")) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            downloadWallpaper();
        }
    }

    @Override
    public void onResult(final boolean ok) {
        // A null loader means onStop has already cancelled the load, so a late result is dropped
        // here.
        if (collectionLoader == null) {
            return;
        }
        // On failure wallpapers keeps its earlier value, which is null on first load, so the pager
        // shows no pages.
        if (ok) {
            wallpapers = collectionLoader.getWallpapers();
        }
        // A failed request shows its error, also when the stored list stands in for it.
        if (!ok || collectionLoader.getErrorMessage() != null) {
            ((BaseActivity) getActivity())
                    .showError(collectionLoader.getErrorMessage());
        }
        // Cleared before the rest of the work, so any second callback returns at the check above.
        collectionLoader = null;
        unlockClearedWallpapers();

        // The adapter is rebuilt after the unlock pass, so pages read the updated unlocked flags.
        pager.setAdapter(new CollectionPagerAdapter(this, wallpapers));
        progressDialog.dismiss();
        loading = false;
    }

    @Override
    public String getScreenName() {
        return "Collection";
    }

    @Override
    public void onCancelled(final DialogFragment dialog) {
        // Only the saving dialog that SaveWallpaperTask shows under the "progress" tag cancels
        // work here. The "loading" dialog from initViews does not match this check.
        if (dialog.getTag().equals("progress")) {
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        pager = new PagerArrows();
        pager.bindViews(view);

        BaseActivity activity = (BaseActivity) getActivity();

        // This loading dialog stays up until onResult dismisses it.
        progressDialog = new ProgressDialogFragment();
        activity.showDialog(progressDialog, "loading");
        loading = true;
        collectionLoader = new WallpaperApi(activity);
        collectionLoader.setCallback(this);
        // The result arrives in onResult, because this fragment was set as the callback just
        // above.
        collectionLoader.start(null);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            getActivity().onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStop() {
        // Cancels an unfinished load and drops the loader, so a result that still arrives finds it
        // null and returns early.
        if (loading) {
            if (collectionLoader != null) {
                collectionLoader.cancelTask();
                collectionLoader = null;
            }
            loading = false;
        }
        // cancel(true) also interrupts the task's worker thread, so the download may stop part
        // way.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onStop();
    }

}
