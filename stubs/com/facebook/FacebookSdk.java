/* Stand-in for the Facebook SDK 4 (see README): keeps the application context and the app id. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName());
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
        Log.i("FacebookSdk", "application id " + id);
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
