/*
 * Wraps Google Play's in-app billing service for one app. startSetup binds the service and marks
 * setup done only when it reports API 3 support; the other checked operations require that and
 * throw IllegalStateException otherwise, or after dispose. Inventory queries and consumes run the
 * remote calls on a new thread and post their results through mMainHandler to the main looper,
 * where a disposed helper drops them. A purchase takes two calls: launchPurchaseFlow stores the
 * request code and listener before starting Play's buy intent, and handleActivityResult matches
 * the returned result against them. Each purchase data string must pass verifyPurchase before it
 * becomes a Purchase.
 */
package com.velnedex.android.billing.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.velnedex.android.billing.util.Base64;
import com.velnedex.android.billing.util.Base64DecoderException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3): binds it, sets up, queries the inventory
 * (owned purchases and product details), runs the purchase flow and consumes. Every purchase is
 * checked against the app's base64 RSA public key (SHA1withRSA); one that fails, or comes with no
 * key, is refused. Async results are handed to the listeners on the main looper.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Play's codes are 0 and up and this helper's are -1001 and below, so the two ranges do not
     * overlap.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    /**
     * Indexed by Play's response code: index 7 is "Item already owned".
     */
    private static final String[] RESPONSES = ("OK/User canceled/Unknown/Billing unavailable/Item unavailable/"
            + "Developer error/Error/Item already owned/Item not owned").split("/");
    /**
     * Indexed by -1000 minus the helper code: -1003 gives index 3, "Purchase signature
     * verification failed".
     */
    private static final String[] HELPER_RESPONSES = ("Error/Remote exception during initialization/Bad response received/"
            + "Purchase signature verification failed/Send intent failed/User cancelled/Unknown purchase response/"
            + "Missing token/Unknown error").split("/");

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Async results are posted here so listeners run on the main thread rather than on the worker
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * True only after the bound service reported API 3 support; dispose clears it.
     */
    private boolean mSetupDone = false;
    /**
     * Once set it stays set: posted results are then dropped and every operation that checks it
     * throws.
     */
    private boolean mDisposed = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Only one purchase can be pending: a new launchPurchaseFlow replaces the previous request
     * code and listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper holds no reference to an activity passed
        // in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetup() {
        return mSetupDone;
    }

    /** Binds Google Play's billing service and checks that in-app billing (API 3) is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // A second startSetup after a successful one throws; after a failed setup it may be called
        // again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as 3 (billing unavailable), so a null binder reports that code; a
                // RemoteException reports -1001.
                int response = 3;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 marks setup done; any other code still reaches the listener,
                // with the failure message.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing service connected, response " + response);
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails at once the listener gets 3 synchronously; when it succeeds the
        // answer comes later through onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE) && listener != null) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        // Checked by the posted runnables on the main looper, so results from threads still
        // running are dropped rather than delivered.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Owned purchases and, when querySkuDetails is set, the details of the given SKUs (and of the
     * owned ones), fetched on a worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final Set<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    // Details are fetched only after all owned purchases loaded with 0; a failure
                    // in either step ends the query with that code.
                    int response = queryPurchases(inv);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inv, moreSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult r = result;
                // A failed query hands the listener a null inventory even when some purchases were
                // already read.
                final Inventory i = r.isSuccess() ? inv : null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(r, i);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks Play for the buy intent and starts it. When the item is already owned, the listener gets
     * the owned purchase with the result (7).
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // Runs the remote call on the calling thread, unlike the inventory and consume calls.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // Already owned (7): the owned purchases are read again and the verified one for this
            // sku is returned with code 7; if it is absent or failed verification, the listener
            // gets -1003 and a null purchase.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                Inventory inv = new Inventory();
                queryPurchases(inv);
                Purchase owned = inv.getPurchaseDetails(sku);
                listener.onIabPurchaseFinished(owned != null ? new IabResult(response, "Item already owned")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Owned purchase not found or not verified for " + sku), owned);
                return;
            }
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts, since handleActivityResult matches the later result
            // against them.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException | JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Hands the result of the purchase flow started with requestCode to its listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no flow is pending, so the caller can
        // route the result elsewhere; the disposal and setup checks come after this, so unrelated
        // results never throw.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result for the same code returns false.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // RESULT_OK with code 0 yields a Purchase only when data is present and verifyPurchase
        // passes, otherwise -1003 with a null purchase. RESULT_OK with another code passes that
        // code on, RESULT_CANCELED gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = null;
            try {
                if (purchaseData != null && verifyPurchase(purchaseData, signature)) {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                }
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes the purchase on a worker thread; 8 (not owned) when Play holds no such purchase. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A null purchase or an empty token fails with -1007 without calling Play.
                if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token");
                } else {
                    try {
                        // Play's code is passed through as is, e.g. 8 when it holds no such
                        // purchase.
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                    }
                }
                final IabResult r = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, r);
                        }
                    }
                });
            }
        }).start();
    }

    /** "Description" for a response code of Play (0..8) or of this helper (-1000..-1008). */
    public static String getResponseDesc(int code) {
        // E.g. -1005 gives "-1005:User cancelled" and 7 gives "7:Item already owned"; -1009 and 9
        // fall outside both tables and give "-1009:Unknown" and "9:Unknown".
        if (code <= -1000 && code > -1000 - HELPER_RESPONSES.length) {
            return code + ":" + HELPER_RESPONSES[-1000 - code];
        }
        if (code >= 0 && code < RESPONSES.length) {
            return code + ":" + RESPONSES[code];
        }
        return code + ":Unknown";
    }

    /**
     * Pages through owned purchases with the continuation token until Play returns none or an
     * empty one. Purchases from earlier pages stay in inv when a later page fails, and that page's
     * code is returned.
     */
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index; a purchase that fails verification
            // is logged and left out, not reported as an error.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inv.addPurchaseDetails(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, purchase refused: " + data.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, Set<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs plus the requested ones, held as a set so each SKU is asked for once; null
        // entries are dropped.
        Set<String> skus = new HashSet<>(inv.getAllOwnedItems());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        skus.remove(null);
        List<String> all = new ArrayList<>(skus);
        // Play answers at most 20 SKUs per request.
        for (int from = 0; from < all.size(); from += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(all.subList(from, Math.min(from + 20, all.size()))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** True only when the data carries a valid SHA1withRSA signature by the app's key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // With no key configured every check fails, so an app without a key receives no purchases.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data or key.");
            return false;
        }
        try {
            // The key is decoded from base64 X.509 form on each call; a malformed key or signature
            // is caught and counts as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // The signature covers the UTF-8 bytes of the data string exactly as received, so the
            // check must come before any reformatting of that string.
            return sig.verify(Base64.decode(signature));
        } catch (GeneralSecurityException | Base64DecoderException | java.io.UnsupportedEncodingException e) {
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle b) {
        // A missing bundle or code counts as 0; an Integer is taken as is, a Long is narrowed to
        // int, and any other type throws ClassCastException.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : o instanceof Integer ? (Integer) o : (int) (long) (Long) o;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
