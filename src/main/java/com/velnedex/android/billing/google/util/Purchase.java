/*
 * The constructor parses a Play purchase JSON string once and copies out the order id, the product
 * id (kept as the SKU), the developer payload and the purchase token. The raw JSON and its
 * signature are kept exactly as given. Malformed JSON throws JSONException. A missing field
 * becomes an empty string, because optString is used.
 */
package com.velnedex.android.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON data and the signature over that data.
 */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        // The input string is kept as given because the signature covers that data, and a
        // JSONObject written out again need not match it byte for byte.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
