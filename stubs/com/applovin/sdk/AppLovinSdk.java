/* Stand-in for the AppLovin SDK (see README): started once per application; no ad is fetched. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AppLovinSdk(context);
            Log.i("AppLovinSdk", "started for " + context.getPackageName());
        }
        return instance;
    }
}
