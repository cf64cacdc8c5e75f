/*
 * Base FREContext for the extensions. It holds the extension identifier, sends status events to
 * native listeners and to ActionScript, reads manifest metadata with optional surrounding quotes
 * removed, and owns the single progress dialog that the "dialog.progress" function drives. Native
 * listeners see each event first. The ActionScript dispatch follows unless unit testing is on or
 * the level is internal. The Android Context it hands out is the one set explicitly, or failing
 * that, the activity's base context.
 */
package com.velnedex.android.common.tools.fwk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.velnedex.android.common.tools.ane.ShowIndeterminateProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * Base implementation of an Android Native Extension Context.
 * </p>
 * 
 */
public abstract class AbstractContext extends FREContext implements INativeContext {
    /**
     * Native-side listeners, kept free of duplicates by addStatusEventListnener and notified in
     * the order they were added.
     */
    private List<IStatusEventListener> listeners = new ArrayList<IStatusEventListener>(2);
    private Context context = null;
    private boolean unitTestingFlag = false;
    private CountDownLatch cdl = null;
    private String extensionId = null;
    /**
     * Only one dialog is referenced at a time. A show replaces it, and a hide dismisses it but
     * keeps the reference.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Builds a new context with the provided identifier.
     */
    public AbstractContext(String extensionIdentifier) {
        this.extensionId = extensionIdentifier;
    }

    public String getExtensionIdentifier() {
        return extensionId;
    }

    /**
     * Provides context tag usefull for debugging an logging
     * 
     * @return a tag
     */
    public abstract String getTAG();

    /**
     * This method dispatches the provided event with its parameters to AS3 side.
     */
    @Override
    public void dispatchStatusEvent(String code, String level) {
        if (listeners != null && listeners.size() > 0) {
            for (IStatusEventListener l : listeners) {
                l.onEvent(code, level);
            }
        }
        // Events at the internal level, and all events while unit testing is on, reach only the
        // listeners above.
        if (!isUnitTesting() && !AbstractExtension.LEVEL_INTERNAL.equals(level)) {
            AbstractExtension.logVerbose(getTAG(), "event_level=" + level + ", event_code=" + code);
            try {
                dispatchStatusEventAsync(code, level);
            } catch (IllegalArgumentException e) {
                Log.w(AbstractContext.class.getName(), "Unable to dispatch event to AS code." + "[code: " + code
                        + ", level: " + level + "]"
                        + " [error: " + e.toString() + "]");
            } catch (IllegalStateException e) {
                Log.w(AbstractContext.class.getName(), "Unable to dispatch event to AS code." + "[code: " + code
                        + ", level: " + level + "]"
                        + " [error: " + e.toString() + "]");
            }
        }
    }

    /**
     * Add listener for event coming from native android part (not AS3 layer)
     */
    public void addStatusEventListnener(IStatusEventListener listener) {
        if (listener != null) {
            // contains uses equals, so a listener equal to one already registered is ignored.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void setAndroidContext(Context context) {
        this.context = context;
    }

    public Context getAndroidContext() throws IllegalStateException {
        // An explicitly set context wins. Otherwise the activity's base context is used, and the
        // result is null when neither exists.
        return this.context != null ? this.context : (super.getActivity() != null ? super.getActivity()
                .getBaseContext() : null);
    }

    @Override
    public boolean isUnitTesting() {
        return unitTestingFlag;
    }

    @Override
    public void setUnitTestingFlag(boolean flag) {
        unitTestingFlag = flag;
    }

    @Override
    public void setTestCounDownLatch(CountDownLatch cdl) {
        this.cdl = cdl;
    }

    @Override
    public void dispose() {
        AbstractExtension.logDebug(getTAG(), "dispose");
    }

    /**
     * @param context
     * @param metadataName
     *            Name of the metadata to retrieve (NULL if not present or not fetch)
     * @return the metadata
     */
    protected static String getMetadata(final Context context, final String metadataName) {
        try {
            ApplicationInfo app = null;
            PackageManager pm = context.getPackageManager();
            app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = app.metaData;
            if (bundle != null) {
                String string = bundle.getString(metadataName);
                // Strips one pair of matching surrounding quotes. A value stored as "\"abc\"" or
                // "'abc'" comes back as abc, while "\"abc'" is returned unchanged.
                if (string != null && (string.startsWith("\"") && string.endsWith("\"")
                        || string.startsWith("'") && string.endsWith("'"))) {
                    string = string.substring(1, string.length() - 1);
                }
                return string;
            }
        } catch (NameNotFoundException e) {
            // Any lookup failure, or an application with no metaData bundle, ends in null.
            Log.e("getMetadata", "Unable to find this metadata " + metadataName, e);
        } catch (Exception e) {
            Log.e("getMetadata", "Unknown exception ", e);
        }

        return null;
    }

    public void performProgressDialogAction(String action, String title, String message) {
        if (AbstractExtension.PROGRESS_DIALOG_ACTION_SHOW.equals(action)) {
            // Each show replaces the dialog with a new one, whose window features can still be
            // requested before it shows.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            if (title != null && title.length() > 0) {
                progressDialog.setTitle(title);
            } else {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setMessage(message);

            progressDialog.show();
        } else if (AbstractExtension.PROGRESS_DIALOG_ACTION_HIDE.equals(action) && (progressDialog != null)) {
            progressDialog.dismiss();
        }
    }

    public void notifyActionDone() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> map = new HashMap<String, FREFunction>();
        // A fresh map is built on each call and exposes only the progress dialog function, under
        // the key "dialog.progress". Subclasses may override this method to add their own
        // functions.
        map.put("dialog.progress", new ShowIndeterminateProgressDialog());
        return map;
    }
}
