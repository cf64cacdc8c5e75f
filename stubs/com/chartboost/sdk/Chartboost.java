/*
 * Stand-in for the Chartboost SDK (see README): once started, an interstitial is cached at the
 * location asked for and shown as a dialog over the activity; it closes (posted on the main
 * looper) after DISPLAY_MILLIS, or on the back key, telling the delegate. The activity lifecycle
 * and settings handed to it are logged.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Chartboost {
    static final long DISPLAY_MILLIS = 5000;
    private static final String TAG = "Chartboost";
    private static Activity activity;
    private static String appId;
    private static ChartboostDelegate delegate;
    private static AlertDialog shown;

    /**
     * appSignature is ignored here; the SDK uses it with the app id to identify the app to its
     * servers.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        Chartboost.appId = appId;
        Log.i(TAG, "started with app id " + appId);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
        Log.i(TAG, "impressions use activities: " + useActivities);
    }

    public static void setAutoCacheAds(boolean autoCache) {
        Log.i(TAG, "auto cache ads: " + autoCache);
    }

    public static void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public static void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public static void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public static void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    private static void lifecycle(String state, Activity activity) {
        Log.i(TAG, state + " " + activity.getClass().getSimpleName());
    }

    public static void showInterstitial(final String location) {
        if (appId == null) {
            Log.w(TAG, "showInterstitial '" + location + "' before startWithAppId");
            return;
        }
        // The delegate is called with no null check, so setDelegate must run before the first
        // show; in the SDK a delegate is optional.
        if (!delegate.shouldRequestInterstitial(location)) {
            return;
        }
        delegate.didCacheInterstitial(location);
        if (!delegate.shouldDisplayInterstitial(location)) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Chartboost").setMessage("Interstitial " + location).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
        shown = dialog;
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, DISPLAY_MILLIS);
    }

    public static boolean onBackPressed() {
        boolean closing = shown != null && shown.isShowing();
        Log.i(TAG, "back key " + (closing ? "closes the interstitial" : "not handled"));
        if (closing) {
            shown.dismiss();
        }
        return closing;
    }
}
