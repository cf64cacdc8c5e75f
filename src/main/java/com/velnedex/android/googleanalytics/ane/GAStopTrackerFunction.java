/*
 * Exposes a function that tells the Google Analytics context to stop its tracker and returns null
 * to ActionScript.
 */
package com.velnedex.android.googleanalytics.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class GAStopTrackerFunction extends AbstractAneFunction {

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		GoogleAnalyticsContext ctx = (GoogleAnalyticsContext)context;
		ctx.stopTracker();
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
