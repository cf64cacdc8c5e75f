package com.velnedex.android.billing.google;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velnedex.android.billing.common.AneActivity;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.common.tracking.Tracking;
import com.velnedex.android.billing.google.ane.InAppBillingContext;
import com.velnedex.android.billing.google.util.IabHelper;
import com.velnedex.android.billing.google.util.IabResult;
import com.velnedex.android.billing.google.util.Purchase;
import com.velnedex.android.billing.util.Base64DecoderException;
import com.velnedex.android.billing.util.SerializableUtil;
import com.velnedex.android.common.tools.fwk.TrackingEvent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidIABInterface extends AneActivity  {

	/**
	 * Passed to launchPurchaseFlow. handleActivityResult uses it to recognise the result that
	 * belongs to this purchase.
	 */
	public static final int RC_REQUEST = 6855;

	private static final String TAG = AndroidIABInterface.class.getSimpleName();
		
	private InAppBillingContext asPlayContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// retrieve the activity and get the context from the parent
		asPlayContext = ((InAppBillingContext) asContext);
		
		Bundle b = getIntent().getExtras();
		if (b == null) {
			Log.w(TAG, "No bundle information supplied with the purchase");
			asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
			asPlayContext.notifyActionDone();
			return;
		} else { // Pull the client token and purchase details from the bundle
			
			final String clientPurchaseToken = b.getString("INTENT_KEY_CLIENT_TOKEN");
			
			final PurchaseItemDetails purchaseDetails;
			try {
				purchaseDetails = (PurchaseItemDetails) SerializableUtil.fromString(b.getString("INTENT_KEY_PURCHASE_DETAILS"));
			} catch (IOException | ClassNotFoundException | Base64DecoderException e) {
				Log.w(TAG, "No bundle information supplied with the purchase. Error:"+e.toString());
				asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
				asPlayContext.notifyActionDone();
				return;
			}
			
			// A missing key reads as false. In that case no purchase flow starts and nothing is
			// dispatched from this method.
			boolean actionBuy = b.getBoolean("INTENT_ACTION_BUY_ITEM");
			
			// Payload used to match each In App Billing purchase with
			// the client token we can track in our system
			String payload = "";
			try {
				// A token of "abc" gives {"ClientToken":"abc"}. With a null token, org.json omits
				// the key and the payload is {}.
				payload =  new JSONObject().put("ClientToken", clientPurchaseToken).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Start the purchase process
			if (asPlayContext == null) {
				handleNullAsContext(TAG, "onCreate");
			} else {
				
				if(asPlayContext.isUnitTesting()) {
					asPlayContext.setAndroidContext(this);
				}
				
				if (actionBuy) {
					if (spinner != null) {
					}
					try {
						// retrieve the Helper for retrieving information from Google Play Store 
						IabHelper helper = asPlayContext.getHelper();
						
						// A missing helper or product id takes the generic error path and ends the
						// action.
						if(helper != null && purchaseDetails.productId != null) {
							AbstractBillingExtension.logVerbose(TAG, "Launching purchase flow.");
							helper.launchPurchaseFlow(this, purchaseDetails.productId, RC_REQUEST, 
									new IabHelper.OnIabPurchaseFinishedListener() {

										@Override
										public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
											AbstractBillingExtension.logVerbose(TAG, "Purchase finished for purchase: "+purchase+", result: "+(result != null ? result : "null result"));
											if (result.isFailure()) {
												Log.e(TAG, "Error purchasing: "+ result);
												
												// An already-owned item may be a purchase that
												// succeeded but was never consumed. It is routed to
												// verification and consumption instead of ending the
												// flow.
												if(result.isUserOwnItem()){
													asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_ALREADY_OWNED", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
													Log.i(TAG, "[>] Error, Item is already owned, try consumption");
													TrackingEvent.trackSessionEvent(Tracking.Category.PURCHASE, Tracking.PurchaseAction.PAYMENT_ERROR, new String[]{purchaseDetails.signedItem, "Already_owned"});
													
													// also check on the attempts list locally. this could be the last failure.
													// if it was the step between purchase + Consume, the user would be stuck 
													// or if this was actually an already owned error
													final PurchaseItemDetails itemPurchase = asPlayContext.getCompletePurchaseDetails(purchase.getOrderId());
													if(itemPurchase != null){
														asPlayContext.verifyPurchaseSignatureAndConsume(purchase, itemPurchase, false);
													}
													else{
														// in the case where no purchase found, we assume that the purchase hasn't passed by the app
														// with any ANE code, so we put it back and consume it					
														asPlayContext.storeCompletePurchaseDetails(purchase.getOrderId(), purchaseDetails);
														asPlayContext.removeCompletePurchaseDetails(clientPurchaseToken);
														asPlayContext.verifyPurchaseSignatureAndConsume(purchase, purchaseDetails, false);
													}
													
												} else {
													// A user cancel and any other failure are reported
													// with different codes and tracking actions. Both
													// then end the action.
													if(result.hasUserCancelled()){
														asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_USER_CANCEL", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
														TrackingEvent.trackSessionEvent(Tracking.Category.PURCHASE, Tracking.PurchaseAction.PAYMENT_CANCELLED, new String[]{purchaseDetails.signedItem});
													}
													else{
														asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
														TrackingEvent.trackSessionEvent(Tracking.Category.PURCHASE, Tracking.PurchaseAction.PAYMENT_ERROR, new String[]{purchaseDetails.signedItem});
													}
													
													// failure during the purchase loop, notify the end of the flow
													asPlayContext.notifyActionDone();
												}
												
											} else {
												// Order id, signature and original JSON are tracked
												// so the purchase can be matched later.
												TrackingEvent.trackSessionEvent(Tracking.Category.PURCHASE, Tracking.PurchaseAction.PAYMENT_COMPLETE, new String[]{purchaseDetails.signedItem, purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson()});
												// ok, everything is ok now we store the item purchase locally
												// in case we need to retry consumption 
												asPlayContext.storeCompletePurchaseDetails(purchase.getOrderId(), purchaseDetails);
												
												// and delete the information that was associated with clientPurchaseToken
												asPlayContext.removeCompletePurchaseDetails(clientPurchaseToken);
												
												// and then verify the signature for consumption
												asPlayContext.verifyPurchaseSignatureAndConsume(purchase, purchaseDetails, false);
											}
										}
									}, payload);
						} else {
							Log.e(TAG, "Unable to launch purchase flow");
							asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
							asPlayContext.notifyActionDone();
						}
					} catch (Exception e) {
						Log.e(TAG, "Unable to launch purchase flow", e);
						asPlayContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
						asPlayContext.notifyActionDone();
					}
				}
			}
		}
		
		
	}
	
	@Override
	protected String getContextName() {
		return "com.android.velnedex.billing.ane.context.GOOGLE_PLAY";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (asPlayContext == null) {
			// Without a billing context the result gets only the default activity handling and no
			// action is ended.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			AbstractBillingExtension.logVerbose(TAG, "onActivityResult("+requestCode+","+resultCode+","+(data != null ? data : "null intent data"));
			
			IabHelper helper = asPlayContext.getHelper();
			// handleActivityResult returns false for results it does not own, and those go to the
			// default handling.
			if (helper != null && !helper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				AbstractBillingExtension.logVerbose(TAG, "onActivityResult handled by AndroidIABInterface.");
			}
			
			// Runs after every activity result, whether or not the helper handled it.
			asPlayContext.notifyActionDone();
		}
		
	}	
}
