/*
 * The callback contract for the billing flow. Each method gets a BillingResult whose isSuccess
 * tells whether that step worked; the other arguments carry the step's data.
 */
package jp.co.obraria.android.billing;

import java.util.ArrayList;

/**
 * Receives the outcome of each billing step: setup, the query of product details and owned
 * purchases, and a purchase.
 */
public interface BillingListener {
    /**
     * Called once setup ends, successfully or not, which the result tells.
     */
    void onSetupFinished(BillingResult result);

    /**
     * details holds SkuDetails and purchases holds the owned Purchase objects.
     */
    void onQueryDetailsFinished(BillingResult result, ArrayList details, ArrayList purchases);

    /**
     * purchase is null when the purchase did not go through.
     */
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
