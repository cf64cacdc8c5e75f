/*
 * Acts as the Adobe AIR native extension entry point, creating the ToolsContext that the rest of
 * the Java code reaches through a static accessor. createContext builds a new context, keeps it in
 * a static field and registers it as the TrackingEvent dispatcher, so getContext returns null
 * until createContext has run at least once. getImageLoader lazily builds one shared ImageLoader
 * whose responses go through file-backed response caches. The remaining members are public
 * constants shared as event keys, result codes, defaults and names.
 */
package com.velnedex.toolsnative;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;
import com.velnedex.android.common.tools.fwk.TrackingEvent;
import com.velnedex.toolsnative.cache.VelnedexCache;
import com.google.android.filecache.FileResponseCache;
import com.google.android.imageloader.BitmapContentHandler;
import com.google.android.imageloader.ImageLoader;

public class ToolsExtension extends AbstractExtension {

	/**
	 * These values carry a package-style prefix, which keeps each key distinct from the others and
	 * from keys defined elsewhere; changing a value changes the key other code must match.
	 */
	public static final String LEVEL_CLOUD_MESSAGING_REGISTRATION	=	"com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION";
	public static final String LEVEL_CLOUD_MESSAGING_REGISTRATION_ID = "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID";
	public static final String LEVEL_CLOUD_MESSAGING_MESSAGE_RECEIVED = "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_MESSAGE_RECEIVED";
	public static final String CODE_CLOUD_MESSAGING_ERROR =	"com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR";
	public static final String CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED";
	public static final String CODE_CLOUD_MESSAGING_ERROR_NO_DEVICE_CLIENT = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_NO_DEVICE_CLIENT";
	public static final String CODE_CLOUD_MESSAGING_ERROR_DEVICE_UNREGISTRERED	= "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_UNREGISTRERED";
	public static final String CODE_CLOUD_MESSAGING_ERROR_MESSAGE_DELETED = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_MESSAGE_DELETED";
	public static final String CODE_CLOUD_MESSAGING_ERROR_MESSAGE_ERROR = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_MESSAGE_ERROR";
	public static final String CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_AMAZON = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_AMAZON";
	public static final String CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_GOOGLE	= "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_GOOGLE";
	public static final String METADATA_CM_AMAZON_SENDER_ID = "com.velnedex.android.ane.tools.METADATA_CM_AMAZON_SENDER_ID";
	public static final String METADATA_CM_GOOGLE_PLAY_SENDER_ID = "com.velnedex.android.ane.tools.METADATA_CM_GOOGLE_PLAY_SENDER_ID";
	public static final String CODE_CLOUD_MESSAGING_IN_PROGRESS = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_IN_PROGRESS";
	
	public static final String CODE_SEND_EMAIL_NO_APPLICATION = "com.velnedex.android.ane.tools.CODE_SEND_EMAIL_NO_APPLICATION";

	public static final String CODE_SEND_SMS_NO_APPLICATION = "com.velnedex.android.ane.tools.CODE_SEND_SMS_NO_APPLICATION";
	
	public static final String LEVEL_SIGNAL_STRENGTH_WIFI = "com.velnedex.android.ane.tools.LEVEL_SIGNAL_STRENGTH_WIFI";

	public static final String LEVEL_SIGNAL_STRENGTH_GSM = "com.velnedex.android.ane.tools.LEVEL_SIGNAL_STRENGTH_GSM";

	public static final String LEVEL_SEND_EMAIL = "com.velnedex.android.ane.tools.LEVEL_SEND_EMAIL";
	
	public static final String LEVEL_SEND_SMS =	"com.velnedex.android.ane.tools.LEVEL_SEND_SMS";

	public static final String LEVEL_ADVERTISER_INFO_SUCCESS =	"com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_SUCCESS";
	public static final String LEVEL_ADVERTISER_INFO_ERROR =	"com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR";

