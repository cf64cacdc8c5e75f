/*
 * Starts the Chartboost SDK for the AIR app's activity when ActionScript calls it, and returns a
 * single result string. The call method checks that exactly three arguments arrived, reads them as
 * strings and hands them to initialiseChartboostApi. That method runs the SDK set-up and records
 * Chartboost as the context's active advertiser. Every outcome, success or an error message, is
 * wrapped into one FREObject string for the caller. The delegate mostly logs, and only an
 * interstitial close is passed on to ActionScript as a status event.
 */
package com.velnedex.android.advertisers.chartboost;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.velnedex.android.advertisers.AdvertisersContext;
import com.velnedex.android.advertisers.AdvertisersExtension;

public class IntialiseChartboostFunction implements FREFunction {

    private final static String TAG = IntialiseChartboostFunction.class.getSimpleName();

    /**
     * Receives the SDK callbacks once setDelegate has registered it. Both should* methods return
     * true, so every interstitial is both requested and displayed.
     */
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

        /*
         * Pass false to prevent showing this interstitial
		 */
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED - " + error.name());
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
            // Sends an empty code with the closed notice in the level field. It goes through the
            // extension's static context rather than the context handed to call.
            AdvertisersExtension.getContext().dispatchStatusEvent("", "com.velnedex.android.advertisers.InterstitialClosed");
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            // A null uri is printed as the text null.
            Log.i(TAG,
                    "FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name());
        }
    };

    /**
     * This method is called when a application/swf tries to call the init method.<br/>
     * This method expects exactly 3 string arguments:<br/>
     * - Chartboost Application Id (string)<br/>
     * - Chartboost Signature (string)<br/>
     * - a third option (string, currently unused)<br/>
     * If the number of arguments differs, this method returns an error to application/swf
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        // This cast only succeeds if the extension passes an AdvertisersContext; any other
        // FREContext throws ClassCastException before an argument is read.
        AdvertisersContext advertisersContext = (AdvertisersContext) context;
        String res = null;

        // A null array or any count other than three skips initialisation entirely, so two
        // arguments yield the 'Incorrect number' message instead of an exception.
        if ((args != null) && (args.length == 3)) {
            try {
                // - Retrieve chartboost application id
                String chartboostApplicationId = args[0].getAsString();
                // - Retrieve chartboost signature
                String chartboostSignature = args[1].getAsString();
                // - Retrieve third argument
                String chartBoostOnlyVideo = args[2].getAsString();

                // - Initialise chartboost api
                res = initialiseChartboostApi(advertisersContext, chartboostApplicationId,
                        chartboostSignature, chartBoostOnlyVideo);

            } catch (IllegalStateException e) {
                // An IllegalStateException thrown while reading the arguments or during SDK
                // start-up in initialiseChartboostApi also lands here. Either way the caller only
                // sees the argument message, so it cannot tell the two failures apart.
                Log.e(TAG, "Unable to retrieve action script arguments", e);
                res = "Unable to retrieve action script arguments";
            } catch (FRETypeMismatchException | FREWrongThreadException | FREInvalidObjectException e) {
                Log.e(TAG, "Unable to retrieve action script arguments", e);
                res = "Unable to retrieve action script arguments";
                e.printStackTrace();
            }
        } else {
            res = "Incorrect number of arguments supplied";
        }

        // Stays null if newObject throws, so the caller then receives null rather than a string.
        FREObject result = null;

        try {
            Log.d(TAG, "Returning <" + res + ">");
            result = FREObject.newObject(res);

        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Unable to convert the result <" + res + "> into a FRE object", e);
        }

        return result;
    }

    /**
     * Applies the SDK set-up calls in the shown order against the context's activity, enables
     * auto-caching and returns the success constant. It has no error result of its own, so any
     * exception the SDK throws propagates to call.
     */
    private String initialiseChartboostApi(AdvertisersContext advertisersContext, String applicationId, String signatureId, String onlyVideo) {

        AdvertisersExtension.logDebug(TAG, "Instantiating Chartboost API");

        // Configure Chartboost
        Chartboost.startWithAppId(advertisersContext.getActivity(), applicationId, signatureId);

        Chartboost.setDelegate(chartBoostDelegate);

        // Enable 'Activity impressions'.
        Chartboost.setImpressionsUseActivities(true);

        // Forwards the create and start lifecycle events for the activity directly, as part of
        // this init call.
        Chartboost.onCreate(advertisersContext.getActivity());
        Chartboost.onStart(advertisersContext.getActivity());

        // Set autocaching
        Chartboost.setAutoCacheAds(true);

        // Reached only after every SDK call above returned without throwing, so the advertiser is
        // never marked when start-up fails.
        advertisersContext.advertiser = AdvertisersContext.AdvertiserType.CHARTBOOST;

        AdvertisersExtension.logDebug(TAG, "Instantiated Chartboost API Successfully");

        return "com.velnedex.android.advertisers.RESULT_SUCCESS";
    }
}
