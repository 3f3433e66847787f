/*
 * Downloads an image from a URL into memory and decodes it with the app's shared options,
 * returning null on an I/O failure or undecodable data. copyStream moves the bytes in 4096-byte
 * chunks, and closeQuietly releases both streams whatever happens.
 */
package jp.co.obraria.android.escape.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jp.co.obraria.android.kidtreasure01.AppUtils;

public class BitmapDownloader {

    public static Bitmap downloadBitmap(String url) {

        Bitmap bitmap = null;
        BufferedInputStream bufin = null;
        BufferedOutputStream bufout = null;

        try {
            bufin = new BufferedInputStream(new URL(url).openStream(), 4096);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bufout = new BufferedOutputStream(out, 4096);
            copyStream(bufin, bufout);
            // The buffered stream may still hold the last partial chunk; without flush,
            // toByteArray would miss it and the image would be cut short.
            bufout.flush();

            byte[] imageBytes = out.toByteArray();
            BitmapFactory.Options options = AppUtils.createDecodeOptions();
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if (bitmap != null) {
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            }
        } catch (IOException e) {
            // A malformed URL is also an IOException, so it returns null here too, and the finally
            // block still closes the streams.
            return bitmap;
        } finally {
            closeQuietly(bufin);
            closeQuietly(bufout);
        }

        return bitmap;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }

    private static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {

        byte[] buffer = new byte[4096];
        int readLen = 0;

        // read may fill less than the whole buffer, so each pass writes only readLen bytes; -1
        // marks the end of the stream.
        while ((readLen = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, readLen);
        }
    }
}
