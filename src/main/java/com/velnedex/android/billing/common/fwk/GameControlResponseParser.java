package com.velnedex.android.billing.common.fwk;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameControlResponseParser {

    private static final String TAG = GameControlResponseParser.class.getSimpleName();

    /**
     * substrings in error messages that indicate that the payment verification should not be retried
     */
    private static String[] DO_NOT_RETRY_MESSAGES = new String[]{"transaction with this Order ID already exists."};

    /**
     * Decides what to do with a server payment verification response.
     * A response carrying a "status" field is a success; otherwise it is an error
     * and its messages decide whether the verification is retried.
     *
     * @param response the server response body
     * @return a ResponseOutcome which specifies what should be done with the purchase
     */
    public static ResponseOutcome parseResponse(String response) {
        boolean error = false;
        // Defaults for a body that is not JSON at all: error is set below and a retry is still
        // requested.
        boolean shouldRetry = true;
        try {
            JSONObject res = new JSONObject(response);
            String status = null;
            try {
                // Only the presence of status matters; its value is never inspected.
                status = res.getString("status");
            } catch (JSONException e) {
                // a missing status means an error response
            }

            if (status != null) {
                // we have a success
                shouldRetry = false;
            } else {
                // we have an error
                error = true;
                shouldRetry = shouldRetryPaymentVerification(res); // get the retry policy
            }
        } catch (JSONException e) {
            error = true;
            Log.w(TAG, "Unable to decode the resulting Json from the verification endpoint");
        }

        return new ResponseOutcome(error, shouldRetry);
    }

    /**
     * check the error messages and determine if the payment verification should be retried
     *
     * @param jsonResponse
     * @return true if verification should be attempted again
     */
    private static boolean shouldRetryPaymentVerification(JSONObject jsonResponse) {
        // Every top-level field is scanned, because any array of messages may hold a no-retry
        // phrase.
        Iterator<?> keys = jsonResponse.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = jsonResponse.get(key);
                if (value instanceof JSONArray) {
                    JSONArray arr = (JSONArray) value;
                    for (int i = 0; i < arr.length(); i++) {
                        // A JSONException here abandons the rest of this key's array and moves on
                        // to the next key.
                        String message = arr.getString(i);
                        if (doNotRetry(message)) {
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // No matching message, including an empty response object, means the verification is
        // retried.
        return true;
    }

    public static boolean shouldConsumeAfterPaymentVerificationError(JSONObject jsonResponse) {
        // This variant always consumes, whatever the response holds.
        boolean shouldConsume = true;
        Log.w(TAG, "Consuming purchase from this device: " + jsonResponse.toString());
        return shouldConsume;
    }

    private static boolean doNotRetry(String message) {
        boolean doNotRetry = false;

        for (String doNotRetryMessage : DO_NOT_RETRY_MESSAGES) {
            // Case-sensitive substring match, so the server message only has to contain the
            // phrase.
            if (message.contains(doNotRetryMessage)) {
                doNotRetry = true;
                break;
            }
        }

        return doNotRetry;
    }
}
