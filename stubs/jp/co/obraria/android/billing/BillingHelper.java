/*
 * Stand-in for Google Play billing (the in-app billing service and its helper are not served).
 * It answers as an account that owns nothing: setup succeeds, a query finds no product details
 * and no owned purchases, and every purchase ends as not purchased. Only a test's own call to
 * setTestDetails or setTestPurchase makes it report details or a purchase.
 */
package jp.co.obraria.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    static ArrayList<SkuDetails> sTestDetails = new ArrayList<SkuDetails>();
    static Purchase sTestPurchase = null;

    Handler mHandler = new Handler(Looper.getMainLooper());
    BillingListener mListener;

    /**
     * For tests only: the product details that later queries report, for the skus they ask for.
     * null reports none again.
     */
    public static void setTestDetails(List<SkuDetails> details) {
        sTestDetails = details == null
                ? new ArrayList<SkuDetails>() : new ArrayList<SkuDetails>(details);
    }

    /**
     * For tests only: a purchase the account owns. Queries report it, and a purchase of its sku
     * ends with it. null owns nothing again.
     */
    public static void setTestPurchase(Purchase purchase) {
        sTestPurchase = purchase;
    }

    /**
     * The real helper binds the billing service here; the stand-in has no service to bind.
     */
    public void init(Activity activity) {
    }

    /**
     * Results reach the listener later on the main thread, as the service's replies do.
     */
    public void setup(BillingListener listener, String payload) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryDetails(ArrayList skuList) {
        final ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        for (SkuDetails d : sTestDetails) {
            if (skuList != null && skuList.contains(d.getProductId())) {
                details.add(d);
            }
        }
        final ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        if (sTestPurchase != null) {
            purchases.add(sTestPurchase);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onQueryDetailsFinished(
                        new BillingResult(RESULT_OK, "Inventory refresh successful."), details, purchases);
            }
        });
    }

    /**
     * The real helper opens Google Play's purchase screen from the activity; the stand-in answers
     * on the main thread without one.
     */
    public void purchase(Activity activity, String sku) {
        final Purchase purchase = sTestPurchase != null && sTestPurchase.getSku().equals(sku)
                ? sTestPurchase : null;
        final BillingResult result = purchase != null
                ? new BillingResult(RESULT_OK, "Purchase successful.")
                : new BillingResult(RESULT_ITEM_UNAVAILABLE, "Not purchased.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * No purchase screen is started here, so no activity result is the helper's own: returns true
     * so that the caller passes every result on.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Drops the results still pending, so none reaches a listener that has gone.
     */
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
