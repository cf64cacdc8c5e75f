/*
 * Static helpers for an Android app: an MD5 hex digest, the SHA signature hash of an installed
 * package, and detection of which store installed the app. getInstallerName does the store
 * detection. getAppStoreUri builds on it, and so does isInstalledFromGoogle after it fetches the
 * current Application through reflection.
 */
package com.velnedex.android.common.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class ToolsBox {
	
	/**
	 * Store listing URI prefixes.
	 */
	public static final String RATING_APP_URI_AMAZONE = "http://www.amazon.com/gp/mas/dl/android?p=";
	public static final String RATING_APP_URI_GOOGLE  = "http://market.android.com/details?id=";

	public static final String INSTALLER_ANDROID_AMAZON = "com.amazon.venezia";
	public static final String INSTALLER_ANDROID_GOOGLE_PLAY = "com.android.vending";
	
	/**
	 * Application stores handled by the SDK.
	 */
	public static final String AMAZON_APP_STORE = "AMAZON_APP_STORE";
	public static final String GOOGLE_PLAY_STORE = "GOOGLE_PLAY_STORE";
	public static final String UNKNOWN_STORE = "PLATFORM_UNKOWN";
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, or an empty string when MD5 is unavailable.
	 */
	public static final String md5(final String plain) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(plain.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0..255, e.g. -1 becomes ff, and the
				// loop then pads one-digit values, so 0x0A gives 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static final String getPackageName(Context context) {
		return (context != null ? context.getPackageName() : null);
	}
	
	/**
	 * Returns the Base64 SHA digest of the package's signing certificate, or a descriptive string
	 * instead of throwing when the package or the algorithm is missing.
	 */
	public static String getBase64PackageHash(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Stays Unknown Error if the package lists no signatures. With several, each pass
            // overwrites it, so the last signature's hash is returned.
            String hash = "Unknown Error";
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", "{" + packageName + "} is " + hash);
            }
            return hash;
        } 
        catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", "{" + packageName + "} NOT FOUND", e);
            return "{" + packageName + "} NOT FOUND";
        } 
        catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", "NoSuchAlgorithmException", e);
            return "NoSuchAlgorithmException";
        }
    }
	
	/**
	 * Names the store from the recorded installer package. When neither known installer matches,
	 * it falls back to checking which apps can open the Google store page.
	 */
	public static String getInstallerName(Context context) {
		
		String appPkg = context.getApplicationContext().getPackageName();				
		
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		Log.i(appPkg, "installer " + installer);
		// Uses contains rather than equals, so any installer name holding the Amazon or Google
		// Play package id matches.
		if(installer != null && installer.contains(INSTALLER_ANDROID_AMAZON)){
			Log.i(appPkg, "store  " + AMAZON_APP_STORE);			
			return AMAZON_APP_STORE;
		}
		else if(installer != null && installer.contains(INSTALLER_ANDROID_GOOGLE_PLAY)){			
			Log.i(appPkg, "store  " + GOOGLE_PLAY_STORE);
			return GOOGLE_PLAY_STORE;
		}
		else{
			// Fallback: asks the package manager which activities resolve a view intent for this
			// app's Google store URL.
			Uri uri = Uri.parse(RATING_APP_URI_GOOGLE + appPkg);
			Intent rateAppIntent    = new Intent("android.intent.action.VIEW", uri);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list  = pm.queryIntentActivities(rateAppIntent, 0);
			int size = list.size();
			// No handler at all is taken as an Amazon device.
			if(size == 0){
				Log.i(appPkg, "activities_list=0 - store " + AMAZON_APP_STORE);			
				return AMAZON_APP_STORE;
			}
			for(int i = 0 ; i < size ; i++){
				ResolveInfo ri  = list.get(i);
				// Any handler whose package name contains amazon, ignoring case, decides Amazon;
				// otherwise Google Play is returned below.
				if ((ri.activityInfo.packageName != null) && ri.activityInfo.packageName.toLowerCase(Locale.US).contains("amazon")){
					Log.i(appPkg, "activities_list_found - store " + AMAZON_APP_STORE);			
					return AMAZON_APP_STORE;
				}
			}
		}	
		Log.i(appPkg, "store  " + GOOGLE_PLAY_STORE);
		return GOOGLE_PLAY_STORE;
	}

	/**
	 * A null or unknown store name triggers installer detection first, and any store name other
	 * than the two known ones yields null.
	 */
	public static Uri getAppStoreUri(Context context, String storeName) {
		
		Uri result = null;
		
		if (storeName == null || UNKNOWN_STORE.equals(storeName)) {
			storeName = getInstallerName(context);
		}
		
		String appPkg = context.getApplicationContext().getPackageName();				
		if (AMAZON_APP_STORE.equals(storeName)) {
			result = Uri.parse(RATING_APP_URI_AMAZONE + appPkg);
		}
		else if (GOOGLE_PLAY_STORE.equals(storeName)) {
			result = Uri.parse(RATING_APP_URI_GOOGLE + appPkg);
		}
		
		return result;
	}

	// Obtains the current application through reflection; null if unavailable
	private static Application getCurrentApplication(){
        // ActivityThread is a hidden platform class, so it is reached by reflection. The static
        // method is invoked with null as receiver, and every failure falls through to null.
        try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                return (Application)method.invoke(null, (Object[])null);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return null;
    }

    public static boolean isInstalledFromGoogle() {
        boolean isInstalledFromGoogle = false;
        Context androidContext = ToolsBox.getCurrentApplication();
        if(androidContext == null){
            // Without an Application there is nothing to query, so this throws instead of
            // guessing.
            throw new NotImplementedFunctionException("Unable to get current application reflexively");
        }
        String installer = ToolsBox.getInstallerName(androidContext);
        
        if (AMAZON_APP_STORE.equals(installer)) {
            isInstalledFromGoogle = false;
        } else if (GOOGLE_PLAY_STORE.equals(installer)) {
            isInstalledFromGoogle = true;
        } else {
            isInstalledFromGoogle = false;
        }
        return isInstalledFromGoogle;
    }

	/**
	 * Reports whether the package manager knows packagename; only NameNotFoundException is treated
	 * as not installed.
	 */
	public static boolean isAppInstalled(Context ctx, String packagename) {
		PackageManager pm = ctx.getPackageManager();
		boolean isAppInstalled = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			isAppInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isAppInstalled = false;
		}
		return isAppInstalled;
	}
}
