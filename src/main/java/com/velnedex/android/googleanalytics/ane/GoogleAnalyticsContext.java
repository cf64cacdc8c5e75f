package com.velnedex.android.googleanalytics.ane;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREFunction;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.googleanalytics.fwk.GAFields;
import com.velnedex.android.googleanalytics.fwk.NPEFunction;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Google analytics extension context.
 * 
 * 
 */
public class GoogleAnalyticsContext extends AbstractContext {

	private static final String TAG=GoogleAnalyticsContext.class.getSimpleName();
	
	/**
	 * Google analytic tracker object, null until
	 * <code>initTracker</code> is called.
	 */
	private Tracker tracker=null;
	
	/**
	 * String that represent the tracker id, set by <code>initTracker</code> or by the
	 * metadata from the manifest.
	 */
	private String trackingId=null;
	
	
	/**
	 * Unhandled exception reporter, used by the extension.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler=null;

	public GoogleAnalyticsContext(String extensionId) {
		super(extensionId);
	}

	/**
	 * Extension context functions definition.
	 * <line><code>analytics.google.start ->
	 * <code>com.velnedex.android.googleanalytics.ane.GAStartTrackerFunction</code>
	 * </line>
	 * <line><code>analytics.google.stop ->
	 * <code>com.velnedex.android.googleanalytics.ane.GAStopTrackerFunction</code>
	 * </line> <line><code>analytics.google.send.event ->
	 * <code>com.velnedex.android.googleanalytics.ane.GASendEventTrackerFunction</code>
	 * </line> <line><code>analytics.google.uncaught_exception.npe ->
	 * <code>com.velnedex.android.googleanalytics.fwk.NPEFunction</code>
	 * </line>
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getFunctions");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		functions.put("analytics.google.start",
				new GAStartTrackerFunction());
		functions.put("analytics.google.stop",
				new GAStopTrackerFunction());
		functions.put("analytics.google.send.event",
				new GASendEventTrackerFunction());		
		functions.put("analytics.google.uncaught_exception.npe",
				new NPEFunction());

		return functions;
	}

	/**
	 * Method to retrieve the tracking id, read from the manifest metadata when not set.
	 * @return the tracking id
	 */
	private String getTrackerId() {
		// Only a null id triggers the manifest lookup. An id that is already set, including one
		// passed to initTracker, is kept until stopTracker clears it.
		if(trackingId == null) {
			// if the tracker id is not set we retrieve it from metadata set in the manifest
			trackingId=getMetadataTrackerId(getActivity());
		}
		return trackingId;
	}
	
	/** 
	 * Set up the tracker, install the uncaught exception reporter and send
	 * the session opening event.
	 * 
	 * @param trackingId Tracking id to use, if null the manifest metadata is used.
	 */
	public void initTracker(String trackingId) {
		// This overwrites any previous id, so a null argument falls back to the manifest. If a
		// tracker already exists, checkTracker keeps it, so a different id has no effect until
		// stopTracker has run.
		this.trackingId=trackingId;
		if (checkTracker("initTracker")) {
			
			// The reporter is built once per context. It keeps the first tracker and whichever
			// handler was the default at that moment.
			if(uncaughtExceptionHandler == null) {
		        uncaughtExceptionHandler = new ExceptionReporter(
		        			tracker,                                   // Currently used Tracker.
			                GAServiceManager.getInstance(),            // GoogleAnalyticsServices.
			                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
			                getActivity());    
			}

	        if(uncaughtExceptionHandler != null) {
		        // Make the reporter the new default uncaught exception handler.
		        // This replaces the process-wide default handler for every thread. The previous
		        // default was handed to the reporter above.
		        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	        } else {
	        	Log.w(TAG, "Unable to set the uncaught exception handler for this tracking id : " + getTrackerId());
	        }
	        
	        String resolution="screenRes_X*Y";
        // SESSION_OPENING needs exactly two values, the resolution and the installer name. Any
        // other count yields a null map.
        tracker.send(GAFields.SESSION_OPENING.getGAParametersMap(resolution, ToolsBox.getInstallerName(getActivity())));
		} else {
			Log.w(TAG, "Unable to retrieve a tracker for this tracking id : " + getTrackerId());			
		}
	}
	
	
    /**
	 * This function must be used when the application is about to stop.
	 * <p>
	 * <i>In any case the tracker become unavailable.</i>
	 * </p>
	 */
	public void stopTracker() {
		// Without a tracker nothing is sent and the id is kept. Clearing both fields makes the
		// next checkTracker fetch a new tracker and read the id again.
		if (tracker != null) {
			tracker.send(GAFields.SESSION_CLOSING.getGAParametersMap((String[]) null));
	        trackingId = null;
	        tracker = null;
		}
	}

