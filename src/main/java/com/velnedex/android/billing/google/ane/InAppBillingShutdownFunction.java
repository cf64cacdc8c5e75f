/*
 * ANE function that shuts down the in-app billing context it is called with. Any other context, or
 * null, is only logged, and the call always hands null back to the runtime.
 */
package com.velnedex.android.billing.google.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Performs the ANE shutdown on the in-app billing context.
 */
public class InAppBillingShutdownFunction extends AbstractAneFunction {

	private static final String TAG = InAppBillingShutdownFunction.class.getSimpleName();
	
	@Override
	public boolean trackMe() {
		// Opts this function out of the base class's tracking hook.
		return false;
	}

	@Override
	public FREObject callIntern(FREContext contextIn, FREObject[] args) {
		if(contextIn != null && contextIn instanceof InAppBillingContext) {
			InAppBillingContext ctx = (InAppBillingContext)contextIn;
			ctx.performShutdown();
		} else {
			Log.e(TAG, "Unable to retrieve context no in-app billing operations are possible");
		}
		
		return null;
	}
}
