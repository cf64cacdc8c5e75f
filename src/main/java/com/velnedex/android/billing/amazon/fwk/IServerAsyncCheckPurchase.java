/*
 * Defines the callback that receives the result of a server-side check of an Amazon receipt,
 * called once with either success or error.
 */
package com.velnedex.android.billing.amazon.fwk;

import com.amazon.device.iap.model.Receipt;
import com.velnedex.android.billing.amazon.util.IapPurchase;

public interface IServerAsyncCheckPurchase {

    /**
     * Receives the receipt, its purchase and the raw server response once the verification call
     * has passed every check in the background task.
     */
    void onSuccess(Receipt purchase, IapPurchase iapPurchase, Object result);
    /**
     * Receives the same receipt and purchase with whatever the failed attempt produced, which may
     * be null or a non-string object.
     */
    void onError(Receipt purchase, IapPurchase iapPurchase, Object error);
}
