/*
 * Stand-in for the HockeyApp SDK (see README): records the app id that update checks are
 * registered with, until unregister; no update is looked for.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public class UpdateManager {
    private static String appIdentifier;

    public static void register(Activity activity, String appIdentifier) {
        UpdateManager.appIdentifier = appIdentifier;
        Log.i("HockeyApp", "UpdateManager registered for " + appIdentifier + " in " + activity.getClass().getSimpleName());
    }

    public static void unregister() {
        Log.i("HockeyApp", "UpdateManager unregistered" + (appIdentifier != null ? " from " + appIdentifier : ""));
        appIdentifier = null;
    }
}
