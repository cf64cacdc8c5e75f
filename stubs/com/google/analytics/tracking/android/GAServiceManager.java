/* Stand-in for Google Analytics v3 (see README): hits are kept by the Tracker, so there is nothing to dispatch. */
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }
}
