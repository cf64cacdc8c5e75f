/*
 * The constructor parses one product's JSON into its SKU, type, price text, price in micros,
 * currency, title and description, and getJSONStream returns the raw JSON. Only productId is
 * required: if it is missing, getString throws JSONException, and malformed input throws too.
 */
package com.velnedex.android.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one product as Google Play lists it.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceMicros;
    private final String mPriceCurrency;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mJson = jsonSkuDetails;
        mSku = o.getString("productId");
        // The JSON's own type is used first, and the caller's itemType only when that field is
        // absent.
        mType = o.optString("type", itemType);
        mPrice = o.optString("price");
        // Micros are millionths of the currency unit, so 990000 is 0.99. An absent field gives 0.
        mPriceMicros = o.optLong("price_amount_micros");
        // The currency is null when absent, while the other optional text fields become empty
        // strings.
        mPriceCurrency = o.optString("price_currency_code", null);
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public long getPriceMicros() { return mPriceMicros; }
    public String getPriceCurrency() { return mPriceCurrency; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getJSONStream() { return mJson; }
}
