/*
 * Callback pair through which an asynchronous server check reports a purchase's success or
 * failure.
 */
package com.velnedex.android.billing.google.fwk;

import com.velnedex.android.billing.google.util.Purchase;

public interface IServerAsyncCheckPurchase {
	
	public void onSuccess(Purchase purchase, Object result);
	public void onError(Purchase purchase, Object result, boolean retry);
}
