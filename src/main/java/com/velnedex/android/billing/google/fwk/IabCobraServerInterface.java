package com.velnedex.android.billing.google.fwk;

import android.content.Context;
import android.util.Log;

import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.fwk.ClientUri;
import com.velnedex.android.billing.common.fwk.GameControlResponseParser;
import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.fwk.VelnedexHttpRequest;
import com.velnedex.android.billing.common.fwk.ResponseOutcome;
import com.velnedex.android.billing.common.fwk.multithread.AbstractCallableForAutoRetry;
import com.velnedex.android.billing.common.fwk.multithread.FutureTaskAutoRetry;
import com.velnedex.android.billing.common.fwk.multithread.ICallableForAutoRetry;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.google.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taking care of server interaction specific
 * for In-App Purchases
 */
public class IabCobraServerInterface extends VelnedexCobraServerInterface {

	private static final String TAG = IabCobraServerInterface.class.getSimpleName();
	
	/**
	 * Query the content server for receipt validation
	 * @param verifyPurchaseURI The URI address of the verification endpoint
	 * @param jsonAsData Payload to send usually signature of receipt
	 * @return The result of query
	 */
	public static Object queryContentServerForReceiptCheck(String verifyPurchaseURI, JSONObject jsonAsData) {
		ClientUri uri = new ClientUri(jsonAsData, verifyPurchaseURI);
		Object res = VelnedexHttpRequest.performHttpRequest(uri);
		return res;
	}
	
	/**
	 * Submit the purchase to the Cobra server for verification
	 * @param context The Android context
	 * @param verifyPurchaseURI The URI address of the verification endpoint
	 * @param purchase The Google Native purchase structure
	 * @param purchaseDetails Contains additional info elements required for verification
	 * @param testMode A boolean flag to be used for testing
	 * @param asyncCheckListener Reference to be notify about the result of the operation - null if don't care
	 */
	public static void verifyPurchaseSignature(final Context context, final String verifyPurchaseURI, final Purchase purchase, PurchaseItemDetails purchaseDetails, boolean testMode, final IServerAsyncCheckPurchase asyncCheckListener) {
		JSONObject payload;
		// The same flag picks the response parser in call(), so payload format and response format
		// always match.
		if(AbstractBillingExtension.USE_GAME_CONTROL) {
			payload = IabGameControlVerificationPayload.build(context, purchase, purchaseDetails, testMode);
		} else {
			payload = IabVerificationPayload.build(context, purchase, purchaseDetails, testMode);
		}
		Log.d(TAG, "ReceiptPayload: " + payload.toString());
			
		// Final copy so the anonymous task can capture the payload chosen above.
		final JSONObject requestPayload = payload;
		
		ICallableForAutoRetry task = new AbstractCallableForAutoRetry() {
			
			/**
			 * Verify the signature of the purchase using the cobra server
			 */
			@Override
			public Object call() throws Exception {
				// Retry starts true; only a parsed server response can turn it off. Null, short or
				// undecodable responses keep it true.
				retryAfterError = true;
				internalResult = IabCobraServerInterface.queryContentServerForReceiptCheck(verifyPurchaseURI, requestPayload);
				
				// A null or non-String response, or one under five characters (for example "" or
				// "ok"), is an error without being parsed.
				this.error = (internalResult == null) || (!(internalResult instanceof String)) || (internalResult instanceof String && ((String)internalResult).length() < 5);
				if(this.error == false) {
					if(AbstractBillingExtension.USE_GAME_CONTROL) {
						// In Game Control mode the parsed response decides both the error flag and
						// whether to retry.
						ResponseOutcome outcome = GameControlResponseParser.parseResponse((String)internalResult);
						error = outcome.getError();
						retryAfterError = outcome.getRetry();
					} else {
						try {
							JSONObject res = new JSONObject((String)internalResult);
							// getBoolean throws JSONException if "Success" is missing or not a
							// boolean, which lands in the catch below as an error.
							boolean status = res.getBoolean("Success");
							if(status) {
								error = false;
							} else {
								retryAfterError = shouldRetryPaymentVerification(res);
								error = true;
							}
						} catch (JSONException e) {
							Log.w(IabCobraServerInterface.TAG, "Unable to decode the resulting Json from the verification endpoint");
							error = true;
						}	
					}
				}
				
				return internalResult;
			}
			
			/**
			 * Notify the listener about the outcome of the verification
			 */
			@Override
			public void backgroundOperationsOver(Object result) {
				// The listener is optional, and a null listener drops the outcome. onError always
				// receives retry true here, whatever retryAfterError holds.
				if(asyncCheckListener != null) {
					if(this.error) {
						asyncCheckListener.onError(purchase, result, true);
					} else {
						asyncCheckListener.onSuccess(purchase, result);
					}
				}				
			}
		};
		
		// Each call overwrites lastReceiptCheckTask and lastReceiptCheckFuture, so only the latest
		// check stays reachable.
		lastReceiptCheckTask = new FutureTaskAutoRetry(3, TAG, verifyPurchaseURI, task);
		lastReceiptCheckFuture = AbstractBillingExtension.submitWorker(lastReceiptCheckTask);	
	}
}
