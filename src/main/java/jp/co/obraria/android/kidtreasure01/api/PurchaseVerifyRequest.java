/*
 * Holds the billing result and purchase list for one verification run; PurchaseVerifyApi reads
 * purchases from it in request, and api points back to that owner.
 */
package jp.co.obraria.android.kidtreasure01.api;

import java.util.ArrayList;

import jp.co.obraria.android.billing.BillingResult;

public class PurchaseVerifyRequest {
    public BillingResult purchase;
    public ArrayList purchases;
  
    final PurchaseVerifyApi api;

    public PurchaseVerifyRequest(PurchaseVerifyApi purchaseverifyapi, BillingResult purchase, ArrayList purchases)
    {
        super();
        api = purchaseverifyapi;
        this.purchase = purchase;
        this.purchases = purchases;
    }
}
