/*
 * Extension context that maps ActionScript function names to native handlers and forwards activity
 * lifecycle changes to Chartboost while Chartboost is the selected advertiser. The constructor
 * registers the context as a listener with the AIR activity wrapper, and dispose removes it again.
 * The public advertiser and appLovinApi fields are state shared with the function classes. The
 * AppLovin start function writes both, the AppLovin show function reads appLovinApi, and the back
 * button handler reads advertiser.
 */
package com.velnedex.android.advertisers;

import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREFunction;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.velnedex.android.advertisers.applovin.IntialiseAppLovinFunction;
import com.velnedex.android.advertisers.applovin.ShowInterstitialAppLovinFunction;
import com.velnedex.android.advertisers.chartboost.IntialiseChartboostFunction;
import com.velnedex.android.advertisers.chartboost.ShowInterstitialChartboostFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;

import java.util.HashMap;
import java.util.Map;

public class AdvertisersContext extends AbstractContext implements StateChangeCallback{

    public enum AdvertiserType {
        APP_LOVIN, CHARTBOOST
    };

    private static final String TAG = AdvertisersContext.class.getSimpleName();

    /**
     * Null until set from outside this class; the AppLovin start function sets it to APP_LOVIN on
     * success. Lifecycle forwarding and the back button handler act only when it equals
     * CHARTBOOST.
     */
    public AdvertiserType advertiser = null;
    /**
     * A non-null value makes the AppLovin start function report an existing instance instead of
     * fetching one again, and while it is null the show function returns an API-not-initialized
     * code.
     */
    public AppLovinSdk appLovinApi = null;
    private AndroidActivityWrapper _activityWrapper = null;

    public AdvertisersContext(String extensionIdentifier) {
        super(extensionIdentifier);

        // register for callbacks of activity life-cycle
        this._activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

        // From here on onActivityStateChanged is called on every lifecycle change of the activity,
        // until dispose unregisters this listener.
        this._activityWrapper.addActivityStateChangeListner(this);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // do nothing
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState) {
        Log.i(TAG, "onActivityStateChanged: " + activityState);
        // With APP_LOVIN or null selected, the log line is the only effect of a state change.
        if (this.advertiser == AdvertiserType.CHARTBOOST) {
            switch (activityState) {
                case STARTED:
                    Chartboost.onStart(this.getActivity());
                    break;
                case RESUMED:
                    Chartboost.onResume(this.getActivity());
                    break;
                case PAUSED:
                    Chartboost.onPause(this.getActivity());
                    break;
                case STOPPED:
                    Chartboost.onStop(this.getActivity());
                    break;
                case DESTROYED:
                    Chartboost.onDestroy(this.getActivity());
                    break;
                // States without a matching case are ignored.
                default:
                    // Do nothing
                    break;
            }
        }
    }

    @Override
    public void notifyActionDone() {
        // do nothing
    }

    @Override
    public void dispose() {
        Log.d(this.getTAG(), "dispose");

        // Guards against a wrapper that was never obtained, so dispose does not throw.
        if(this._activityWrapper != null) {
            this._activityWrapper.removeActivityStateChangeListner(this);
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Log.d(this.getTAG(), "getFunctions");

        // A new map with new function instances is built on each call; the keys are the names the
        // ActionScript side calls by.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        // App Lovin
        functionMap.put("applovin.start", new IntialiseAppLovinFunction());
        functionMap.put("applovin.show.interstitial", new ShowInterstitialAppLovinFunction());

        // Chart Boost
        functionMap.put("chartboost.start", new IntialiseChartboostFunction());
        functionMap.put("chartboost.show.interstitial", new ShowInterstitialChartboostFunction());

        // others
        functionMap.put("back.button", new BackButtonFunction());

        return functionMap;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
