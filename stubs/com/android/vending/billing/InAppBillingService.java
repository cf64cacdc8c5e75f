/*
 * Stand-in for Google Play's in-app billing service (see README): the binder that the host registers
 * for the billing bind intent. Billing is supported; SKU details come from the store catalogue in
 * Play's JSON form; it holds no payments, so a buy answers unpaid (user cancelled), nothing is owned
 * and a consume finds nothing owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import backend.Catalogue;

public class InAppBillingService extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_NOT_OWNED = 8;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            JSONObject items = Catalogue.items();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject item = items.optJSONObject(sku);
                if (item != null) {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", item.getString("price")).put("price_amount_micros", item.getLong("micros"))
                            .put("price_currency_code", item.getString("currency"))
                            .put("title", item.getString("title")).put("description", item.getString("description")).toString());
                }
            }
        } catch (JSONException e) {
            reply.putInt("RESPONSE_CODE", ERROR);
            return reply;
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", USER_CANCELED);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
