/*
 * Shared helpers for cloud messages: turning a message bundle into a status bar notification,
 * classifying a bundle by its type field, keeping the registration id in the app preferences, and
 * looking up resource ids by reflection. The notification path reads text, colour, size and
 * tracking fields from the bundle, loads each distinct image URL through ImageManager, and builds
 * the notification once every image has loaded or failed. The registration id is saved with the
 * app version code, and a version mismatch makes getRegistrationId report no id, forcing a fresh
 * registration after an app update. Subclasses share the cmEnabled flag and TAG.
 */
package com.velnedex.toolsnative.notification.cm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.velnedex.toolsnative.ToolsExtension;
import com.velnedex.toolsnative.cache.IBitmapCreation;
import com.velnedex.toolsnative.cache.ImageManager;
import com.velnedex.toolsnative.misc.Miscellaneous;
import com.velnedex.toolsnative.notification.AbstractNotificationFunction;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CloudMessageUtils
{
	// Notification bundle keys
	public static final String STATUS_BAR_NOTIFICATION_KEY_TYPE = "type";
	public static final String STATUS_BAR_NOTIFICATION_KEY_TEXT_TITLE = "title";
	public static final String STATUS_BAR_NOTIFICATION_KEY_TEXT_TICKER = "ticker";
	public static final String STATUS_BAR_NOTIFICATION_KEY_TEXT_MESSAGE = "message";
	public static final String STATUS_BAR_NOTIFICATION_KEY_ID_FROM = "from";
	public static final String STATUS_BAR_NOTIFICATION_KEY_COLOR_TITLE = "title_colour";
	public static final String STATUS_BAR_NOTIFICATION_KEY_COLOR_MESSAGE = "message_colour";
	public static final String STATUS_BAR_NOTIFICATION_KEY_URL_BIG_ICON = "icon_big_url";
	public static final String STATUS_BAR_NOTIFICATION_KEY_URL_BACKGROUND = "background_url";
	public static final String STATUS_BAR_NOTIFICATION_KEY_URL_TICKER_ICON = "icon_small_url";
	public static final String STATUS_BAR_NOTIFICATION_KEY_APP_IDENTIFIER = "appIdentifier";
	public static final String STATUS_BAR_NOTIFICATION_KEY_MM_CB = "mm_cb";
	public static final String STATUS_BAR_NOTIFICATION_KEY_UTM_SOURCE = "utm_source";
	public static final String STATUS_BAR_NOTIFICATION_KEY_UTM_CAMPAIGN = "utm_campaign";
	public static final String STATUS_BAR_NOTIFICATION_KEY_UTM_MEDIUM = "utm_medium";
	public static final String STATUS_BAR_NOTIFICATION_KEY_UTM_CONTENT = "utm_content";
	public static final String STATUS_BAR_NOTIFICATION_KEY_DEEP_LINK = "deeplink";
	
	public static final String STATUS_BAR_NOTIFICATION_DELAY_KEY_ROOT = "delays.entry.";
	public static final String STATUS_BAR_NOTIFICATION_DELAY_KEY_TOTAL = "delays.entry.total";
	/**
	 * Subclasses inherit this tag, so their logs appear under this class's simple name.
	 */
	protected static final String TAG = CloudMessageUtils.class.getSimpleName();
	/**
	 * Written by subclasses on registration success or failure and returned by their register
	 * method.
	 */
	protected static boolean cmEnabled = false;

	/**
	 * Version code saved with the id; a mismatch makes the stored id count as stale.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "gcm_registration_id_expiration_time";

	public static final String STATUS_BAR_NOTIFICATION_APP_VERSION = "appVersionSB";
	public static final String PROPERTY_REG_ID = "gcm_registration_id";
	
	
	/**
	 * Loads the images referenced by the bundle and shows a status bar notification
	 * once every image has been loaded or has failed.
	 * 
	 * @param bundle notification data
	 * @param context application context
	 */
	public static void createNotificationFromBundle(Bundle bundle, final Context context)
	{
		// Image URLs are optional; a missing one leaves that role's bitmap null in the
		// notification.
		String statusBarImageURL = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_URL_BIG_ICON);
		String backgroundImageURL = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_URL_BACKGROUND);
		String tickerImageURL = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_URL_TICKER_ICON);
		final String notificationTitle = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_TEXT_TITLE);
		final String notificationTicker = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_TEXT_TICKER);
		final String notificationMessage = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_TEXT_MESSAGE);
		final String notificationFrom = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_ID_FROM);
		String notificationAppIdentifier = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_APP_IDENTIFIER);
		// Missing numeric fields default to -1, missing colours to a white title and a grey
		// message, and replace_old defaults to true.
		final int notificationId = bundle.getInt("id", -1);
		final int titleSize = bundle.getInt("title_text_size", -1);
		final int messageSize = bundle.getInt("message_text_size", -1);
		final String titleColor = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_COLOR_TITLE, "FFFFFF");
		final String messageColor = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_COLOR_MESSAGE, "CCCCCC");
		bundle.getInt("text_fields_max_width", 90);
		final boolean replaceSame = bundle.getBoolean("replace_old", true); 
		
		final String notificationMailmanCallback = bundle.getString(STATUS_BAR_NOTIFICATION_KEY_MM_CB);
		
		final  String notificationUtmSource= bundle.getString(STATUS_BAR_NOTIFICATION_KEY_UTM_SOURCE);
		final  String notificationUtmCampaign= bundle.getString(STATUS_BAR_NOTIFICATION_KEY_UTM_CAMPAIGN);
		final  String notificationUtmMedium= bundle.getString(STATUS_BAR_NOTIFICATION_KEY_UTM_MEDIUM);
		final  String notificationUtmContent= bundle.getString(STATUS_BAR_NOTIFICATION_KEY_UTM_CONTENT);
		final  String notificationDeepLinkUri= bundle.getString(STATUS_BAR_NOTIFICATION_KEY_DEEP_LINK);

		Log.i(TAG, "Bundle contents");
		// Every non-null entry is logged at info level, tracking and callback fields included.
		for (String key : bundle.keySet())
		{
			if (bundle.get(key) != null)
			{
				Log.i(TAG, "Key: " + key + " Val: " + bundle.get(key).toString());
			}
		}
		
		// A missing app identifier is derived from the package name: three known packages map to
		// their own identifiers, and any other package gets the same one as the second. The
		// identifier is used to build the resources map.
		if (notificationAppIdentifier == null)
		{
			String packageName = context.getPackageName();
			
			if ("air.com.velnedex.mobile.slots.starspins".equalsIgnoreCase(packageName))
			{
				notificationAppIdentifier = "starspins";
			}
			else if ("air.com.velnedex.mobile.slots.jpj".equalsIgnoreCase(packageName))
			{
				notificationAppIdentifier = "jpj";
			}
			else if ("air.com.velnedex.mobile.slots.virgincasino".equalsIgnoreCase(packageName))
			{
				notificationAppIdentifier = "virgincasino";
			}
			else 
			{
				notificationAppIdentifier = "jpj";
			}
			
		}
		final String appIdentifier = notificationAppIdentifier; 
		// keyToUrlMap maps each image role to its URL, while urlsMap holds each distinct URL once,
		// so a URL used by two roles loads only once. loadedMap collects bitmaps by role.
		final Map<String, String> keyToUrlMap = new ConcurrentHashMap<String, String>();
		final Map<String, Boolean> urlsMap = new ConcurrentHashMap<String, Boolean>();
		final Map<String, Bitmap> loadedMap = new ConcurrentHashMap<String, Bitmap>();
		if (statusBarImageURL != null)
		{
			keyToUrlMap.put(STATUS_BAR_NOTIFICATION_KEY_URL_BIG_ICON, statusBarImageURL);
			urlsMap.put(statusBarImageURL, Boolean.TRUE);
		}
		if (backgroundImageURL != null)
		{
			keyToUrlMap.put(STATUS_BAR_NOTIFICATION_KEY_URL_BACKGROUND, backgroundImageURL);
			urlsMap.put(backgroundImageURL, Boolean.TRUE);
		}
		if (tickerImageURL != null)
		{
			keyToUrlMap.put(STATUS_BAR_NOTIFICATION_KEY_URL_TICKER_ICON, tickerImageURL);
			urlsMap.put(tickerImageURL, Boolean.TRUE);
		}
		// A one-element array lets the anonymous callbacks increment a counter held by a final
		// local.
		final Integer errorUrlCount[] = new Integer[] { 0 };
		// Builds the notification once every image has either loaded or failed.
		final Runnable tryCreateNotification = new Runnable()
		{
			@Override
			public void run()
			{
				// Worked case: big icon and background share one URL and the ticker has another,
				// so three roles but two loads. If the shared URL fails, errorUrlCount becomes 2;
				// once the ticker loads, loadedMap holds 1, which equals 3 - 2, and the
				// notification is built with null for the two failed roles.
				if (loadedMap.size() == keyToUrlMap.size() - errorUrlCount[0]) // every image either loaded or failed
				{
					Log.d(TAG, "Creating notification");
					
					ConcurrentHashMap<String, Integer> resMap = AbstractNotificationFunction.createResourcesMap(context.getPackageName(), ToolsExtension.getContext(), context, appIdentifier);
					// The notification's intent targets the AppEntry class inside the app's own
					// package.
					String intentHandlerClassName = context.getPackageName() + ".AppEntry";
					AbstractNotificationFunction.createNotification(context, notificationTitle, notificationMessage, notificationTicker,
							titleSize, messageSize, titleColor, messageColor, notificationFrom, notificationId, replaceSame,
							loadedMap.get(STATUS_BAR_NOTIFICATION_KEY_URL_BIG_ICON), loadedMap.get(STATUS_BAR_NOTIFICATION_KEY_URL_BACKGROUND),
							loadedMap.get(STATUS_BAR_NOTIFICATION_KEY_URL_TICKER_ICON), intentHandlerClassName, notificationMailmanCallback, resMap,
							notificationUtmSource, notificationUtmCampaign, notificationUtmContent, notificationUtmMedium, notificationDeepLinkUri);
				}
			}
		};
		Log.d(TAG, "Loading images");
		// With no image URL in the bundle, nothing is loaded and the notification is built after the loop.
		for (Iterator<Map.Entry<String, Boolean>> urlsIt = urlsMap.entrySet().iterator(); urlsIt.hasNext();)
		{
			Map.Entry<String, Boolean> urlEntry = urlsIt.next();
			final String urlToLoad = urlEntry.getKey();
			// Each distinct URL starts one load; its callbacks update the shared maps and re-run
			// the completion check.
			ImageManager.getImageFromUrl(context, urlToLoad, ToolsExtension.getContext() != null, new IBitmapCreation()
			{

				@Override
				public void onError(Throwable tr)
				{
					// Every key sharing the failed URL is missing.
					for (String keyUrl : keyToUrlMap.values())
					{
						if (keyUrl.equals(urlToLoad))
						{
							++errorUrlCount[0];
						}
					}
					Log.e(TAG, "Unable to load this picture " + urlToLoad, tr);
					tryCreateNotification.run();
				}

				@Override
				public void onBitmapCreated(Bitmap bm, String url)
				{
					// The bitmap is stored under every role using this URL, matching how onError
					// counts failures per role.
					for (Map.Entry<String, String> storeEntry : keyToUrlMap.entrySet())
					{
						if (storeEntry.getValue().equals(url))
						{
							loadedMap.put(storeEntry.getKey(), bm);
							Log.d(TAG, "Picture #" + loadedMap.size() + " successfully loaded from " + urlToLoad);
						}
					}
					tryCreateNotification.run();
				}
			});
		}
		if (urlsMap.isEmpty())
		{
			tryCreateNotification.run();
		}
	}
	
	/**
	 * True when the type field is missing or names the status bar type; any other value maps to
	 * UNKNOWN and gives false.
	 */
	public static boolean isNotificationCloudMessage(Bundle notificationData)
	{
		CloudMessageType type = getCMType(notificationData);
		return type.equals(CloudMessageType.STATUS_BAR_NOTIFICATION);
	}
	
	/**
	 * Give a type of Cloud Message note: for the compatibility reasons
	 * a message without a type will be treated as Notification message
	 * @param notificationData data bundle of the message
	 * @return the message type, UNKNOWN for an unrecognised type
	 */
	public static CloudMessageType getCMType(Bundle notificationData)
	{
		String bundleType = notificationData.getString(STATUS_BAR_NOTIFICATION_KEY_TYPE);
		if(bundleType == null)
		{
			bundleType = CloudMessageType.STATUS_BAR_NOTIFICATION.toString();
		}
		return CloudMessageType.fromString(bundleType);
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * 
	 * @return registration ID, or empty string if there is no valid existing registration ID.
	 */
	public static String getRegistrationId(Context context, String tag)
	{
		final SharedPreferences prefs = Miscellaneous.getAppPreferences(context);
		String registrationId = "";

		try
		{
			registrationId = prefs.getString(PROPERTY_REG_ID, "");

			if (registrationId.length() == 0)
			{
				Log.i(tag, "Registration ID to cloud messaging server has not been found");
			}
			else
			{
				// Check if app was updated; if so, it must clear the registration ID
				// since the existing regID is not guaranteed to work with the new
				// app version.
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				int currentVersion = getAppVersion(context);
				// A stored id with no saved version reads as Integer.MIN_VALUE and fails this
				// check. The stale id is only hidden, not removed; the next storeRegistrationId
				// call overwrites it.
				if (registeredVersion != currentVersion)
				{
					// re-init the token
					Log.i(tag, "Application version has changed, renewing the Registration ID");
					registrationId = "";
				}
			}
		}
		catch (Throwable e)
		{
			Log.e(tag, "An error has occured while trying to read preferences (regID,version) settings will be wiped out and we will ask for the regId again");
			// Any failure above, such as a value of another type under these keys or getAppVersion
			// throwing, removes both entries, so the next call starts from an empty id.
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PROPERTY_REG_ID);
			editor.remove(PROPERTY_APP_VERSION);
			editor.apply();
			registrationId = "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 * 
	 * @param context
	 *            : application's context.
	 * @param regId
	 *            : registration ID
	 */
	public static void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = Miscellaneous.getAppPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so a
		// following getRegistrationId sees the new id.
		editor.apply();
	}

	private static boolean isRegistrationExpired(Context context)
	{
		final SharedPreferences prefs = Miscellaneous.getAppPreferences(context);
		// A missing expiry reads as -1, so the registration then counts as expired.
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			// The RuntimeException below is caught inside getRegistrationId but propagates from
			// storeRegistrationId.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	// Looks up a resource id through reflection on the package's R class; -1 on failure
		public static int getResourseIdByName(String packageName, String className, String name) 
		{
		    Class r = null;
		    int id = 0;
		    try 
		    {
		        r = Class.forName(packageName + ".R");
		 
		        Class[] classes = r.getClasses();
		        Class clazz = null;
		 
		        for (int i = 0; i < classes.length; i++) 
		        {
		            // Nested classes of R have binary names such as R$drawable, so the part after
		            // '$' is compared with className.
		            if (classes[i].getName().split("\\$")[1].equals(className)) 
		            {
		               clazz = classes[i];
		               break;
		            }
		        }
		 
		        // When no nested class matches, id keeps its initial 0 rather than -1.
		        if (clazz != null) {
		            // Reads the static int field; the object argument is ignored for static
		            // fields.
		            id = clazz.getField(name).getInt(clazz);
		        }
		    } 
		    catch (Exception e) 
		    {
		        id = -1;
		    }
		    return id;
		 }	

}
