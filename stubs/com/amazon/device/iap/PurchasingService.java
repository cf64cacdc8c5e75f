/*
 * Stand-in for the Amazon In-App Purchasing SDK (see README). No Amazon Appstore here: every answer
 * goes to the registered listener on the main looper. User data: a local user id kept per install;
 * product data: the catalogue's SKUs, the others unavailable; purchase: unpaid (FAILED); purchase
 * updates: none owned; fulfilment: recorded.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import backend.Catalogue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final String TAG = "AmazonIAP";

    /** No real store: always the sandbox. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static Context context;
    private static PurchasingListener listener;
    private static final List<String> fulfillments = Collections.synchronizedList(new ArrayList<String>());

    private PurchasingService() {
    }

    public static void registerListener(Context ctx, PurchasingListener l) {
        context = ctx.getApplicationContext();
        listener = l;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user()));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> products = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        try {
            JSONObject catalogue = Catalogue.items();
            for (String sku : skus) {
                JSONObject item = catalogue.optJSONObject(sku);
                if (item != null) {
                    // Every SKU found is reported as CONSUMABLE whatever kind of item it is,
                    // whereas the SDK gives the product type set for that SKU in the store.
                    products.put(sku, new Product(sku, ProductType.CONSUMABLE, item.getString("title"),
                            item.getString("description"), item.getString("price")));
                } else {
                    unavailable.add(sku);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
            }
        });
        return id;
    }

    /** Nothing is paid here: the purchase fails. */
    public static RequestId purchase(final String sku) {
        final RequestId id = new RequestId();
        Log.i(TAG, "purchase " + sku + ": no payment, FAILED");
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(id, user(), null, PurchaseResponse.RequestStatus.FAILED));
            }
        });
        return id;
    }

    /** Nothing was ever bought here, so there is no receipt to hand back. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        answer(new Runnable() {
            public void run() {
                // The reset flag is ignored; in the SDK, true asks for the user's purchases from
                // the start rather than only those since the last call.
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, user(), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        new ArrayList<Receipt>(), false));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i(TAG, "fulfillment " + receiptId + " " + result);
        fulfillments.add(receiptId + " " + result);
    }

    /** The fulfilments notified so far, "receiptId RESULT", oldest first. */
    public static List<String> getFulfillments() {
        return new ArrayList<String>(fulfillments);
    }

    /** The listener registered last. */
    public static PurchasingListener getListener() {
        return listener;
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    private static UserData user() {
        SharedPreferences prefs = context.getSharedPreferences("com.amazon.device.iap.stand-in", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = "amzn1.account.local." + UUID.randomUUID();
            prefs.edit().putString("userId", userId).apply();
        }
        // The marketplace here is the device locale's country, not the Amazon marketplace of the
        // signed-in account that the SDK reports, so the two can differ.
        return new UserData(userId, Locale.getDefault().getCountry());
    }
}
