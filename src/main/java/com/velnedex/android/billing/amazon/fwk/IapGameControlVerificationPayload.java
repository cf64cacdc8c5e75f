/*
 * Builds the JSON body sent to the verification endpoint in game-control mode. It combines the
 * player's division profile id, the signed item and the Amazon receipt id and user id. For
 * "Purchaseableslot" products it also adds the "Signature" value from the product payload.
 */
package com.velnedex.android.billing.amazon.fwk;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.Receipt;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class IapGameControlVerificationPayload {
    private static final String TAG = IapGameControlVerificationPayload.class.getName();

    /**
     * productType must not be null since equals is called on it; a JSONException, such as a
     * payload without "Signature", is logged and the fields already added are still returned.
     */
    public static JSONObject build(Context context, Receipt r, String amazonUserId, PurchaseItemDetails purchaseDetails, Boolean debug)
    {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("payment_platform", "AmazonAppStore");
            jsonObject.put("division_profile_id", purchaseDetails.playerProfile.divisionProfileId);
            jsonObject.put("package", purchaseDetails.signedItem);
            jsonObject.put("order_id", r.getReceiptId());

            JSONObject receiptData = new JSONObject();
            receiptData.put("receipt_id", r.getReceiptId());
            receiptData.put("amazon_user_id", amazonUserId);

            jsonObject.put("receipt_data", receiptData);

            // Only slot products carry a skin; an empty or null payload leaves the "skin" key out
            // instead of failing.
            if (purchaseDetails.productType.equals("Purchaseableslot")) {
                if (purchaseDetails.productPayload != null && !purchaseDetails.productPayload.equals("")) {
                    jsonObject.put("skin", new JSONObject(purchaseDetails.productPayload).getString("Signature"));
                }
            }

        } catch (JSONException e) {
            Log.w(TAG, "Error creating JSON for receipt verification. Error: " + e.getMessage());
        }

        return jsonObject;
    }
}