	public static final String LEVEL_UNZIP_SUCCESS =	"com.velnedex.android.ane.tools.LEVEL_UNZIP_SUCCESS";
	public static final String LEVEL_UNZIP_ERROR =	"com.velnedex.android.ane.tools.LEVEL_UNZIP_ERROR";
	public static final String CODE_UNZIP_ERROR =	"com.velnedex.android.ane.tools.CODE_UNZIP_ERROR";
	public static final String CODE_UNZIP_IN_PROGRESS =	"com.velnedex.android.ane.tools.CODE_UNZIP_IN_PROGRESS";
	
	/**
	 * Unlike most keys here, these three values carry no package prefix, so each value is just the
	 * constant's own name.
	 */
	public static final String SHA1_CHECKSUM_VALIDATION	= "SHA1_CHECKSUM_VALIDATION";
	public static final String SHA1_CHECKSUM_VALIDATION_SUCCESS	= "SHA1_CHECKSUM_VALIDATION_SUCCESS";
	public static final String SHA1_CHECKSUM_VALIDATION_FAILURE	= "SHA1_CHECKSUM_VALIDATION_FAILURE";
	
	public static final String LEVEL_CHECKSUM_DIGEST_VALID = "com.velnedex.android.ane.tools.LEVEL_CHECKSUM_DIGEST_VALID";
	public static final String LEVEL_CHECKSUM_DIGEST_INVALID = "com.velnedex.android.ane.tools.LEVEL_CHECKSUM_DIGEST_INVALID";

	/**
	 * A threshold in inches, held as a double so that comparisons against a computed diagonal keep
	 * their fraction.
	 */
	public static final double TABLET_PHONE_DIAGONAL_RATIO_INCHES = 7.0d;
	
	public static final String TOAST_DURATION_SHORT = "com.velnedex.android.ane.tools.TOAST_DURATION_SHORT";

	public static final String TOAST_DURATION_LONG = "com.velnedex.android.ane.tools.TOAST_DURATION_LONG";
	
	/**
	 * These two action names are fixed by the push services that send them, not by this app, so
	 * they must stay exactly as written.
	 */
	public static final String NOTIFICATION_INTENT_ACTION_GOOGLE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String NOTIFICATION_INTENT_ACTION_AMAZON = "com.amazon.device.messaging.intent.RECEIVE";

	public static final String NOTIFICATION_APPLICATION_PACKAGE_NAME_VIRGINCASINO = "air.com.velnedex.mobile.slots.virgincasino";
	public static final String NOTIFICATION_APPLICATION_PACKAGE_NAME_JPJ = "air.com.velnedex.mobile.slots.jpj";
	public static final String NOTIFICATION_APPLICATION_PACKAGE_NAME_STARSPINS = "air.com.velnedex.mobile.slots.starspins";

	public static final String NOTIFICATION_APPLICATION_IDENTIFIER_VIRGINCASINO = "virgincasino";
	public static final String NOTIFICATION_APPLICATION_IDENTIFIER_JPJ = "jpj";
	public static final String NOTIFICATION_APPLICATION_IDENTIFIER_STARSPINS = "starspins";
	
	/**
	 * A URI scheme plus path values, together with the action and default activity name used when
	 * launching the app's main activity.
	 */
	public static final String TOOLS_INTERFACE_SCHEME_VELNEDEX = "gamesysapp";
	public static final String TOOLS_INTERFACE_URI_PATH_SLOTS = "slots";
	public static final String TOOLS_INTERFACE_URI_PATH_BINGO_LANE = "bingolane";
	public static final String TOOLS_INTERFACE_ACTION_LAUNCH_MAIN_ACTIVITY = "com.velnedex.android.ane.tools.TOOLS_INTERFACE_ACTION_LAUNCH_MAIN_ACTIVITY";
	public static final String TOOLS_INTERFACE_DEFAULT_ACTIVITY_NAME = "AppEntry";
	
