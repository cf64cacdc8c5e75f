/*
 * Handles the billing server side: fetching inventory, shaping store item details into JSON,
 * listing Google account emails, and reading the numeric ErrorCode of a payment verification
 * response to decide whether to retry and whether to consume. Inventory is fetched by
 * base64-encoding a JSON payload into a GET parameter, either directly through queryInventory or
 * from queryInventoryAsync, which wraps it in a FutureTaskAutoRetry submitted to the extension's
 * worker. The latest async query is kept in static fields, so starting a new one cancels the one
 * before.
 */
package com.velnedex.android.billing.common.fwk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.fwk.multithread.AbstractCallableForAutoRetry;
import com.velnedex.android.billing.common.fwk.multithread.FutureTaskAutoRetry;
import com.velnedex.android.billing.common.fwk.multithread.ICallableForAutoRetry;
import com.velnedex.android.billing.util.Base64;
import com.velnedex.android.common.tools.fwk.INativeContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelnedexCobraServerInterface {

	private static final String TAG = VelnedexCobraServerInterface.class.getSimpleName();

	static boolean mAsyncInProgress = false;
	static String mAsyncOperation = "";

	/**
	 * Shared by all callers; only the most recent async query is tracked.
	 */
	private static FutureTaskAutoRetry lastQueryServerTask  = null;
	private static Future<?> lastQueryServerFuture = null;

	protected static FutureTaskAutoRetry lastReceiptCheckTask = null;
	protected static Future<?> lastReceiptCheckFuture = null;

	protected static INativeContext testingContext = null;

	public static void setTestingContext(INativeContext context) {
		testingContext = context;
	}

	public static void queryInventoryAsync(final String endPoint, final JSONObject params, Activity activity, final IServerAsyncListener listener) {
		// We have to post the task in background operation
		if (lastQueryServerTask != null) {
			// The previous task and its future are cancelled first, so only the latest query is
			// left uncancelled.
			lastQueryServerTask.cancel(true);
		}
		if (lastQueryServerFuture != null) {
			lastQueryServerFuture.cancel(true);
		}

		ICallableForAutoRetry task = new AbstractCallableForAutoRetry() {

			@Override
			public Object call() throws Exception {
				// Each attempt starts clear, so a retry queries the server again.
				error = false;
				JSONObject finalJson = new JSONObject();
				try {
					// A JSONException here sets error and skips the request for this attempt.
					finalJson.put("payload", params);
				} catch (JSONException e) {
					error = true;
				}
				if (error == false) {
					internalResult = VelnedexCobraServerInterface.queryInventory(endPoint, finalJson);
					// performHttpRequest returns null when the call fails, so a null result, or a
					// string shorter than two characters such as an empty body, is treated as an
					// unreachable server and sets error.
					if (internalResult == null || (internalResult instanceof String && ((String) internalResult).length() < 2)) {
						//Server not reachable! lets try again!
						error = true;
					}
				}
				return internalResult;
			}

			@Override
			public void backgroundOperationsOver(Object result) {
				if (listener != null) {
					listener.onAyncOperationDone(result);
				}
			}
		};
		lastQueryServerTask = new FutureTaskAutoRetry(3, TAG, endPoint, task);
		lastQueryServerFuture = AbstractBillingExtension.submitWorker(lastQueryServerTask);

	}

	/**
	 * The payload is the base64 of the JSON text, e.g. {"payload":{...}} becomes
	 * ?payload=<base64>; ClientUri with useParamsForGET true appends it to the URL and isPost is
	 * false, so this is a GET.
	 */
	public static Object queryInventory(String endPoint, JSONObject params) {
		String b64JSON = Base64.encode(params.toString().getBytes());

		Bundle getParams = new Bundle();
		getParams.putString("payload", b64JSON);
		ClientUri uri = new ClientUri(getParams, endPoint, true);

		return VelnedexHttpRequest.performHttpRequest(uri);
	}

	/**
	 * One non-digit character is cut from the start of price, then one from the end, and kept as
	 * currencySymbol, the end one winning if both exist: "$1.99" gives price "1.99" and symbol
	 * "$", while "1,99€" gives "1,99" and "€". A null symbol adds no key, since org.json put
	 * removes a key given null, and priceAmountMicros is added only when positive.
	 */
	public static JSONObject formatItemDetailFromStore(String sku, String price, String title, String description,
	long priceMicros, String priceCurrencyCode) throws JSONException {
		String priceNoCurrency = price;
		String currencySymbol = null;
		if (priceNoCurrency != null && priceNoCurrency.length() > 0 && (priceNoCurrency.charAt(0) < '0' || priceNoCurrency.charAt(0) > '9')) {
			currencySymbol = String.valueOf(priceNoCurrency.charAt(0));
			priceNoCurrency = priceNoCurrency.substring(1);
		}
		if (priceNoCurrency != null && priceNoCurrency.length() > 0 && (priceNoCurrency.charAt(priceNoCurrency.length() - 1) < '0' || priceNoCurrency
		.charAt(priceNoCurrency.length() - 1) > '9')) {
			currencySymbol = String.valueOf(priceNoCurrency.charAt(priceNoCurrency.length() - 1));
			priceNoCurrency = priceNoCurrency.substring(0, priceNoCurrency.length() - 1);
		}
		JSONObject content = new JSONObject();
		content.put("price", priceNoCurrency);
		content.put("priceAsString", price);
		content.put("title", title);
		content.put("description", description);
		content.put("sku", sku);
		content.put("currencySymbol", currencySymbol);
		if (priceMicros > 0) {
			content.put("priceAmountMicros", priceMicros);
		}
		if (priceCurrencyCode != null) {
			content.put("priceCurrencyCode", priceCurrencyCode);
		}
		return content;
	}

	public static JSONArray getFormattedGoogleAccounts(Context context) {

		List<String> list = new ArrayList<String>();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		// Only accounts of type com.google whose name matches Android's email pattern are kept, in
		// the order AccountManager returns them.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				list.add(possibleEmail);
			}
		}
		JSONArray accountsArray = new JSONArray(list);

		return accountsArray;
	}

	/**
	 * check errorCode and determine if the payment verification should be retried
	 *
	 * @param jsonResponse
	 * @return true if verification should be attempted again
	 */
	public static boolean shouldRetryPaymentVerification(JSONObject jsonResponse) {
		int errorCode = getPaymentVerificationErrorCode(jsonResponse);

		// Retry unless the code is DUPLICATE_TRANSACTION, ORDER_ALREADY_SETTLED or 400, the value
		// of SLOT_ALREADY_PURCHASED; a response without ErrorCode yields -1 and is retried.
		boolean shouldRetry = (errorCode != VelnedexVerificationResponseCode.DUPLICATE_TRANSACTION &&
		errorCode != VelnedexVerificationResponseCode.ORDER_ALREADY_SETTLED &&
		errorCode != 400);
		return shouldRetry;
	}

	public static boolean shouldConsumeAfterPaymentVerificationError(JSONObject jsonResponse) {
		boolean shouldConsume = false;

		int errorCode = getPaymentVerificationErrorCode(jsonResponse);
		// The listed codes consume the purchase; any other code, including -1 for a missing
		// ErrorCode, leaves it on the device.
		switch (errorCode) {
			case VelnedexVerificationResponseCode.PAYLOAD_ERROR:
			case VelnedexVerificationResponseCode.UNSIGN_ITEM_ERROR:
			case VelnedexVerificationResponseCode.SKU_ERROR:
			case VelnedexVerificationResponseCode.DUPLICATE_TRANSACTION:
			case VelnedexVerificationResponseCode.ORDER_ALREADY_SETTLED:
			case VelnedexVerificationResponseCode.UNABLE_TO_VERIFY:
			case VelnedexVerificationResponseCode.SLOT_ALREADY_PURCHASED:
				shouldConsume = true;
				break;
			default:
				// There was an error - just log it and let the purchase remain on the device
				Log.w(TAG, "Purchase will remain on device until this error is resolved: " + jsonResponse.toString());
				break;
		}

		return shouldConsume;
	}

	public static int getPaymentVerificationErrorCode(JSONObject jsonResponse) {
		int errorCode = -1; // -1 if unknown
		try {
			// org.json getInt also converts a numeric string or a double; a missing or non-numeric
			// value falls back to -1.
			errorCode = jsonResponse.getInt("ErrorCode");
		} catch (JSONException e) {
			Log.e(TAG, "Unknown Cobra receipt response: " + jsonResponse.toString());
		}
		return errorCode;
	}

}
