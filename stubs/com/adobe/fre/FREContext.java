/*
 * Stand-in for the AIR runtime's com.adobe.fre API (see README): a native extension context. Status
 * events go to the host, which keeps them in EVENTS ("code | level") and prints them.
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    /** Every status event dispatched to ActionScript, in order, as "code | level". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public int getResourceId(String resourceString) {
        int dot = resourceString.indexOf('.');
        Activity activity = getActivity();
        return activity.getResources().getIdentifier(resourceString.substring(dot + 1),
                resourceString.substring(0, dot), activity.getPackageName());
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (code == null || level == null) {
            throw new IllegalArgumentException("code and level must not be null");
        }
        EVENTS.add(code + " | " + level);
    }
}
