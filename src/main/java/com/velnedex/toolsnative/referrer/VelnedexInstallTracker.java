/*
 * Saves the install referral broadcast into private shared preferences so other code can read it
 * later under REFERRAL_KEY. The entire intent is stored as a URI string, so each new broadcast
 * replaces the previous value.
 */
package com.velnedex.toolsnative.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class VelnedexInstallTracker extends BroadcastReceiver
{
	private static final String	TAG					= VelnedexInstallTracker.class.getSimpleName();

	public static final String	VELNEDEX_PREFERENCES	= "GSPreferences";
	public static final String	REFERRAL_KEY		= "InstallReferral";

	private static final String	REFERRAL_SEARCH_STRING = "referrer=";

	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "Received Referral Intent");

		// toUri(0) serialises the whole intent, action and extras included, so the referrer value
		// stays embedded in this string.
		String referral = intent.toUri(0);
		Log.i(TAG, "Referral URI: " + referral);

		SharedPreferences settings = context.getSharedPreferences(VELNEDEX_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(REFERRAL_KEY, referral);
		// apply writes asynchronously, so onReceive returns without waiting for the disk write.
		editor.apply();

		Log.i(TAG, "Cached Referral URI: " + referral);

		Log.i(TAG, "End");
	}
}