    public void send() {
    }
    
    
	/**
	 * Get a tracker for this context.
	 * @param actionName
	 * @return true if a tracker is available
	 */
	private boolean checkTracker(String actionName) {
		// The tracker is fetched lazily. Once set, it is reused until stopTracker clears it, even
		// if trackingId has changed.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(getAndroidContext()).getTracker(getTrackerId());
		}
		boolean ok = (tracker != null);
		if (!ok) {
			Log.w(TAG, "Unable to retrieve a tracker to perform '" + actionName
					+ "' for this tracking id : " + getTrackerId());
		}
		return ok;
	}
	
	/**
	 * Send a timing event.
	 * @param category
	 * @param timingIntervalMs
	 * @param name
	 * @param optionalLabel
	 */
	public void sendTimerEvent(String category, String timingIntervalMs, String name, String optionalLabel) {
		// The log line is built even when no tracker is available. For example, ("ui", "120",
		// "load", null) logs "TimerEvent:[ui, load = 120 ms]".
		StringBuilder sb=new StringBuilder("TimerEvent:[");
		sb.append(category);
		sb.append(", ");
		sb.append(name);
		if(optionalLabel != null) {
			sb.append(", ");
			sb.append(optionalLabel);
		}
		sb.append(" = ").append(timingIntervalMs).append(" ms]");
		Log.v(TAG, sb.toString());
	
		if (checkTracker("sendTimerEvent")) {
			// The order is category, interval, name, label, matching TIMER_EVENT. A non-numeric
			// interval becomes a null time.
			tracker.send(GAFields.TIMER_EVENT.getGAParametersMap(category, timingIntervalMs, name, optionalLabel));
		}
	}

	
	/**
	 * Send the event named by the first entry, with the remaining entries as parameters.
	 * @param tabData
	 */
	public void sendThroughTracker(String[] tabData) {
		// At least a name plus one value is required. For example, {"SCREEN_VIEW", "Lobby"} sends
		// an app view with "&cd" set to "Lobby".
		if(tabData!=null && tabData.length>1){
			GAFields gaf = GAFields.getFieldsByName(tabData[0]);
			// Short-circuit evaluation means an UNKNOWN name never fetches a tracker.
			if(GAFields.UNKNOWN.equals(gaf) || !checkTracker(gaf.actionScriptValue)) {
				Log.w(TAG, "Unknown GAFields name or tracker not initalized");
			}else{
				// This drops the name entry, so {"TIMER_EVENT", "ui", "120", "load", "x"} becomes
				// {"ui", "120", "load", "x"}.
				String []data = new String[tabData.length-1];
				System.arraycopy(tabData, 1, data, 0, tabData.length-1);
				Map<String, String> hit = gaf.getGAParametersMap(data);
				if (hit != null) {
					tracker.send(hit);
				} else {
					Log.e(TAG, "Unable to send event to tracker, too few values for " + tabData[0]);
				}
			}
		}else if(tabData==null || tabData.length<=1){
			Log.e(TAG, "Unable to send event to tracker the number of paramters must be at least 2");
		}
	}
	
	
	/**
	 * Return the metadata value for this application set in the manifest with the
	 * key : <code>com.velnedex.android.googleanalytics.ane.METADATA_TRACKER_ID</code>.
	 * @return String containing the tracker id
	 */
	private static String getMetadataTrackerId(Context context) {
		return getMetadata(context, "com.velnedex.android.googleanalytics.ane.METADATA_TRACKER_ID");
	}
	
	
	@Override
	public void notifyActionDone(){
		
	}

	@Override
	public String getTAG() {
		return TAG;
	}
	
	
}
