/*
 * Builds the JSON body for the default receipt verification endpoint, choosing one of two layouts
 * by product type. Slot products get a PascalCase layout with the receipt nested under
 * ReceiptData. Every other type gets the currency layout with receipt_data, test_mode and the
 * formatted Google accounts. Both layouts then merge the item's productPayload keys onto the top
 * level.
 */
package com.velnedex.android.billing.google.fwk;

import android.content.Context;
import android.util.Log;

import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.google.util.Purchase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IabVerificationPayload {

	private static final String TAG = IabVerificationPayload.class.getName();

	public static JSONObject build(Context context, Purchase purchase, PurchaseItemDetails purchaseDetails, Boolean testMode) {
		// Exact, case-sensitive match on Purchaseableslot; any other productType, including other
		// spellings, takes the currency layout.
		return (purchaseDetails.productType.equals("Purchaseableslot")) ? forPayToUnlock(context, purchase, purchaseDetails, testMode) : forCurrency(context, purchase, purchaseDetails, testMode);
	}
	
	private static JSONObject forCurrency(Context context, Purchase purchase, PurchaseItemDetails purchaseDetails, Boolean testMode) {
		JSONObject payload = new JSONObject();
		try {					
			payload.put("DivisionProfileId", purchaseDetails.playerProfile.divisionProfileId);				
			payload.put("test_mode", testMode);
			
			JSONObject receiptData = new JSONObject();
			receiptData.put("unsigned_data", purchase.getOriginalJson());
			receiptData.put("signature", purchase.getSignature());
			payload.put("receipt_data", receiptData);
			
			payload.put("signed_item", purchaseDetails.signedItem);
			payload.put("thirdPartyId", purchaseDetails.playerProfile.thirdPartyId);				
			payload.put("google_accounts", VelnedexCobraServerInterface.getFormattedGoogleAccounts(context));
			// Each key of the productPayload JSON is copied to the top level, and put replaces an
			// existing field of the same name, so {"signed_item":"y"} would override the value set
			// above.
			if(purchaseDetails.productPayload != null && !purchaseDetails.productPayload.equals("")) { 
				JSONObject res = new JSONObject(purchaseDetails.productPayload);
				Iterator<?> keys = res.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();    
				    payload.put(key, res.get(key));
				}
			}
		} catch (JSONException e) {
			// On a JSON error the partly built payload is returned, so callers always get an
			// object, never null.
			Log.w(TAG, "Error creating JSON for receipt verification. Error: " + e.getMessage());
		}
		
		return payload;
	}
	
	private static JSONObject forPayToUnlock(Context context, Purchase purchase, PurchaseItemDetails purchaseDetails, Boolean testMode) {
		JSONObject payload = new JSONObject();
		try {					
			payload.put("SignedItem", purchaseDetails.signedItem);
			payload.put("PlayerProfile", purchaseDetails.playerProfile.toJson());
			JSONObject receiptData = new JSONObject();
			receiptData.put("Signature", purchase.getSignature());
			receiptData.put("PlainSignature", purchase.getOriginalJson());				
			receiptData.put("GoogleUserAccounts", VelnedexCobraServerInterface.getFormattedGoogleAccounts(context));
			payload.put("ReceiptData", receiptData);
			if(purchaseDetails.productPayload != null && !purchaseDetails.productPayload.equals("")) { 
				JSONObject res = new JSONObject(purchaseDetails.productPayload);
				Iterator<?> keys = res.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();    
				    payload.put(key, res.get(key));
				}
			}
		} catch (JSONException e) {
			// As in the currency layout, errors are logged and the partial payload is returned.
			Log.w(TAG, "Error creating JSON for receipt verification. Error: " + e.getMessage());
		}
		
		return payload;
	}	
}
