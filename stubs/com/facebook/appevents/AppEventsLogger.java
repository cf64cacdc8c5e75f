/* Stand-in for the Facebook SDK 4 (see README): app activation is logged; nothing leaves the device. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "app " + applicationId + " activated in " + context.getPackageName());
    }
}
