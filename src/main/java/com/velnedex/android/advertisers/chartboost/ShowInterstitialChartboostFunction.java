/*
 * Asks the Chartboost SDK to show an interstitial at the "Default" location and returns a status
 * string to ActionScript. The call method delegates to showInterstitial and wraps the resulting
 * constant into an FREObject.
 */
package com.velnedex.android.advertisers.chartboost;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.chartboost.sdk.Chartboost;
import com.velnedex.android.advertisers.AdvertisersContext;
import com.velnedex.android.advertisers.AdvertisersExtension;

public class ShowInterstitialChartboostFunction implements FREFunction {

    private final static String TAG = ShowInterstitialChartboostFunction.class.getSimpleName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        AdvertisersContext advertisersContext = (AdvertisersContext) context;

        // - Initialise result to null
        FREObject result = null;
        // - Show intestitial
        String res = showInterstitial(advertisersContext);
        Log.d(TAG, "Returning <" + res + ">");

        try {
            result = FREObject.newObject(res);
        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Unable to convert the result <" + res + "> into a FRE object", e);
        }

        // Null when the string could not be converted, so callers must handle a null return.
        return result;
    }

    /**
     * This method shows a Chartboost Intestitial
     */
    private String showInterstitial(AdvertisersContext advertisersContext) {

        AdvertisersExtension.logDebug(TAG, "Show Interstitial Chartboost");

        // - Set Chartboost with default result
        String result = "com.velnedex.android.advertisers.RESULT_ERROR";

        // Success only means the show request returned without throwing; any exception leaves the
        // error constant. A later close comes back through the delegate registered at
        // initialisation.
        try {
            Chartboost.showInterstitial("Default");

            result = "com.velnedex.android.advertisers.RESULT_SUCCESS";
        } catch (Exception e) {

        }

        return result;
    }
}
