/*
 * Static helpers that any screen may call, with no instance.
 */
package jp.co.obraria.android.kidtreasure01;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.obraria.android.kidtreasure01.screen.BannerFragment;

/**
 * Shared helpers. debugMode (collision overlays, debug log) and debugStages (local stage lists)
 * are debug switches that EscApplication sets from R.bool.debug_mode.
 */
public class AppUtils {
    private static final String TAG = "kidtreasure01";

    public static boolean debugMode = false;
    public static boolean debugStages = false;

    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmaps decoded with these options keep full 32-bit colour with alpha.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Debug log; says nothing unless debugMode is set.
     */
    public static void debugLog(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    /**
     * A UUID made on the first call and kept for as long as the app stays installed.
     */
    public static synchronized String getAppKey(Context context) {
        // Synchronized and written with commit, which is synchronous, so two callers cannot store
        // two different keys.
        SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        String appKey = prefs.getString("app_key", null);
        if (appKey == null) {
            appKey = UUID.randomUUID().toString();
            prefs.edit().putString("app_key", appKey).commit();
        }
        return appKey;
    }

    /**
     * The billing payload. Its value is not known, so it is empty.
     */
    public static String getPayloadData() {
        return "";
    }

    /**
     * Splits list into pages of n entries each, the last page holding the rest, and adds them to
     * pages. Example: 8 entries with n = 6 give pages of 6 and 2.
     */
    public static <T> void partitionList(int n, ArrayList<ArrayList<T>> pages, ArrayList<T> list) {
        // n must be above zero, or i never advances past 0. An empty list adds no pages.
        for (int i = 0; i < list.size(); i += n) {
            // subList is a view of the source, so each page is copied into its own list.
            pages.add(new ArrayList<T>(list.subList(i, Math.min(i + n, list.size()))));
        }
    }

    /**
     * Shows the banner screen over the container, on the back stack with the tag "banner", when a
     * banner is stored.
     */
    public static void showBannerFragment(FragmentManager fragmentManager, Activity activity) {
        // newInstance gives null when there is no banner, and then nothing is added.
        BannerFragment fragment = BannerFragment.newInstance(activity);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment, "banner")
                    .addToBackStack(null)
                    .commit();
        }
    }

    public static String urlDecode(String str) {
        try {
            // URLDecoder also turns '+' into a space. UTF-8 is always supported, so the fallback
            // in the catch is not reached in practice.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
