/*
 * Serves as the AIR runtime's entry point for the Facebook extension and hands out a single shared
 * FacebookContext. It also holds the status codes and levels that the context sends with its
 * events. createContext builds the context on the first call and returns that same instance on
 * later calls, and getContext reads it statically. logDebug and logVerbose write only while a
 * static flag is on; the flag starts enabled and enableDebug changes it.
 */
package com.velnedex.android.social.facebook.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

public class FacebookExtension extends AbstractExtension {

    private static final String TAG = FacebookExtension.class.getSimpleName();
    /**
     * Static, so one switch controls the logging of every class that uses these helpers.
     */
    private static boolean mDebugEnabled = true;

    /**
     * Null until the first createContext call, so getContext returns null before then.
     */
    private static FacebookContext context = null;

    /**
     * CODE_ constants are the event codes and LEVEL_ constants the event levels that
     * FacebookContext passes to dispatchStatusEvent.
     */
    public static final String CODE_ERROR_USER_CANCEL = "com.velnedex.android.ane.fb.CODE_ERROR_USER_CANCEL";
    public static final String CODE_ERROR_UNEXPECTED = "com.velnedex.android.ane.fb.CODE_ERROR_UNEXPECTED";
    public static final String CODE_DIALOG_FEED_REQUEST_SUCCESS_PROGRESS = "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_SUCCESS_PROGRESS";
    public static final String CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC = "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC";
    public static final String CODE_DIALOG_FEED_REQUEST_ERROR_WRONG_ARG_COUNT = "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_WRONG_ARG_COUNT";
    public static final String CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_BTN = "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_BTN";
    public static final String CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_X = "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_USER_CANCEL_X";

    public static final String LEVEL_ERROR = "com.velnedex.android.ane.fb.LEVEL_ERROR";
    public static final String LEVEL_ERROR_AUTHORIZATION = "com.velnedex.android.ane.fb.LEVEL_ERROR_AUTHORIZATION";
    public static final String LEVEL_KEY_ACCES_TOKEN = "com.velnedex.android.ane.fb.LEVEL_KEY_ACCESS_TOKEN";
    public static final String LEVEL_DIALOG_FEED_SUCCESS = "com.velnedex.android.ane.fb.LEVEL_DIALOG_FEED_SUCCESS";
    public static final String LEVEL_DIALOG_FEED_ERROR = "com.velnedex.android.ane.fb.LEVEL_DIALOG_FEED_ERROR";
    public static final String LEVEL_DIALOG_REQUEST_SUCCESS = "com.velnedex.android.ane.fb.LEVEL_DIALOG_REQUEST_SUCCESS";
    public static final String LEVEL_DIALOG_REQUEST_ERROR = "com.velnedex.android.ane.fb.LEVEL_DIALOG_REQUEST_ERROR";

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

        // Only the first extensionID is used; later calls return the existing context and ignore
        // their argument.
        if (context == null) {
            context = new FacebookContext(extensionID);
        }

        return context;
    }

    public static FacebookContext getContext() {
        return context;
    }

    public static void logDebug(String tag, String msg) {
        if (mDebugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (mDebugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void enableDebug(boolean enableDebug) {
        mDebugEnabled = enableDebug;
    }

    public static boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
