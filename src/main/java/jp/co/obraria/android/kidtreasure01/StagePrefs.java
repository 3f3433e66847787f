/*
 * Reads and writes four values in the app-private preferences file "stage", one key each. Every
 * save opens a fresh editor and commits it synchronously, so the value is on disk when the call
 * returns; the commit result is not checked. Each getter supplies its own default when the key is
 * absent, so callers never see an exception for an unsaved value.
 */
package jp.co.obraria.android.kidtreasure01;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts: the stage number and stage update time of the saved game, and the
 * price and purchase state of the bulk product.
 */
public class StagePrefs {
    /**
     * Renaming this file or any key below makes values saved earlier unreachable, since every
     * getter would fall back to its default.
     */
    private static final String PREFS_NAME = "stage";
    private static final String KEY_STAGE_NO = "stage_no";
    private static final String KEY_SAVED_TIME = "saved_time";
    private static final String KEY_BULK_PRICE = "bulk_price";
    private static final String KEY_BULK_PURCHASED = "bulk_purchased";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStageNo(Context context, int stageNo) {
        getPrefs(context).edit().putInt(KEY_STAGE_NO, stageNo).commit();
    }

    /**
     * 0 when no game was saved, which matches no stage.
     */
    public static int getStageNo(Context context) {
        return getPrefs(context).getInt(KEY_STAGE_NO, 0);
    }

    public static void saveSavedTime(Context context, String savedTime) {
        getPrefs(context).edit().putString(KEY_SAVED_TIME, savedTime).commit();
    }

    public static String getSavedTime(Context context) {
        // null when no saved time was ever stored.
        return getPrefs(context).getString(KEY_SAVED_TIME, null);
    }

    public static void saveBulkPrice(Context context, String price) {
        getPrefs(context).edit().putString(KEY_BULK_PRICE, price).commit();
    }

    /**
     * null until a price has been received from the store.
     */
    public static String getBulkPrice(Context context) {
        return getPrefs(context).getString(KEY_BULK_PRICE, null);
    }

    public static void saveBulkPurchased(Context context, boolean purchased) {
        getPrefs(context).edit().putBoolean(KEY_BULK_PURCHASED, purchased).commit();
    }

    public static boolean isBulkPurchased(Context context) {
        // false until saveBulkPurchased(true) has been called.
        return getPrefs(context).getBoolean(KEY_BULK_PURCHASED, false);
    }
}
