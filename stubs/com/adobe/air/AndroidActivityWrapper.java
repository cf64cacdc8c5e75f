/*
 * Stand-in for the AIR runtime's com.adobe.air API (see README): holds the AIR app's activity and
 * hands its lifecycle and activity results to the registered listeners.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();

    private Activity activity;
    private final List<StateChangeCallback> stateListeners = new ArrayList<StateChangeCallback>();
    private final List<ActivityResultCallback> resultListeners = new ArrayList<ActivityResultCallback>();

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addActivityStateChangeListner(StateChangeCallback callback) {
        if (!stateListeners.contains(callback)) {
            stateListeners.add(callback);
        }
    }

    public void removeActivityStateChangeListner(StateChangeCallback callback) {
        stateListeners.remove(callback);
    }

    public void addActivityResultListener(ActivityResultCallback callback) {
        if (!resultListeners.contains(callback)) {
            resultListeners.add(callback);
        }
    }

    public void removeActivityResultListener(ActivityResultCallback callback) {
        resultListeners.remove(callback);
    }

    public void onStateChanged(ActivityState state) {
        for (StateChangeCallback callback : new ArrayList<StateChangeCallback>(stateListeners)) {
            callback.onActivityStateChanged(state);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        for (StateChangeCallback callback : new ArrayList<StateChangeCallback>(stateListeners)) {
            callback.onConfigurationChanged(config);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(resultListeners)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
