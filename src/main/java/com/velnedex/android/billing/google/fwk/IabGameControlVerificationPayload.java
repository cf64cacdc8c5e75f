/*
 * Builds the JSON body sent to the Game Control verification endpoint from a Google purchase and
 * its item details. The receipt's original JSON and signature travel nested under receipt_data.
 */
package com.velnedex.android.billing.google.fwk;

import android.content.Context;
import android.util.Log;

import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.google.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build verification payload for the Game Control service
 */
public class IabGameControlVerificationPayload {
	
	private static final String TAG = IabGameControlVerificationPayload.class.getName();

	public static JSONObject build(Context context, Purchase purchase, PurchaseItemDetails purchaseDetails, Boolean testMode) {
		JSONObject payload = new JSONObject();
		try {					
			payload.put("payment_platform", "GooglePlay");
			payload.put("division_profile_id", purchaseDetails.playerProfile.divisionProfileId);
			payload.put("package", purchaseDetails.signedItem);
			payload.put("order_id", purchase.getOrderId());
			
			JSONObject receiptData = new JSONObject();
			receiptData.put("unsigned_data", purchase.getOriginalJson());
			receiptData.put("signature", purchase.getSignature());
			payload.put("receipt_data", receiptData);
			
			// Only slot products carry a skin. Their non-empty productPayload must be JSON holding
			// a Signature string, e.g. {"Signature":"x"} yields skin "x".
			if(purchaseDetails.productType.equals("Purchaseableslot") && purchaseDetails.productPayload != null && !purchaseDetails.productPayload.equals("")) { 
				JSONObject res = new JSONObject(purchaseDetails.productPayload);
				payload.put("skin", res.getString("Signature"));
			}
		} catch (JSONException e) {
			// A JSON failure, such as a missing Signature, is only logged, and the payload built
			// so far is still returned.
			Log.w(TAG, "Error creating JSON for receipt verification. Error: " + e.getMessage());
		}
		
		return payload;
	}
}
