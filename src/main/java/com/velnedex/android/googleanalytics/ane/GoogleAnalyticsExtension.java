/*
 * Creates the Google Analytics context and keeps it in the shared asContext field, so native code
 * can reach the same instance through getContext.
 */
package com.velnedex.android.googleanalytics.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

public class GoogleAnalyticsExtension extends AbstractExtension {

	public static final String METADATA_TRACKER_ID = "com.velnedex.android.googleanalytics.ane.METADATA_TRACKER_ID";
	
	
	private static final String TAG = GoogleAnalyticsExtension.class.getSimpleName();
	
	@Override
	public FREContext createContext(String arg) {
		Log.d(TAG, "createContext");
		// Each call replaces the shared context, so a context fetched earlier through getContext
		// is no longer the stored one.
		asContext = newContext(arg);
		return asContext;
	}

	private static AbstractContext newContext(String extensionId){
		return new GoogleAnalyticsContext(extensionId);
	}
	
	public static GoogleAnalyticsContext getContext(String extensionId, Activity androidActivity){
		// Builds a context and binds the activity only when none exists yet; otherwise the given
		// id and activity are ignored.
		if (asContext==null){
			asContext = newContext(extensionId);
			asContext.setAndroidContext(androidActivity);	
		}
		return (GoogleAnalyticsContext)asContext;
	}

	@Override
	public String getTAG() {
		return TAG;
	}


}
