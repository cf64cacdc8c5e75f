/*
 * Formats analytics tracking events into a single status-event code and hands them to a static
 * dispatcher. The level, session or plain, is chosen by which public method is called.
 * setDispatcher must be called first; events sent before it are logged and dropped.
 */
package com.velnedex.android.common.tools.fwk;

import android.util.Log;

public class TrackingEvent {

	/**
	 * Static and shared by all callers; each setDispatcher call replaces it.
	 */
	private static IDispatchStatusEventEnabled mDispatcher;
	private static String TAG = TrackingEvent.class.getName();

	public static void setDispatcher(IDispatchStatusEventEnabled dispatcher) {
		mDispatcher = dispatcher;
	}

	public static void trackSessionEvent(String                      categeory, 
	                                     String                      action, 
                                         String[]                    labels) {
		dispatchTrackingEvent(AbstractExtension.LEVEL_TRACK_SESSION_EVENT, 
		                      categeory, 
		                      action, 
		                      labels);
	}
	
	public static void trackEvent(String    categeory,
	                              String    action,
	                              String [] labels) {
        dispatchTrackingEvent(AbstractExtension.LEVEL_TRACK_EVENT, 
                              categeory, 
                              action, 
                              labels);
    }
	
	private static void dispatchTrackingEvent(String   statusEventLevel,
                                           	  String   categeory,
                                              String   action,
                                              String[] labels) {
		// Nothing is queued, so an event that arrives while the dispatcher is null is lost.
		if(mDispatcher == null) {
			Log.e(TAG, "Trying to send tracking event before dispatcher has been set up via setDispatcher");
		}
		else {
    		StringBuilder stringBuilder = new StringBuilder();

    		// Fields are joined with "||". Category "game", action "start" and labels
    		// {"lvl1","hard"} give "game||start||lvl1||hard". Null labels give "game||start", and
    		// a null label appears as "null".
    		stringBuilder.append(categeory);
    		stringBuilder.append("||");
    		stringBuilder.append(action);
    		if(labels != null) {
    			for(String label : labels) {
    				stringBuilder.append("||").append(label);
    			}
    		}
    		// The joined string is sent as the event code, with the session or plain tracking
    		// constant as the level.
    		mDispatcher.dispatchStatusEvent(stringBuilder.toString(), statusEventLevel);
		}
	}
}
