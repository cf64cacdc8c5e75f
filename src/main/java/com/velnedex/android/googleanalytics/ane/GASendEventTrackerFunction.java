/*
 * Turns the ActionScript call arguments into strings and hands them to the Google Analytics
 * context, which sends them through its tracker. Nothing is returned to ActionScript.
 */
package com.velnedex.android.googleanalytics.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class GASendEventTrackerFunction extends AbstractAneFunction {

	private static final String TAG = GASendEventTrackerFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		// Assumes the context was created by GoogleAnalyticsExtension; any other context type
		// throws ClassCastException here.
		GoogleAnalyticsContext ctx = (GoogleAnalyticsContext)context;
		
		String[] values = null;
		// With null or fewer than two arguments, values stays null, and null is still passed to
		// sendThroughTracker.
		if (args!=null && args.length>1) {

			try {
				values = new String[args.length];
				for (int i = 0; i < args.length; i++) { 		
					// A null argument maps to a null slot instead of being converted.
					values[i] = args[i]!=null?args[i].getAsString():null; //value needed as String and not as float
				}				
			} catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}

		}

		ctx.sendThroughTracker(values);

		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
