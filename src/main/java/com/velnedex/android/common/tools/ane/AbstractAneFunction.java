package com.velnedex.android.common.tools.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.googleanalytics.ane.GoogleAnalyticsContext;
import com.velnedex.android.googleanalytics.ane.GoogleAnalyticsExtension;

/**
 * <p>
 * This class handles the time calculation of each call and allows anyone to automatically log
 * all Actionscript Access to native features.
 * </p>
 * 
 */
public abstract class AbstractAneFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		// Fallback used as both the analytics lookup key and the timer category when the context
		// is not an AbstractContext.
		String extId = "NotFound-Internal";
		if (context instanceof AbstractContext) {
			extId = ((AbstractContext) context).getExtensionIdentifier();
		} else {
			Log.w(context.getClass().getSimpleName(), "This context '" + context.getClass().getSimpleName()
					+ "' is not an instance of AbstractContext "
					+ "=> time auto-log disabled");
		}
		GoogleAnalyticsContext ctx = GoogleAnalyticsExtension.getContext(extId, context.getActivity());
		final long startTime = System.currentTimeMillis();

		final FREObject result = callIntern(context, args);

		// Wall-clock milliseconds around callIntern only. For example, start 1000 and end 1250
		// send "250" as a string.
		final long duration = System.currentTimeMillis() - startTime;
		// Reached only if callIntern returns normally. An exception from it propagates and no
		// timer event is sent.
		if (trackMe()) {
			ctx.sendTimerEvent(extId, String.valueOf(duration), getClass().getSimpleName(), "auto-log");
		}
		return result;
	}

	/**
	 * Does the actual work. The result is returned to ActionScript unchanged.
	 */
	public abstract FREObject callIntern(final FREContext context, final FREObject[] args);
	/**
	 * Always Return true unless you use sleep() or long working functions in your call back. 
	 * @return True to enable time auto-log, False to disable it
	 */
	public abstract boolean trackMe();

}
