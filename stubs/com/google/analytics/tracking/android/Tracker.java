/* Stand-in for Google Analytics v3 (see README): logs and keeps each hit it is given. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (params == null) {
            Log.w("GAV3", "Tracker " + trackingId + ": no hit to send");
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
        Log.i("GAV3", "hit " + hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
