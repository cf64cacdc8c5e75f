/*
 * Stand-in for the HockeyApp SDK (see README): logs the app id that crash reporting is
 * registered with; no report leaves the device.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
    public static void register(Context context, String appIdentifier) {
        Log.i("HockeyApp", "CrashManager registered for " + appIdentifier + " in " + context.getPackageName());
    }
}
