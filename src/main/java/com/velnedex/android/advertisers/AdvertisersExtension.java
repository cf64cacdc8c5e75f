/*
 * Extension entry point that creates the AdvertisersContext and keeps the latest one in a static
 * field reachable through getContext. It also holds the result-code strings that the function
 * classes return to ActionScript. It also holds the event code sent when an interstitial closes,
 * and a static switch that gates debug and verbose logging.
 */
package com.velnedex.android.advertisers;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

public class AdvertisersExtension extends AbstractExtension {

    public static final String RESULT_SUCCESS = "com.velnedex.android.advertisers.RESULT_SUCCESS";
    public static final String RESULT_SUCCESS_ALREADY_INSTANTIATED = "com.velnedex.android.advertisers.RESULT_SUCCESS_ALREADY_INSTANTIATED";

    public static final String RESULT_ERROR = "com.velnedex.android.advertisers.RESULT_ERROR";
    public static final String RESULT_ERROR_API_NOT_INITIALIZED = "com.velnedex.android.advertisers.RESULT_ERROR_API_NOT_INITIALIZED";
    public static final String RESULT_ERROR_AD_NOT_READY_FOR_DISPLAY = "com.velnedex.android.advertisers.RESULT_ERROR_AD_NOT_READY_FOR_DISPLAY";
    public static final String RESULT_ERROR_UNABLE_TO_INSTANTIATE = "com.velnedex.android.advertisers.RESULT_ERROR_UNABLE_TO_INSTANTIATE"; 
    public static final String RESULT_ERROR_NOT_IMPLEMENTED = "com.velnedex.android.advertisers.RESULT_ERROR_NOT_IMPLEMENTED";

    /**
     * Sent through the context's status event when an AppLovin interstitial is hidden, at most
     * once per shown dialog.
     */
    public static final String INTERSTITIAL_CLOSED = "com.velnedex.android.advertisers.InterstitialClosed";
    
    private static final String TAG = AdvertisersExtension.class.getSimpleName();

	/**
	 * On by default; when false, logDebug and logVerbose drop their messages.
	 */
	private static boolean mDebugEnabled = true;
	private static AdvertisersContext asContext;
	
    @Override
    public FREContext createContext(String extensionID) {
        Log.d(this.getTAG(), "createContext");
        // Each call replaces the stored context, so getContext returns the most recently created
        // one.
        asContext = new AdvertisersContext(extensionID);
        return asContext; 
    }

    @Override
    public void initialize() {
        Log.d(this.getTAG(), "initialize");
    }

    @Override
    public void dispose() {
        Log.d(this.getTAG(), "dispose");
    }	
	
	public static void logDebug(String tag, String log) {
		if(isDebugEnabled()) {
			Log.d(tag, log);
		}
	}
	
	/**
	 * Verbose variant gated by the same switch as logDebug.
	 */
	public static void logVerbose(String tag, String log) {
	    if(isDebugEnabled()) {
	        Log.v(tag, log);
	    }
	}	
	
	public static void enableDebug(boolean enable) {
		mDebugEnabled = enable;
	}
	
	public static boolean isDebugEnabled() {
		return mDebugEnabled;
	}
	
	public static AdvertisersContext getContext() {
        return asContext;
    }

    @Override
    public String getTAG() {
    	return TAG;
    }
}
