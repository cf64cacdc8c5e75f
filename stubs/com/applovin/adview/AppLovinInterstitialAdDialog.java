/*
 * Stand-in for the AppLovin SDK (see README): an ad is ready once the SDK is started; show puts it
 * up as a dialog over the activity and hides it (posted on the main looper) after DISPLAY_MILLIS,
 * telling the display listener both times.
 */
package com.applovin.adview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    static final long DISPLAY_MILLIS = 5000;
    private final AppLovinSdk sdk;
    private final Activity activity;
    private AppLovinAdDisplayListener listener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public boolean isAdReadyToDisplay() {
        return sdk != null;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    public void show() {
        final AppLovinAd ad = new AppLovinAd() {
        };
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("AppLovin").setMessage("Interstitial ad").create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.adHidden(ad);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.adDisplayed(ad);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, DISPLAY_MILLIS);
    }
}
