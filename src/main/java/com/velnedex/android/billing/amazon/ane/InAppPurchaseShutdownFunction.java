/*
 * Exposes the bi.shutdown function, which asks the Amazon billing context to shut down and returns
 * null to ActionScript. trackMe returns false to the base function class.
 */
package com.velnedex.android.billing.amazon.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class InAppPurchaseShutdownFunction extends AbstractAneFunction {

	private final static String TAG = InAppPurchaseShutdownFunction.class.getSimpleName();

	@Override
	public boolean trackMe() {
		return false;
	}

	/**
	 * Only an InAppPurchaseContext can shut down; any other context, null included, is logged as
	 * an error, and the call returns null either way.
	 */
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		// - Check if context is not null
		if (null != context && context instanceof InAppPurchaseContext) {
			((InAppPurchaseContext) context).performShutdown();
		} else {
			Log.e(TAG, "Unable to retrieve context no in-app billing operations are possible");
		}
		return null;
	}

}
