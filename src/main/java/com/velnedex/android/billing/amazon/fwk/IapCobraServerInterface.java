/*
 * Checks an Amazon receipt against a remote verification endpoint on a worker thread and reports
 * the outcome through an IServerAsyncCheckPurchase listener. verifyPurchaseSignature builds an
 * auto-retrying callable and submits it through AbstractBillingExtension.submitWorker. Inside it,
 * a JSON payload is built by one of two builders depending on
 * AbstractBillingExtension.USE_GAME_CONTROL and posted with queryContentServerForSignature. The
 * response is then judged by the matching parser. The error flag set in call is what
 * backgroundOperationsOver reads to choose between onSuccess and onError, so call must finish
 * before that callback.
 */
package com.velnedex.android.billing.amazon.fwk;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.Receipt;
import com.velnedex.android.billing.amazon.util.IapPurchase;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IapCobraServerInterface extends VelnedexCobraServerInterface {

    private static final String TAG = IapCobraServerInterface.class.getSimpleName();

    /**
     * Wraps the JSON payload and target URL in a ClientUri and returns whatever performHttpRequest
     * yields unchanged; callers expect a String body but must handle null or other types.
     */
    public static Object queryContentServerForSignature(String purchaseUrl, JSONObject purchaseDetails) {
        ClientUri contentUri = new ClientUri(purchaseDetails, purchaseUrl);

        Object res = VelnedexHttpRequest.performHttpRequest(contentUri);

        return res;
    }

    public static void verifyPurchaseSignature(final Context context,
                                               final String verificationUrl,
                                               final Receipt r,
                                               final IapPurchase p,
                                               final String amazonUserId,
                                               final PurchaseItemDetails purchaseDetails,
                                               final boolean debug,
                                               final IServerAsyncCheckPurchase listner)
    {
        // The Amazon user id is written to the info log here before any network work starts.
        Log.i(TAG, "Amazon User Account: " + amazonUserId);

        ICallableForAutoRetry computeSignatureInBackground = new AbstractCallableForAutoRetry() {

            @Override
            public Object call() throws Exception
            {
                // Starts each attempt assuming a retry is wanted; only the server's reply can turn
                // it off, so a JSON decoding failure below leaves retrying enabled.
                retryAfterError = true;

                JSONObject jsonObject;
                // The flag is read on every attempt, so the payload format and the response parser
                // always match each other.
                if (AbstractBillingExtension.USE_GAME_CONTROL) {
                    jsonObject = IapGameControlVerificationPayload.build(context, r, amazonUserId, purchaseDetails, debug);
                } else {
                    jsonObject = IapVerificationPayload.build(context, r, amazonUserId, purchaseDetails, debug);
                }

                internalResult = queryContentServerForSignature(verificationUrl, jsonObject);

                // Any result that is null, not a String, or shorter than 5 characters is an error
                // before parsing; for example a reply of "OK" (length 2) fails here and keeps
                // retryAfterError true.
                error = (internalResult == null ||
                        !(internalResult instanceof String) ||
                        (internalResult instanceof String && ((String) internalResult).length() < 5));

                if (!error)
                {
                    if (AbstractBillingExtension.USE_GAME_CONTROL) {
                        // In game-control mode the parser decides both whether the reply is an
                        // error and whether another attempt should follow.
                        ResponseOutcome outcome = GameControlResponseParser.parseResponse((String) internalResult);
                        error = outcome.getError();
                        retryAfterError = outcome.getRetry();
                    } else {
                        try {
                            JSONObject res = new JSONObject((String) internalResult);
                            // getBoolean throws JSONException when "Success" is missing or not a
                            // boolean, which lands in the catch and counts as an error.
                            boolean status = res.getBoolean("Success");
                            // Only accept the result if the server reports success.
                            if (status) {
                                error = false;
                            } else {
                                // On a reported failure the reply body itself decides whether the
                                // task should try again.
                                retryAfterError = shouldRetryPaymentVerification(res);
                                error = true;
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "Unable to decode the resulting Json from the verification endpoint. \nError: '" +
                                    e.toString() + "' \nResult: '" + internalResult + "'" );
                            error = true;
                        }
                    }
                }

                // The raw response string is returned even on error, so the listener can inspect
                // what the server sent.
                return internalResult;
            }


            @Override
            public void backgroundOperationsOver(Object result)
            {
                // Reads the error flag left by the last call, so the listener sees the outcome of
                // the final attempt only.
                if (error) {
                    listner.onError(r, p, result);
                } else {
                    listner.onSuccess(r, p, result);
                }
            }

        };

        // The task and its future are stored in fields shared by the whole class, so a later
        // verification replaces the references to an earlier one.
        lastReceiptCheckTask = new FutureTaskAutoRetry(3, TAG, verificationUrl, computeSignatureInBackground);
        lastReceiptCheckFuture = AbstractBillingExtension.submitWorker(lastReceiptCheckTask);
    }
}
