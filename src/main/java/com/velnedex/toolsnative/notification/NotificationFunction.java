package com.velnedex.toolsnative.notification;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.notification.alarm.AlertManager;

/**
 * Parses nine ActionScript arguments: customer id, message, title, ticker, three bitmap strings,
 * app version and an array of dates. It hands them to AlertManager and returns true only if all of
 * them parsed.
 */
public class NotificationFunction extends AbstractNotificationFunction {

	/** 
	 * Called by the ActionScript VM when calling a native function using the ExtensionContext.call method. Used to invoke one of the functions implemented in this class.
	 * 
	 * @param aContext The ActionScript-native interface implementation, provided by Adobe. Use it to access the ActionScript VM.
	 * @param args The function arguments.
	 * */
	@Override
	public FREObject callIntern( FREContext aContext, FREObject[] args ) {

		String customerId = "";
		String message = "n/a";
		String title = "";
		String ticker = "";
		String bm_icon_bg	= "";
		String bm_icon_big = "";
		String bm_icon_small	= "";
		String appVersion	= "";
		double[] posixDates = null;

		boolean wasSuccessful = false;

		// checks that the function parameters are not null or empty
		if( args != null && args.length >= 9 ) {

			// Parses the parameters
			try {

				// A null argument becomes null rather than keeping its default.
				if ( args[0] != null ) {
					customerId = args[0].getAsString(); // customerId	
				} else {
					customerId = null;
				}
				
				if ( args[1] != null ) {
					message = args[1].getAsString(); // message		
				} else {
					message = null;
				}

				if ( args[2] != null ) {
					title = args[2].getAsString();			// title	
				} else {
					title = null;
				}

				if ( args[3] != null ) {
					ticker = args[3].getAsString();		// ticker	
				} else {
					ticker = null;
				}

				if ( args[4] != null ) {
					bm_icon_bg = args[4].getAsString();	// bm_icon_bg	
				} else {
					bm_icon_bg = null;
				}

				if ( args[5] != null ) {
					bm_icon_big = args[5].getAsString();	// bm_icon_big
				} else {
					bm_icon_big = null;
				}

				if ( args[6] != null ) {
					bm_icon_small = args[6].getAsString(); // bm_icon_small
				} else {
					bm_icon_small = null;
				}

				if ( args[7] != null ) {
					appVersion = args[7].getAsString();
				} else {
					appVersion = null;
				}
				
				FREArray rawDates = (FREArray) args[8];
				int numOfElements = 0;
				try {
					// If the length cannot be read, the count stays 0 and posixDates stays null,
					// yet parsing still counts as successful. A null array gives no dates.
					numOfElements = rawDates != null ? (int) rawDates.getLength() : 0;
					posixDates = new double[numOfElements];
				} catch (FREInvalidObjectException e) {
					// no valid dates
				} catch (FREWrongThreadException e) {
					// no valid dates
				}
				
				for ( int i = 0; i < numOfElements; i++ ) {
					FREObject rawDate = rawDates.getObjectAt( i );
					// A null element is stored as 0.0.
					double posixDate = (rawDate != null) ? rawDate.getAsDouble() : 0.0;
					posixDates[i] = posixDate;
				}

				wasSuccessful = true; // all parameters were parsed properly

			} catch ( IllegalStateException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch ( FRETypeMismatchException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch ( FREInvalidObjectException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch (FREWrongThreadException e) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}

		}

		// aContext must be a ToolsContext, or the cast throws ClassCastException.
		ToolsContext tCtxt = (ToolsContext) aContext;
		tCtxt.setAppVersion(appVersion);
		AlertManager.saveNotifInfoForAlarm( tCtxt.getAndroidContext(), customerId, appVersion, message, title, ticker, 
				bm_icon_bg, bm_icon_big, bm_icon_small, posixDates );
		
		FREObject res = null;

		try {
			// Returns null if the boolean cannot be wrapped.
			res = FREObject.newObject( wasSuccessful );
		} catch ( FREWrongThreadException e ) {
			Log.e( TAG, "Unable to convert the boolean " + wasSuccessful + " into a FREObject." );
		}

		return res;
	}

}
