/*
 * Handles the AppLovin interstitial call. It checks that the start call stored an SDK instance,
 * creates an interstitial dialog for the current activity, and shows it only when an ad is ready.
 * The result code is returned at once. The close of the ad is reported later as an
 * INTERSTITIAL_CLOSED status event on the context. Calling this before a successful start yields
 * the API-not-initialized code without touching the SDK.
 */
package com.velnedex.android.advertisers.applovin;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.velnedex.android.advertisers.AdvertisersContext;
import com.velnedex.android.advertisers.AdvertisersExtension;

public class ShowInterstitialAppLovinFunction implements FREFunction {

    private static final String TAG = ShowInterstitialAppLovinFunction.class.getSimpleName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        final AdvertisersContext advertisersContext = (AdvertisersContext) context;

        FREObject returnObject = null;
        // Returns as soon as the show is requested; success here does not mean the ad has been
        // viewed or closed.
        final String result = showInterstitial(advertisersContext);
        Log.d(TAG, "Returning <" + result + ">");
        try {
            returnObject = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Unable to convert the result <" + result + "> into a FRE object", e);
        }

        return returnObject;
    }

    private String showInterstitial(final AdvertisersContext advertisersContext) {
        final AppLovinSdk appLovinSdk = advertisersContext.appLovinApi;

        String res;

        // Null means the start call has not run or failed.
        if (appLovinSdk == null) {
            res = notifyApiNotInitialized();

        } else {
            AdvertisersExtension.logDebug(TAG, "Show Interstitial AppLovin API");

            // A new dialog is created on every call, so each shown ad gets its own listener below.
            AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(appLovinSdk, advertisersContext.getActivity());

            // When no ad is ready, nothing is shown and no listener is attached, so no close event
            // will follow.
            if (interstitialAdDialog.isAdReadyToDisplay()) {
                interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    // dispatches the close event only once
                    private Boolean _hidden = false;
                    
                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {

                        if (!_hidden) {
                            _hidden = true;
                            AdvertisersExtension.logDebug(TAG, "Add Hidden");
                            // Passes an empty string with INTERSTITIAL_CLOSED as the second
                            // argument.
                            advertisersContext.dispatchStatusEvent("", AdvertisersExtension.INTERSTITIAL_CLOSED);
                        }
                    }

                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        AdvertisersExtension.logDebug(TAG, "Add Displayed");
                    }
                });

                // The listener is attached before showing so that the hidden callback for this ad
                // is not missed.
                interstitialAdDialog.show();

                res = AdvertisersExtension.RESULT_SUCCESS;
            } else {
                res = AdvertisersExtension.RESULT_ERROR_AD_NOT_READY_FOR_DISPLAY;
            }
        }

        return res;
    }

    /**
     * Logs a hint to call start first and returns the matching error code.
     */
    private String notifyApiNotInitialized() {
        String result = AdvertisersExtension.RESULT_ERROR_API_NOT_INITIALIZED;
        AdvertisersExtension.logDebug(TAG, "Error API is not initialized yet, call the start method !");

        return result;
    }
}
