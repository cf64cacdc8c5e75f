/*
 * Handles the AppLovin start call by obtaining the SDK instance once per context and storing it
 * there. It marks AppLovin as the selected advertiser and returns one of the extension's
 * result-code strings to ActionScript.
 */
package com.velnedex.android.advertisers.applovin;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.applovin.sdk.AppLovinSdk;
import com.velnedex.android.advertisers.AdvertisersContext;
import com.velnedex.android.advertisers.AdvertisersExtension;

public class IntialiseAppLovinFunction implements FREFunction {

    private static final String TAG = IntialiseAppLovinFunction.class.getSimpleName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // get the ad_context
        final AdvertisersContext adContext = (AdvertisersContext) context;

        FREObject result = null;

        // Only the code string is returned. The SDK instance and advertiser choice are kept in the
        // context for later calls.
        String res = startAppLovinAction(adContext);

        try {
            Log.d(TAG, "Returning <" + res + ">");
            // If this conversion throws, the error is logged and null is returned instead of a
            // code.
            result = FREObject.newObject(res);
        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Unable to convert the result <" + res + "> into a FRE object", e);
        }

        return result;
    }

    private String startAppLovinAction(final AdvertisersContext advertiserContext) {

        String res;

        // Repeated calls leave the stored instance and the advertiser field untouched and only
        // report that it already exists.
        if (advertiserContext.appLovinApi != null) {
            Log.d(TAG, "Already instantiated");
            res = AdvertisersExtension.RESULT_SUCCESS_ALREADY_INSTANTIATED;
        }
        else {

            AdvertisersExtension.logDebug(TAG, "Instantiating AppLovin API");

            // Uses the activity's application context rather than the activity itself to obtain
            // the SDK instance.
            advertiserContext.appLovinApi = AppLovinSdk.getInstance(advertiserContext.getActivity().getApplicationContext() );

            if (advertiserContext.appLovinApi != null) {
                AdvertisersExtension.logDebug(TAG, "Instantiated AppLovin API Successfully");
                res = AdvertisersExtension.RESULT_SUCCESS;

                // Set only on success. Replacing a CHARTBOOST choice here stops lifecycle
                // forwarding and back-press handling for Chartboost.
                advertiserContext.advertiser = AdvertisersContext.AdvertiserType.APP_LOVIN;
            }
            else {
                AdvertisersExtension.logDebug(TAG, "Instantiated AppLovin API Failed");
                // On failure appLovinApi remains null, so a later call will try to obtain the
                // instance again.
                res = AdvertisersExtension.RESULT_ERROR_UNABLE_TO_INSTANTIATE;
            }
        }

        return res;
    }
}
