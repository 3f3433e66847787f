/*
 * Downloads the wallpaper for one collection page into a per-app folder under the public Downloads
 * directory, then has the media scanner index the file. The page index passed to execute picks the
 * entry in the owner's wallpapers list. The download runs off the main thread, while onPreExecute
 * and showResult manage the owner's shared progressDialog and report success or failure in an
 * alert. A task cancelled during the download returns null and shows no alert.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.b.ProgressDialogFragment;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.net.HttpDownloader;

public class SaveWallpaperTask extends AsyncTask<Integer, Object, Boolean>
        implements MediaScannerConnection.OnScanCompletedListener {

    final CollectionFragment owner;

    /**
     * Stays null until the download returns, then holds its outcome.
     */
    Boolean downloaded = null;

    public SaveWallpaperTask(final CollectionFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(final Integer... params) {
        return saveWallpaper(params);
    }

    @Override
    protected void onPreExecute() {
        // Replaces the owner's progressDialog. Cancelling this "progress" dialog leads the owner's
        // onCancelled to cancel this task.
        owner.progressDialog = ProgressDialogFragment
                .newInstance(R.string.saving_wallpaper, true);
        owner.progressDialog.setTargetFragment(owner, 1001);
        owner.progressDialog.show(owner.getFragmentManager(), "progress");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        showResult(result);
    }

    protected Boolean saveWallpaper(final Integer[] params) {
        int pageNo = params[0].intValue();
        // The page number is used directly as the index, matching the adapter, which builds its
        // pages from the same list.
        Wallpaper wallpaper = (Wallpaper) owner.wallpapers.get(pageNo);
        AppUtils.debugLog("Save wallpaper : start---");
        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The file name is the last "/" segment of imagePath, so "a/b/w01.jpg" is saved as
        // Downloads/<app package name>/w01.jpg.
        String[] splits = wallpaper.imagePath.split("/");
        String fileName = splits[splits.length - 1];
        String savePath = saveDir.getAbsolutePath() + File.separator
                + owner.getApp().getPackageName() + File.separator + fileName;
        AppUtils.debugLog("save path = " + savePath);
        File saveFile = new File(savePath);
        // Creates the per-package folder on first use.
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }

        String appKey = AppUtils.getAppKey(owner.getActivity());
        HashMap<String, String> header = new HashMap<String, String>();
        // The download request carries the encoded app key in this header.
        header.put("X-Cy-Identify", Codec.encode(appKey));
        HttpDownloader downloader = new HttpDownloader();
        downloaded = downloader.downloadGet(wallpaper.imagePath, savePath,
                header);
        AppUtils.debugLog("Download wallpaper : " + downloaded.toString());

        // Checked after the blocking download returns, so a cancel during the transfer skips
        // scanning and returns null, even though the file may already be written.
        if (isCancelled()) {
            return null;
        }

        if (downloaded) {
            String[] files = { savePath };
            // This task is passed as the scan listener, but onScanCompleted does nothing with the
            // result.
            MediaScannerConnection
            .scanFile(owner.getActivity(), files, null, this);
        }

        return downloaded;
    }

    protected void showResult(final Boolean result) {
        // Dismissed first on every path, including the cancelled and null-result cases.
        owner.progressDialog.dismiss();
        owner.progressDialog = null;

        if (isCancelled() || result == null) {
            return;
        }

        AlertDialogFragment f = new AlertDialogFragment();
        // Success shows a title and a success message, while failure shows only a failure message
        // with no title.
        Bundle args = result ? AlertDialogFragment.createAlertArguments(
                owner.getString(R.string.alert_wallpaper),
                owner.getString(R.string.success_wallpaper),
                2, false, null) : AlertDialogFragment
                .createAlertArguments(null,
                        owner.getString(R.string.failed_wallpaper),
                        2, false, null);
        f.setArguments(args);
        f.show(owner.getFragmentManager(), "saved");
        super.onPostExecute(result);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
    }
}