	//	Login Levels
	public static final String LEVEL_LOGIN_AMAZON_LOGIN = "com.velnedex.toolsnative.LEVEL_LOGIN_AMAZON_LOGIN";
	public static final String LEVEL_LOGIN_AMAZON_LOGIN_STATE = "com.velnedex.toolsnative.LEVEL_LOGIN_AMAZON_LOGIN_STATE";
	public static final String LEVEL_LOGIN_AMAZON_LOGOUT = "com.velnedex.toolsnative.LEVEL_LOGIN_AMAZON_LOGOUT";
	public static final String LEVEL_LOGIN_AMAZON_LOGIN_ACCESS_TOKEN = "com.velnedex.toolsnative.LEVEL_LOGIN_AMAZON_LOGIN_ACCESS_TOKEN";
	public static final String LEVEL_LOGIN_AMAZON_PROFILE_ERROR = "com.velnedex.toolsnative.LEVEL_LOGIN_AMAZON_PROFILE_ERROR";
	
	//	Login Codes
	public static final String CODE_LOGIN_SUCCESSFUL = "com.velnedex.toolsnative.CODE_LOGIN_SUCCESSFUL";
	public static final String CODE_LOGIN_ERROR = "com.velnedex.toolsnative.CODE_LOGIN_ERROR";
	public static final String CODE_LOGIN_ERROR_USER_CANCEL = "com.velnedex.toolsnative.CODE_LOGIN_ERROR_USER_CANCEL";
	public static final String CODE_LOGIN_ERROR_NO_PROFILE_INFO = "com.velnedex.toolsnative.CODE_LOGIN_ERROR_NO_PROFILE_INFO";
	public static final String CODE_LOGIN_ERROR_NOT_LOGGED_IN = "com.velnedex.toolsnative.CODE_LOGIN_ERROR_NOT_LOGGED_IN";
	public static final String CODE_LOGIN_IN_PROGRESS = "com.velnedex.toolsnative.CODE_LOGIN_IN_PROGRESS";
	
	//	Logout Codes
	public static final String CODE_LOGOUT_ERROR = "com.velnedex.toolsnative.CODE_LOGOUT_ERROR";
	public static final String CODE_LOGOUT_SUCSESSFUL = "com.velnedex.toolsnative.CODE_LOGOUT_SUCSESSFUL";

	/**
	 * The arithmetic is done in int and widened to long; the result is 3 × 1024 × 1024 = 3,145,728
	 * bytes, well inside int range.
	 */
	private static final long BITMAP_CACHE_SIZE = 3 * 1024 * 1024; // 3 MiB

	/**
	 * getSimpleName yields "ToolsExtension", the tag for every log line here and the value getTAG
	 * returns.
	 */
	private static final String TAG			=	ToolsExtension.class.getSimpleName();
	
	/**
	 * Shared by every caller of getContext; it is null before the first createContext and is
	 * replaced, not merged, on each later call.
	 */
	private static ToolsContext asContext = null;
	
	public static final String ANE_CONTEXT_IDENTIFIER = "com.velnedex.toolsnative";
	
	//	Notification defaults
	public static final String NOTIFICATION_NOTIF_TITLE_DEFAULT_COLOR	=	"#FFFFFF";
	public static final String NOTIFICATION_NOTIF_MESSAGE_DEFAULT_COLOR	=	"#FFFFFF";
	public static final int NOTIFICATION_NOTIF_TITLE_DEFAULT_SIZE		=	18;
	public static final int NOTIFICATION_NOTIF_MESSAGE_DEFAULT_SIZE		=	14;
	public static final String NOTIFICATION_NOTIF_ID_KEY					=	"com.velnedex.android.ane.tools.notification.NOTIFICATION_NOTIF_ID_KEY";
	
