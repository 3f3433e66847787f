/*
 * Converts between image bytes and Bitmaps using the app's shared decode options. Both methods
 * return null for null input or failure.
 */
package jp.co.obraria.android.escape.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

import jp.co.obraria.android.kidtreasure01.AppUtils;

public class BitmapCodec {

    public static Bitmap decodeBitmap(byte[] source) {
        Bitmap bitmap = null;
        if (source != null) {
            BitmapFactory.Options options = AppUtils.createDecodeOptions();
            bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
            if (bitmap != null) {
                // Marks the bitmap as xhdpi, so drawing at other densities scales it from that
                // baseline.
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            }
        }
        return bitmap;
    }

    public static byte[] encodePng(Bitmap bitmap) {
        byte[] buffer = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                buffer = stream.toByteArray();
            }
        }
        return buffer;
    }
}
