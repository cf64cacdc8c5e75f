/*
 * Base FREExtension that hands AIR a shared context and offers logging helpers gated by one static
 * debug switch. createContext records the identifier it is given and returns the static asContext,
 * which is null until code assigns it. The progress-dialog and tracking-level constants are read
 * by AbstractContext and TrackingEvent.
 */
package com.velnedex.android.common.tools.fwk;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public abstract class AbstractExtension implements FREExtension, INativeExtension {

    /**
     * Shared by every instance, so each createContext call returns this same object.
     */
    protected static AbstractContext asContext = null;
    /**
     * Process-wide switch, on by default, checked by logDebug and logVerbose on every call.
     * Calling enableDebug(false) silences both for all extensions.
     */
    private static boolean mDebugEnabled = true;

    public static final String LEVEL_TRACK_EVENT = "com.velnedex.android.ane.tools.LEVEL_TRACK_EVENT";
    public static final String LEVEL_TRACK_SESSION_EVENT = "com.velnedex.android.ane.tools.LEVEL_TRACK_SESSION_EVENT";

    public static final String PROGRESS_DIALOG_ACTION_SHOW = "com.velnedex.android.ane.tools.PROGRESS_DIALOG_ACTION_SHOW";
    public static final String PROGRESS_DIALOG_ACTION_HIDE = "com.velnedex.android.ane.tools.PROGRESS_DIALOG_ACTION_HIDE";

    /**
     * Associated extension Identifier
     */
    private String extensionId = null;

    @Override
    public FREContext createContext(String arg) {
        logDebug(getTAG(), "createContext");
        // Overwritten on each call, so getExtensionId reports the last identifier passed in.
        extensionId = arg;
        return asContext;
    }

    /**
     * Provides context tag useful for debugging an logging
     * 
     * @return a tag
     */
    public abstract String getTAG();

    @Override
    public void dispose() {
        logDebug(getTAG(), "dispose");
    }

    @Override
    public void initialize() {
        logDebug(getTAG(), "initialize");
    }

    public String getExtensionId() {
        return extensionId;
    }

    public static void logDebug(String tag, String message) {
        if (mDebugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (mDebugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void enableDebug(boolean isEnabled) {
        mDebugEnabled = isEnabled;
    }

    /**
     * Retrieve state of debug mode
     * 
     * @return true if enabled
     */
    public static boolean isDebugEnabled() {
        return mDebugEnabled;
    }

}
