/*
 * Holds one purchase: the given sku and signature, the raw JSON, and the product id and token read
 * from that JSON when the object is built.
 */
package jp.co.obraria.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String mSku;
    String mJson;
    String mProductId;
    String mToken;
    String mSignature;

    /**
     * As in SkuDetails, the sku argument is stored as given and kept apart from productId, which
     * is read from the JSON together with the purchase token.
     */
    public Purchase(String sku, String jsonPurchaseInfo, String signature) throws JSONException {
        this.mSku = sku;
        this.mJson = jsonPurchaseInfo;
        this.mSignature = signature;
        // new JSONObject throws JSONException on text that is not a JSON object, so a Purchase is
        // never built from malformed data.
        JSONObject o = new JSONObject(mJson);
        // optString yields an empty string, not null, when a key is absent, so getProductId and
        // getToken never return null.
        mProductId = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getProductId() { return mProductId; }
    public String getToken() { return mToken; }
    public String getSignature() { return mSignature; }
}
