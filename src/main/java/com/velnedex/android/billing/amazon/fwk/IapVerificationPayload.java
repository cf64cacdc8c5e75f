/*
 * Builds the JSON body sent to the verification endpoint when game-control mode is off, choosing a
 * layout by product type. Both layouts carry the signed item, the player profile JSON and a
 * "ReceiptData" object with the Amazon receipt and user ids. Currency purchases also put the
 * division profile id in "ReceiptData". "Purchaseableslot" purchases instead merge every top-level
 * field of the product payload into the request.
 */
package com.velnedex.android.billing.amazon.fwk;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.Receipt;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IapVerificationPayload {

    private static final String TAG = IapVerificationPayload.class.getName();

    /**
     * productType must be non-null; any value other than exactly "Purchaseableslot" uses the
     * currency layout.
     */
    public static JSONObject build(Context context, Receipt r, String amazonUserId,PurchaseItemDetails purchaseDetails, Boolean debug) {

        return purchaseDetails.productType.equals("Purchaseableslot")
                ? forPayToUnlock(context, r, amazonUserId, purchaseDetails, debug)
                : forCurrency(context, r, amazonUserId, purchaseDetails, debug);
    }

    private static JSONObject forCurrency(Context context, Receipt r, String amazonUserId,PurchaseItemDetails purchaseDetails, Boolean debug) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SignedItem", purchaseDetails.signedItem);
            jsonObject.put("PlayerProfile", purchaseDetails.playerProfile.toJson());

            JSONObject receiptData = new JSONObject();
            // The division profile id appears under "UserID" only in this currency layout; the
            // slot layout omits it.
            receiptData.put("UserID", purchaseDetails.playerProfile.divisionProfileId);
            receiptData.put("ReceiptID", r.getReceiptId());
            receiptData.put("AmazonUserID", amazonUserId);

            jsonObject.put("ReceiptData", receiptData);

        } catch (JSONException e) {
            Log.w(TAG, "Unable to create JSON for receipt verification");
        }

        // If building fails part way, the partly filled object is returned after the warning, not
        // null.
        return jsonObject;
    }

    private static JSONObject forPayToUnlock(Context context, Receipt r, String amazonUserId,PurchaseItemDetails purchaseDetails, Boolean debug) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SignedItem", purchaseDetails.signedItem);
            jsonObject.put("PlayerProfile", purchaseDetails.playerProfile.toJson());

            JSONObject receiptData = new JSONObject();
            receiptData.put("ReceiptID", r.getReceiptId());
            receiptData.put("AmazonUserID", amazonUserId);

            jsonObject.put("ReceiptData", receiptData);

            // A null or empty payload skips merging, so the request then holds only the signed
            // item, profile and receipt data.
            if (purchaseDetails.productPayload != null && !purchaseDetails.productPayload.equals("")) {
                // Copy every field of the product payload into the request.
                JSONObject res = new JSONObject(purchaseDetails.productPayload);
                Iterator<?> keys = res.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Payload keys are copied to the top level and overwrite any same-named key
                    // set above; for example a payload {"Signature":"abc","Slot":2} adds two
                    // top-level fields, and a "SignedItem" key in it would replace the signed
                    // item.
                    jsonObject.put(key, res.get(key));
                }
            }

        }  catch (JSONException e) {
            Log.w(TAG, "Error creating JSON for receipt verification. Error: " + e.getMessage());
        }

        return jsonObject;
    }
}
