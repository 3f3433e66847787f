/*
 * Shows a file's image in an ImageView and records the file name and bitmap in view tags. A repeat
 * call for the same file does nothing, and the previous bitmap is recycled when the file changes.
 */
package jp.co.obraria.android.escape.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

public class ImageLoader {
    public static boolean loadImage(ImageView iv, String fileName, int inSampleSize) {
        // fileName must be non-null; a match with the stored tag returns true without reloading.
        if (fileName.equals(iv.getTag(R.id.TAG_FILE_NAME))) {
            return true;
        }
        iv.setTag(R.id.TAG_FILE_NAME, fileName);
        Bitmap prev = (Bitmap) iv.getTag(R.id.TAG_BITMAP);
        if (prev != null) {
            iv.setTag(R.id.TAG_BITMAP, null);
            // The view releases the bitmap before recycle, so it never draws a recycled bitmap.
            iv.setImageBitmap(null);
            prev.recycle();
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = AppUtils.createDecodeOptions();
        // A value of 2 decodes at half width and half height, which is a quarter of the pixels.
        options.inSampleSize = inSampleSize;
        try {
            bitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryErrorなのでメモリ節約しつつ再試行
            AppUtils.debugLog("Try System.gc()");
            try {
                System.gc();
                bitmap = BitmapFactory.decodeFile(fileName, options);
            } catch (OutOfMemoryError oome) {
                AppUtils.debugLog("OutOfMemoryError!!!!");
                oome.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            iv.setTag(R.id.TAG_BITMAP, bitmap);
            return true;
        }
        // Clearing the tag lets the next call for the same file try again instead of returning
        // true.
        iv.setTag(R.id.TAG_FILE_NAME, null);
        return false;
    }
}
