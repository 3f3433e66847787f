/*
 * Lets a caller implement only the billing steps it needs. Every method is an empty body, so any
 * step not overridden is dropped.
 */
package jp.co.obraria.android.billing;

import java.util.ArrayList;

/**
 * A BillingListener that ignores every step; subclasses override only the steps they need.
 */
public abstract class PurchaseCallback implements BillingListener {
    @Override
    public void onSetupFinished(BillingResult result) {
    }

    @Override
    public void onQueryDetailsFinished(BillingResult result, ArrayList details, ArrayList purchases) {
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
    }
}
