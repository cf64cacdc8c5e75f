/*
 * Builds and posts a custom-layout Android notification for the extension functions that extend
 * this class. createResourcesMap resolves the layout, view ids and small-icon drawable on its
 * first call and keeps them in a static map; their names depend on the installing store and the
 * customer id. createNotification fills a RemoteViews from that map with bitmaps, colors, texts
 * and sizes and picks the notification id. It then hands off to buildAndShowNotification, which
 * adds tap and delete pending intents carrying the callback and tracking extras and posts the
 * result. Callers obtain the map first, since createNotification logs and returns when it is null.
 */
package com.velnedex.toolsnative.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.AndroidToolsInterface;
import com.velnedex.toolsnative.ToolsExtension;
import com.velnedex.toolsnative.misc.Miscellaneous;
import com.velnedex.toolsnative.notification.cm.utils.CloudMessageUtils;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractNotificationFunction extends AbstractAneFunction {

	protected static final String TAG = AbstractNotificationFunction.class.getSimpleName();
	/**
	 * Shared by every subclass and caller; it stays null until createResourcesMap first runs, then
	 * holds logical keys such as "layout.notification_cm" mapped to resolved resource ids.
	 */
	private static ConcurrentHashMap<String, Integer> resourcesMap = null; 
	
	/**
	 * Customer-specific additions
	 * */
	public static ConcurrentHashMap<String, Integer> createResourcesMap( String appPackage, FREContext freContext, Context context, String customerId ) {

		// The map is filled only once, so the package, contexts and customer id of the first call
		// decide every later result; later calls return the same map whatever they pass.
		if ( null == resourcesMap ) {
			// c'mon, we won't have more than 10 resources here...
			resourcesMap = new ConcurrentHashMap<String, Integer>(10, 1.0f);

			// the resource names are suffixed according to the store the app was installed from
			String postFix = "";
			// The installer name only selects the suffix: the Amazon installer gives "_amazon",
			// and both the Google Play installer and any other value give "_google", so
			// "layout.notification_cm" is looked up as "layout.notification_cm_google" by default.
			String installerName = ToolsBox.getInstallerName( context );
			if ("AMAZON_APP_STORE".equals( installerName )) {
				postFix += "_amazon";
			} else if ( "GOOGLE_PLAY_STORE".equals( installerName ) ) {
				postFix += "_google";
			} else {
				postFix += "_google";
			}

			String drawableString = "";
			// Matching uses contains, so any customer id that includes one of the three markers
			// picks that icon; the first match in this order wins.
			if ( customerId.contains( "starspins" ) ) {
				drawableString = "starspins_icon48x48";
			} else if ( customerId.contains( "jpj" ) ) {
				drawableString = "jpj_icon48x48";
			} else if ( customerId.contains( "virgincasino" ) ) {
				drawableString = "virgincasino_icon48x48";
			}

			// With an extension context, ids come from its resource lookup using "type.name"
			// strings; without one, they are resolved by package, type and name.
			if ( null != freContext ) {
				resourcesMap.put( "layout.notification_cm", freContext.getResourceId( "layout.notification_cm" + postFix ) );
				resourcesMap.put( "id.notif_content_icon", freContext.getResourceId( "id.notif_content_icon" + postFix ) );
				resourcesMap.put( "id.notif_content_background", freContext.getResourceId( "id.notif_content_background" + postFix ) );
				resourcesMap.put( "id.notif_content_title", freContext.getResourceId( "id.notif_content_title" + postFix ) );
				resourcesMap.put( "id.notif_content_message", freContext.getResourceId( "id.notif_content_message" + postFix ) );
				resourcesMap.put( "drawable.app_mini_icon", freContext.getResourceId( "drawable." + drawableString ) );
			} else {
				resourcesMap.put( "layout.notification_cm", CloudMessageUtils.getResourseIdByName( appPackage, "layout", "notification_cm" + postFix ) );
				resourcesMap.put( "id.notif_content_icon", CloudMessageUtils.getResourseIdByName( appPackage, "id", "notif_content_icon" + postFix ) );
				resourcesMap.put( "id.notif_content_background", CloudMessageUtils.getResourseIdByName( appPackage, "id", "notif_content_background" + postFix ) );
				resourcesMap.put( "id.notif_content_title", CloudMessageUtils.getResourseIdByName( appPackage, "id", "notif_content_title" + postFix ) );
				resourcesMap.put( "id.notif_content_message", CloudMessageUtils.getResourseIdByName( appPackage, "id", "notif_content_message" + postFix ) );
				resourcesMap.put( "drawable.app_mini_icon", CloudMessageUtils.getResourseIdByName( appPackage, "drawable", drawableString ) );				
			}
		}

		return resourcesMap;
	}

	/**
	 * Logs the inputs, fills the custom view, chooses the notification id and delegates posting;
	 * context and resourcesMap must be non-null and both color strings non-empty.
	 */
	public static void createNotification ( Context context, String title, String message, String ticker, int titleTextSize, int messageTextSize, String titleColor, String messageColor,
			String senderId, int id, boolean replaceOldNotifications, Bitmap notifIcon, Bitmap notifBackground, Bitmap tickerIcon, String intentHandlerClass, String MM_CB, 
			ConcurrentHashMap<String, Integer> resourcesMap, String utmSource, String utmCampaign, String utmContent, String utmMedium, String deepLinkPath ) {

		if ( null == context ) {
			Log.w( TAG, "Android context is null, no notification will be shown" );
			return;
		} else if ( null == resourcesMap ) {
			Log.w( TAG, "ResourcesMap is null, no notification will be shown" );
			return;
		}

		StringBuilder toPrint = new StringBuilder();
		toPrint.append( "\n" );
		toPrint.append( "\t{" ).append( titleTextSize ).append( ", " ).append( titleColor ).append( "} Title = '" ).append( title ).append( "'," ).append( "\n" );
		toPrint.append( "\t{" ).append( messageTextSize ).append( ", " ).append( messageColor ).append( "} Message = '" ).append( message ).append( "'," ).append( "\n" );
		toPrint.append( "\tTicker = '" ).append( ticker ).append( "', id = '" ).append( id ).append( "'" ).append ( "\n" );
		toPrint.append( "\tBM-Icon-Small = " ).append( tickerIcon != null ) .append( ", " ).append( "'" ).append( "\n" ) ;
		toPrint.append( "BM-Icon-Big = " ).append( notifIcon != null ).append( ", " ).append( "w=" ).append( notifIcon != null ? notifIcon.getWidth() : -1 ).append( ",h=" ).append( notifIcon != null ? notifIcon.getHeight() : -1 ).append( "'" ).append( "\n" );
		toPrint.append( "BM-Background = " ).append( notifBackground != null ).append( "." ).append( "w=" ).append( notifBackground != null ? notifBackground.getWidth() : -1 ).append( ",h=" ).append( notifBackground != null ? notifBackground.getHeight() : -1 ).append( "-1-" );
		Log.i( TAG, "Notification is being built v2: " +  toPrint.toString() );

		// The layout id is looked up in the map, so the view ids used below must belong to that
		// same suffixed layout.
		RemoteViews contentView = new RemoteViews( context.getPackageName(), resourcesMap.get( "layout.notification_cm" ) );

		// A null bitmap leaves the layout's own image in place rather than clearing it.
		if( notifBackground != null ) {
			contentView.setBitmap( resourcesMap.get( "id.notif_content_background" ), "setImageBitmap", notifBackground );
		}

		if( notifIcon != null ) {
			contentView.setBitmap( resourcesMap.get( "id.notif_content_icon" ), "setImageBitmap", notifIcon );
		}

		// if the color does not have the '#' character, add it.
		String realTitleColor = titleColor;
		// Color.parseColor needs the leading '#', so "FF0000" becomes "#FF0000" while "#FF0000"
		// passes through as given.
		if ( realTitleColor.charAt( 0 ) != '#' ) {
			realTitleColor = "#" + titleColor;
		}

		// if the color does not have the '#' character, add it.
		String realMessageColor = messageColor;
		if ( realMessageColor.charAt( 0 ) != '#' ) {
			realMessageColor = "#" + messageColor;
		}

		contentView.setTextColor( resourcesMap.get( "id.notif_content_title" ), Color.parseColor( realTitleColor ) );
		contentView.setTextColor( resourcesMap.get( "id.notif_content_message" ), Color.parseColor( realMessageColor ) );

		contentView.setCharSequence( resourcesMap.get( "id.notif_content_title" ), "setText", title);
		contentView.setCharSequence( resourcesMap.get( "id.notif_content_message" ), "setText", message );

		// A size of -1 selects the extension's default size; with the pixel unit applied below, a
		// size of 14 reaches the view as 14.0.
		float realTitleSize = convertDimToPixel( context, titleTextSize == -1 ? ToolsExtension.NOTIFICATION_NOTIF_TITLE_DEFAULT_SIZE : titleTextSize );
		float realMessageSize = convertDimToPixel( context, messageTextSize == -1 ? ToolsExtension.NOTIFICATION_NOTIF_MESSAGE_DEFAULT_SIZE : messageTextSize );		

		contentView.setFloat( resourcesMap.get( "id.notif_content_title" ), "setTextSize", realTitleSize );
		contentView.setFloat( resourcesMap.get( "id.notif_content_message" ), "setTextSize", realMessageSize );

		// When replacing, the id comes from the sender id, so "46882" gives 46882 and a
		// non-numeric sender id gives 0; the id passed in is discarded in both branches.
		if( replaceOldNotifications ) {
			try {
				id =  Integer.parseInt( senderId );
			} catch ( NumberFormatException nfe ) {
				id = 0;
			}
		} else {
			// each call to this function will increase the last notification id

			SharedPreferences prefs = Miscellaneous.getAppPreferences( context.getApplicationContext() );

			// The stored counter starts at 0 when absent, so the first notification gets id 1, and
			// a stored 5 yields 6, which is written back.
			int lastNotifId = prefs.getInt( "com.velnedex.android.ane.tools.notification.NOTIFICATION_NOTIF_ID_KEY", 0 ) + 1;

			SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
			sharedPrefsEditor.putInt( "com.velnedex.android.ane.tools.notification.NOTIFICATION_NOTIF_ID_KEY", lastNotifId );
			// save only lastNotifId value 
			sharedPrefsEditor.apply();

			// A fresh id per call means each notification gets its own slot and its own pending
			// intents instead of replacing the previous one.
			id = lastNotifId;
		}

		buildAndShowNotification( context, ticker, id, tickerIcon, contentView, resourcesMap.get( "drawable.app_mini_icon" ), replaceOldNotifications, intentHandlerClass, MM_CB, 
				utmSource, utmCampaign, utmContent, utmMedium, deepLinkPath );
	}

	/**
	 * Wires the tap and delete pending intents, sets the builder defaults and large icon, swaps in
	 * the custom view and posts under the given id.
	 */
	protected static void buildAndShowNotification ( Context context, String ticker, int id, Bitmap tickerBitmap, RemoteViews rv, int smallIconId, boolean replaceOldNotifications, String className, String MM_CB,
													 String utmSource, String utmCampaign, String utmContent, String utmMedium, String deepLinkPath ) {
		Intent notificationIntent = null;
		Intent notificationDeleteIntent = null;
		
		try {
			// creates an intent that opens AndroidToolsInterface
			notificationIntent = new Intent( context, AndroidToolsInterface.class );
			notificationDeleteIntent = new Intent( context, AndroidToolsInterface.class );
			
			// The callback goes into both intents under different keys, so the receiving activity
			// can tell a tap ("MM_CB") from a dismissal ("CANCEL_MM_CB").
			if ( MM_CB != null ) {
            	notificationIntent.putExtra( "MM_CB", MM_CB );
            	notificationDeleteIntent.putExtra( "CANCEL_MM_CB", MM_CB );
            }
            
            if ( utmSource != null ) {
            	notificationIntent.putExtra( "utm_source", utmSource );
            }
            
            if ( utmCampaign != null ) {
            	notificationIntent.putExtra( "utm_campaign", utmCampaign );
            }
            
            if ( utmMedium != null ) {
            	notificationIntent.putExtra( "utm_medium", utmMedium );
            }
            
            if ( utmContent != null ) {
            	notificationIntent.putExtra( "utm_content", utmContent );
            }
            
            if ( deepLinkPath != null ) {
            	notificationIntent.putExtra( "deeplink_path", deepLinkPath );
            }
		} catch ( IllegalStateException e ) {
			Log.w( TAG, "Unable to create the pending intent for the main activity : " + className, e );
		}

		
		PendingIntent contentIntent = null;		
		if ( notificationIntent != null ) {
			 // The notification id is the request code, so each id keeps its own pending intent;
			 // FLAG_UPDATE_CURRENT replaces the extras of a matching existing one with the new
			 // values.
			 contentIntent = PendingIntent.getActivity( context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		}

		// Its own action keeps the delete intent's pending intent apart from the tap's.
		PendingIntent deleteIntent = null;
		// Without a callback there is nothing to report on dismissal, so no delete intent is
		// attached.
		if ( notificationDeleteIntent != null && MM_CB != null ) {
			deleteIntent = PendingIntent.getActivity( context, id, notificationDeleteIntent.setAction( AndroidToolsInterface.INTENT_KEY_DELETED_MM_CB ), PendingIntent.FLAG_UPDATE_CURRENT );
		}

		// DEFAULT_ALL sets every default bit: sound, vibration and lights.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context )
		.setDefaults( Notification.DEFAULT_ALL )
		.setSmallIcon( smallIconId )
		.setTicker( ticker )
		.setAutoCancel( true )
		.setContentIntent( contentIntent )
		.setDeleteIntent( deleteIntent );

		// Only the Google Play installer gets the large icon; unlike the resource suffix, an
		// unknown installer is not treated like Google here and gets none.
		String installerName = ToolsBox.getInstallerName( context );
		if ("AMAZON_APP_STORE".equals( installerName )) {
			// no large icon for the Amazon store
		} else if ( "GOOGLE_PLAY_STORE".equals( installerName ) ) {
			mBuilder.setLargeIcon( tickerBitmap );
		}

		Notification notification = mBuilder.build();
		// Assigned after build so the custom RemoteViews replaces the standard content layout the
		// builder produced.
		notification.contentView = rv;
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		
		if( replaceOldNotifications ) {
			// Clears every notification this app is showing before posting, so in replace mode
			// only the new one remains.
			mNotificationManager.cancelAll();
		}
		
		// Posting with an id already in use updates that notification in place.
		mNotificationManager.notify( id, notification );
	}

	/**
	 * With the pixel unit the value comes back unchanged, so the result equals the input as a
	 * float.
	 */
	public static float convertDimToPixel ( Context context, float size ) {
		return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, size, context.getResources().getDisplayMetrics() );
	}


	/**
	 * Returns true, whereas ToastFunction, which extends the same base class, returns false.
	 */
	@Override
	public boolean trackMe() {
		return true;
	}
}
