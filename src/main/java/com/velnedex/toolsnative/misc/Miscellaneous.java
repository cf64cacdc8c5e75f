package com.velnedex.toolsnative.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velnedex.android.common.tools.fwk.AbstractContext;

import java.util.Locale;
import java.util.Map;

/**
 * Holds various helper methods: user locale, build information, rating counter and application preferences.
 */
public class Miscellaneous {

	/** The private shared preference name to store an incremental rating counter*/
	private static final String RATING_COUNTER_SETTINGS_KEY = "com.velnedex.android.ane.tools.RATING_COUNTER_SETTINGS_KEY";

	/**
	 * Gets the locale of the user.
	 */
	public static Locale getUserLocale() {
		// Read on every call, so a change of the default locale shows up on the next call.
		return Locale.getDefault();
	}

	/** 
	 * Returns the country code of the locale of the user.
	 * @see #getUserLocale()
	 */
	public static String getUserLocaleCountryCode () {
		return getUserLocale().getCountry();
	}

	/** 
	 * Returns the language code of the locale of the user.
	 * @see #getUserLocale()
	 */
	public static String getUserLocaleLanguageCode () {
		return getUserLocale().getLanguage();
	}

	/**
	 * Returns the build model of the device.
	 */
	public static String getBuildModel(){
		return Build.MODEL;
	}

	/**
	 * Returns the build manufacturer of the device.
	 */
	public static String getBuildManufacturer(){
		return Build.MANUFACTURER;
	}

	/**
	 * Returns the build product of the device.
	 */
	public static String getBuildProduct(){
		return Build.PRODUCT;
	}

	/**
	 * Saves the given rating dialog count in the shared preferences.
	 */
	public static void saveRatingCount(Context context,int ratingCount,String versionApp){
		// The application context is used so the same preferences file is reached from any
		// activity.
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(RATING_COUNTER_SETTINGS_KEY, Context.MODE_PRIVATE);
		// apply writes to disk asynchronously, but a read right after still sees the new value.
		sp.edit().putInt(getRatingCountKey(versionApp), ratingCount).apply();
	}

	/**
	 * Gets the rating count dialog from the shared preferences.
	 * @param context the context to get the shared preference from
	 * @param versionApp the suffix to use to get the appropriate preferences.
	 * @return 1 if there is no data stored yet
	 */
	public static int getRatingCount(Context context,String versionApp){
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(RATING_COUNTER_SETTINGS_KEY, Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored under this version's key. Each new versionApp
		// therefore starts counting again from 1.
		return sp.getInt(getRatingCountKey(versionApp), 1);
	}

	/**
	 * Resets the value stored for the rating count dialog in the shared preferences.
	 * @param context the context to get the shared preference from
	 * @param versionApp the suffix to use to get the appropriate preferences.
	 */
	public static void resetRatingCount(Context context,String versionApp){
		// A null version resets the entry that save and get use for a null version.
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(RATING_COUNTER_SETTINGS_KEY, Context.MODE_PRIVATE);
		sp.edit().remove(getRatingCountKey(versionApp)).apply();
	}

	/**
	 * Returns the right key for the rating counter.
	 */
	private static String getRatingCountKey(String versionApp) {
		// Example: versionApp "2.1" gives the constant followed by "-2.1", and null gives the
		// constant followed by "-".
		return RATING_COUNTER_SETTINGS_KEY+"-"+(versionApp==null?"":versionApp);
	}
	
	/**
	 * Stores persistently a set of properties in the global preferences associated to this application.
	 * @param ctx the context storing everything
	 * @param info the content of the properties to mark as saved
	 * @param versionApp the version of the app to manage potential upgrade away from this property
	 * @see #storeProperties(Context, String, String, Map, String)
	 */
	public static void storeProperties(AbstractContext ctx, String packageName, String activityName, final Map<String,String> info, String versionApp){
		// A null ctx stores nothing and does not throw.
		if (ctx!=null) {
			storeProperties(ctx.getAndroidContext(),packageName,activityName,info,versionApp);
		}
	}

	/**
	 * Stores persistently a set of properties in the global preferences associated to this application.
	 * A {@code null} value removes the property.
	 * @param context the Android context to access the storage
	 * @param packageName the name of the package of this application (can be {@code null})
	 * @param activityName the name of activity managing the the persistent storage (can be {@code null})
	 * @param info the content of the properties to mark as saved
	 * @param versionApp the version of the app to manage potential upgrade away from this property
	 */
	public static void storeProperties(Context context, String packageName, String activityName, final Map<String,String> info, String versionApp){
		// info must not be null. A null value removes its key instead of storing it.
		final SharedPreferences sp=getAppPreferences(context,packageName,activityName,versionApp);
		final SharedPreferences.Editor ed=sp.edit();

		for (Map.Entry<String, String> entry : info.entrySet()) {
			if (entry.getValue() == null) {
				ed.remove(entry.getKey());
			} else {
				ed.putString(entry.getKey(), entry.getValue());
			}
		}

		// All puts and removes are committed together by this single apply.
		ed.apply();
	}

	/**
	 * Gets the private preferences store of this application.
	 * @param context the context to get the application preferences from
	 * @return the preferences shared between all the screens of this application
	 */
	public static SharedPreferences getAppPreferences(Context context) {
		// Same as the four-argument form with the context's package name, "AppEntry" and no
		// version.
		return getAppPreferences(context, null, null, null);
	}

	/**
	 * Gets the private preferences store of this application.
	 * @param context the context to get the application preferences from
	 * @return the preferences shared between all the screens of this application
	 */
	public static SharedPreferences getAppPreferences(Context context,String packageName,String activityName) {
		return getAppPreferences(context,packageName,activityName,null);
	}

	/**
	 * Gets the private preferences store of this application.
	 * @param context the context to get the application preferences from
	 * @param versionApp the version of the app to manage potential upgrade away from this property
	 * @return the preferences shared between all the screens of this application
	 */
	public static SharedPreferences getAppPreferences(Context context,String packageName,String activityName,String versionApp) {
		// Example: package "a.b", activity null, version "3" gives file "a.b.AppEntry.3". With a
		// null version it gives "a.b.AppEntry", so each version has its own file.
		if (packageName==null) {
			packageName=context.getPackageName();
		}
		if (activityName==null) {
			activityName="AppEntry";
		}
		if (versionApp==null) {
			versionApp="";
		} else {
			versionApp="."+versionApp;
		}
		return context.getSharedPreferences(packageName+"."+activityName+versionApp,Context.MODE_PRIVATE);
	}
}
