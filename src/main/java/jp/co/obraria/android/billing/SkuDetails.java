/*
 * Holds one store item's details, parsed once in the constructor from a JSON string; only the
 * product id and price have getters, and toString returns the raw JSON.
 */
package jp.co.obraria.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    String mProductId;

    public SkuDetails(String sku, String jsonSkuDetails) throws JSONException {
        this.mSku = sku;
        this.mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // optString gives an empty string for a missing key, so absent fields are empty rather
        // than null; malformed JSON throws JSONException from the constructor.
        mProductId = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getProductId() { return mProductId; }
    public String getPrice() { return mPrice; }
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
