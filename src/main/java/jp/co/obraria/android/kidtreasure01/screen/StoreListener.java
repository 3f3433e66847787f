/*
 * Billing callback for the buy screen. It refreshes the adapter held by fragment.pageLoader when
 * store queries or purchases finish.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import java.util.ArrayList;

import jp.co.obraria.android.billing.PurchaseCallback;
import jp.co.obraria.android.billing.BillingResult;
import jp.co.obraria.android.billing.Purchase;

class StoreListener extends PurchaseCallback
{
    final BuyStageFragment fragment;

    StoreListener(BuyStageFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onQueryDetailsFinished(BillingResult result, ArrayList iab_items, ArrayList purchase_ok)
    {
        // Set whatever the query result, so empty prices in BuyPagerAdapter now show err_price
        // instead of price_get.
        fragment.purchasing = true;
        fragment.pageLoader.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase)
    {
        super.onPurchaseFinished(result, purchase);
        // Only successful purchases refresh, while super still runs first for every result.
        if(result.isSuccess())
        {
            fragment.pageLoader.getAdapter().notifyDataSetChanged();
        }
    }
}
