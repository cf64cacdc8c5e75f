/*
 * Entry point of the HockeyApp native extension. The runtime calls createContext, which builds a
 * HockeyAppContext and stores it in a static field, so any code can later fetch it with
 * getContext. A static debug flag, on by default and changed with enableDebug, gates the logDebug
 * and logVerbose helpers for every caller in the process.
 */
package com.velnedex.android.hockeyapp.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

public class HockeyAppExtension extends AbstractExtension {

	public static final String RESULT_ERROR = "com.velnedex.android.adx.RESULT_ERROR";
	public static final String RESULT_SUCCESS = "com.velnedex.android.adx.RESULT_SUCCESS";

	public static final String RESULT_SUCCESS_ALREADY_INSTANTIATED = "com.velnedex.android.adx.RESULT_SUCCESS_ALREADY_INSTANTIATED";
	public static final String RESULT_ERROR_UNABLE_TO_INSTANTIATE = "com.velnedex.android.adx.RESULT_ERROR_UNABLE_TO_INSTANTIATE";
	public static final String RESULT_ERROR_NOT_IMPLEMENTED = "com.velnedex.android.adx.RESULT_ERROR_NOT_IMPLEMENTED";
	public static final String RESULT_ERROR_API_NOT_INITIALIZED = "com.velnedex.android.adx.RESULT_ERROR_API_NOT_INITIALIZED";

	private static final String TAG = HockeyAppExtension.class.getSimpleName();
	/**
	 * This flag is static, so one switch governs logging for all callers. It starts true, so debug
	 * and verbose output appears until enableDebug(false) is called.
	 */
	private static boolean mDebugEnabled = true;
	private static HockeyAppContext asContext = null;
	
	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}

	@Override
	public void initialize() {
		Log.d(TAG, "initialize");
	}

	@Override
	public FREContext createContext(String extensionID) {
		Log.d(TAG, "createContext");
		// Each call replaces the previous reference, so getContext returns the most recently
		// created context.
		asContext = new HockeyAppContext(extensionID);
		return asContext;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Log debug message only in debug mode
	 * 
	 * @param tag
	 * @param debug
	 */
	public static void logDebug(String tag, String debug) {
		// The flag is read on each call, so a later enableDebug change applies from the next
		// message on.
		if (mDebugEnabled) {
			Log.d(tag, debug);
		}
	}

	/**
	 * Log verbose message only in debug mode
	 * 
	 * @param tag
	 * @param verbose
	 */
	public static void logVerbose(String tag, String verbose) {
		if (mDebugEnabled) {
			Log.v(tag, verbose);
		}
	}

	/**
	 * Enable or disable the debug and verbose logs.
	 */
	public static void enableDebug(boolean enable) {
		mDebugEnabled = enable;
	}

	/**
	 * @return true if debug logs are enabled
	 */
	public static boolean isDebugEnabled() {
		return mDebugEnabled;
	}
	
	/**
	 * Returns null until createContext has run at least once.
	 */
	public static HockeyAppContext getContext() {
		return asContext;
	}
	

}
