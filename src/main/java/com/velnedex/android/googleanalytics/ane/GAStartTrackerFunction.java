package com.velnedex.android.googleanalytics.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Function to set up the google analytics tracker.
 * <p>
 * The optional first parameter is the tracking id; when it is missing the
 * tracking id is read from the manifest metadata.
 * </p>
 * 
 */
public class GAStartTrackerFunction extends AbstractAneFunction {

	private static final String TAG=GAStartTrackerFunction.class.getSimpleName();	
	
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		// The cast assumes only GoogleAnalyticsContext registers this function. Any other context
		// type would throw ClassCastException here.
		GoogleAnalyticsContext ctx=(GoogleAnalyticsContext)context;
		
		String tid=null;
		// If reading the argument fails, the error is logged and tid stays null. The tracker still
		// starts, using the manifest tracking id instead.
		if((args != null) && (args.length>0)) {	
            try {
            	tid = ((args[0]!=null)?(args[0].getAsString()):null);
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
		
		ctx.initTracker(tid);
		
		return null;
	}
	
	@Override
	public boolean trackMe() {
		return false;
	}

}
