/*
 * Handles the back button call from ActionScript by letting Chartboost consume the back press when
 * it is the selected advertiser, and returns the boolean outcome.
 */
package com.velnedex.android.advertisers;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.chartboost.sdk.Chartboost;

public class BackButtonFunction implements FREFunction {

    private static final String TAG = BackButtonFunction.class.getSimpleName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // get the ad_context
        final AdvertisersContext adContext = (AdvertisersContext) context;

        boolean result = false;

        // For APP_LOVIN or no advertiser the result stays false, telling the caller the press was
        // not consumed.
        if (adContext.advertiser == AdvertisersContext.AdvertiserType.CHARTBOOST) {
            result = Chartboost.onBackPressed();
        }

        // Stays null and is returned as such if the conversion fails with a wrong-thread error.
        FREObject returnObject = null;
        Log.d(TAG, "Returning <" + result + ">");
        try {
            returnObject = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Unable to convert the result <" + result + "> into a FRE object", e);
        }

        return returnObject;
    }
}