	//	Images processing levels
	public static final String LEVEL_PROCESS_IMAGES_SUCCESS = "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_SUCCESS";
	public static final String LEVEL_PROCESS_IMAGES_ERROR = "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_ERROR";
	public static final String CODE_PROCESS_IMAGES_NO_SOURCE = "com.velnedex.android.ane.tools.CODE_PROCESS_IMAGES_NO_SOURCE";
	public static final String CODE_PROCESS_IMAGES_FAILED_TO_WRITE_TO_DISK = "com.velnedex.android.ane.tools.CODE_PROCESS_IMAGES_FAILED_TO_WRITE_TO_DISK";
	
	//	Logger level
	public static final String LEVEL_LOG = "com.velnedex.android.ane.tools.LEVEL_LOG";
	
	//	Rating notifications
	public static final String LEVEL_RATING_CURRENT_COUNT = "com.velnedex.android.ane.tools.LEVEL_RATING_CURRENT_COUNT";
	public static final String RATING_COUNTER_SETTINGS_KEY = "com.velnedex.android.ane.tools.RATING_COUNTER_SETTINGS_KEY";

	/**
	 * The installer package name that Android reports for apps installed from Google Play.
	 */
	public static final String INSTALLER_ANDROID_GOOGLE_PLAY = "com.android.vending";
	
	/**
	 * Each call makes a fresh ToolsContext from contextType and overwrites the static one, so the
	 * most recently created context is the one getContext and tracking use.
	 */
	@Override
	public FREContext createContext( String contextType )
	{
        Log.d(TAG,"createContext");
		asContext = new ToolsContext( contextType );
		// Tracking events are dispatched through this context; doing this on every call keeps the
		// dispatcher and asContext pointing at the same object.
		TrackingEvent.setDispatcher( asContext );
		return asContext;
	}
	
	/**
	 * Runs no setup beyond logging and the class preload below; it creates neither the context nor
	 * the image loader.
	 */
	@Override
	public void initialize() {
        Log.d(TAG,"Initialize");

        // Load the AsyncTask class early, from the thread calling initialize
        try {
            Log.d(TAG, "TESTING THREAD FIX");
            // On older Android versions AsyncTask builds its internal handler during class
            // initialisation and ties it to the loading thread's looper, so forcing the load here
            // fixes which thread that is.
            Class.forName("android.os.AsyncTask");
        } catch (final ClassNotFoundException e) {
            // Ignore if the class is not there.
        }

    }
	
	/**
	 * Only logs; asContext and imageLoader keep their values, so getContext and getImageLoader
	 * still return the old objects afterwards.
	 */
	@Override
	public void dispose() {
        Log.d(TAG,"dispose");
	}
	
	/**
	 * Globally accessible Flash Context
	 */
	public static ToolsContext getContext() {
		return asContext;
	}

	/**
	 * The first call builds the loader from the given context; every later call returns that same
	 * instance and ignores its argument.
	 */
	public static ImageLoader getImageLoader(Context applicationContext) {
		if (imageLoader == null) {
			imageLoader = createImageLoader(applicationContext);
		}
		return imageLoader;
	}

	/**
	 * Declared below its first use, which static fields allow; it stays null until getImageLoader
	 * first runs.
	 */
	private static ImageLoader imageLoader = null;

	/**
	 * Reached only from getImageLoader while imageLoader is null, so the cache install and
	 * construction happen once per loader built.
	 */
	private static ImageLoader createImageLoader(Context applicationContext) {
		// Runs before the loader is constructed, so the cache is in place before the loader
		// exists.
		VelnedexCache.install(applicationContext);
		// Both content handlers, the bitmap decoder and the sink, are wrapped by
		// FileResponseCache.capture, so responses handled through either path pass through the
		// file cache; BITMAP_CACHE_SIZE supplies the size limit.
		return new ImageLoader(
			3,
			null,
			FileResponseCache.capture(new BitmapContentHandler(), null),
			FileResponseCache.capture(FileResponseCache.sink(), null),
			BITMAP_CACHE_SIZE,
			null
		);
	}

	/**
	 * Returns the same TAG used in this class's log calls.
	 */
	@Override
	public String getTAG() {
		return TAG;
	}
}
