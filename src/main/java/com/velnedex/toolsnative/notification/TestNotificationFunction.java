/*
 * Native function that shows a sample notification from bundled drawables so the notification path
 * can be tried without a cloud message. It reads optional message, title, ticker and id arguments,
 * decodes three fixed image resources, builds the shared resource map for a fixed customer id and
 * calls createNotification with fixed colors, default sizes and a sample callback.
 */
package com.velnedex.toolsnative.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.toolsnative.ToolsExtension;

import java.util.concurrent.ConcurrentHashMap;

public class TestNotificationFunction extends AbstractNotificationFunction {
 
	/**
	 * Sample payload in the cloud-message shape: a notification type with image URLs, ticker,
	 * title, message, id, text sizes and colors written without '#', matching what
	 * createNotification accepts.
	 */
	public static String TEST_CM_JSON = "{\"type\":\"notification\",\"content\":{\"icon_big_url\":\"http://127.0.0.1:8080/notif_icon.png\",\"icon_small_url\":\"http://127.0.0.1:8080/ticker_icon.png\",\"background_url\":\"http://127.0.0.1:8080/notif_bg.png\",\"ticker\":\"This notification is shown for the 1st time\",\"title\":\"New slots has been released\",\"message\":\"Come and play to the new slots\",\"id\":123456,\"title_text_size\":14,\"message_text_size\":12,\"title_color\":\"FF0000\",\"message_color\":\"FF00FF\"}}";
	
	@Override
	public FREObject callIntern( FREContext aContext, FREObject[] args ) {

		String message = "n/a";
		String title = "";
		String ticker = "";
		int id = 1;

		// checks that the function parameters are not null or empty
		if( args != null && args.length > 0 ) {

			// Parses the parameters
			try {

				if ( args[0] != null ) {
					message = args[0].getAsString();	
				} else {
					message = null;
				}

				// Every argument after the first is optional; a missing or null title or ticker
				// becomes null, and a missing id falls back to 1.
				if ( args.length > 1 && args[1] != null ) {
					title = args[1].getAsString();
				} else {
					title = null;
				}

				if ( args.length > 2 && args[2] != null ) {
					ticker = args[2].getAsString();
				} else {
					ticker = null;
				}

				if ( args.length > 3 && args[3] != null ) {
					id = args[3].getAsInt();	
				} else {
					id = 1;
				}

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

		// The colors are passed without '#', which createNotification prefixes; the method returns
		// null to ActionScript, so the caller gets no success flag.
		createTestNotification(aContext.getActivity().getApplicationContext(), aContext, title, message, ticker, ToolsExtension.NOTIFICATION_NOTIF_TITLE_DEFAULT_SIZE, ToolsExtension.NOTIFICATION_NOTIF_MESSAGE_DEFAULT_SIZE, "FFFFFF", "CCCCCC", id, "drawable.jpj_icon96x96", "drawable.jpj_background", "drawable.jpj_icon96x96");
		
		return null;
	}
	
	private static void createTestNotification(Context appContext, FREContext context, String title, String message, String ticker, int titleTextSize, int messageTextSize, String titleColor, String messageColor, int id, String notif_icon_identifier, String bg_identifier, String ticker_icon_identifier ) {
		String intentHandlerClass = appContext.getPackageName() + ".AppEntry";
		// Resource ids are resolved through the extension context by "drawable.name" strings; the
		// icon and ticker bitmaps come from the same drawable.
		Bitmap notifIcon = BitmapFactory.decodeResource( appContext.getResources(), context.getResourceId(notif_icon_identifier) );
		Bitmap notifBackground = BitmapFactory.decodeResource( appContext.getResources(), context.getResourceId(bg_identifier) );
		Bitmap tickerIcon = BitmapFactory.decodeResource( appContext.getResources(), context.getResourceId(ticker_icon_identifier) );

		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		Log.v( TAG, "Density is " + metrics.density 
				+ " => {" + metrics.xdpi + "," +  metrics.ydpi + "}");
		
		// The map is cached on the first call, so this customer id only takes effect if no earlier
		// caller built the map.
		ConcurrentHashMap<String, Integer> resourcesMap = AbstractNotificationFunction.createResourcesMap( appContext.getPackageName(), context, appContext, "jpj" );
		
		// Since replaceOldNotifications is false, the sender id is ignored and the id argument is
		// overwritten by the next stored counter value, so each test call posts a separate
		// notification.
		createNotification(appContext, title, message, ticker, titleTextSize, messageTextSize, titleColor, messageColor, "46882", id, false, notifIcon, notifBackground, tickerIcon, intentHandlerClass, "http://www.test_mm_cb.com", resourcesMap, null, null, null, null, null);		
	}

}
