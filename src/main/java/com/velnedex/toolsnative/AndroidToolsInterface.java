/*
 * Reads the incoming intent for a mailman callback, a dismissed-callback marker, utm parameters
 * and a deep link path, stores them as launch properties, and then opens the app's own launch
 * activity. A callback URL, plain or Base64-encoded, is accepted only if it uses https on one of
 * four fixed host domains. It is then given platform, app version and OS version query parameters
 * and fetched with a Volley GET whose outcome is only logged. A dismissed callback is sent with a
 * dismiss header, and the activity finishes without launching anything.
 */
package com.velnedex.toolsnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64DataException;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.toolsnative.misc.Miscellaneous;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parent class to identify the ane application and manage the android action
 * required by the ane.
 */
public class AndroidToolsInterface extends Activity
{
	private final static String TAG = AndroidToolsInterface.class.getSimpleName();
	public static final String INTENT_KEY_MM_CB = "MM_CB";
	public static final String INTENT_KEY_DELETED_MM_CB = "CANCEL_MM_CB";
	public static final String INTENT_KEY_UTM_SOURCE 	= "utm_source";
	public static final String INTENT_KEY_UTM_CONTENT 	= "utm_content";
	public static final String INTENT_KEY_UTM_MEDIUM 	= "utm_medium";
	public static final String INTENT_KEY_UTM_CAMPAIGN 	= "utm_campaign";
	public static final String INTENT_DEEP_LINK_PATH 	= "deeplink_path";
	public final static String INTENT_KEY_ACTIVITY_NAME = "INTENT_KEY_ACTIVITY_NAME";
	public final static String INTENT_KEY_ACTION_TO_DO = "INTENT_KEY_ACTION_TO_DO";
	public final static String INTENT_KEY_PACKAGE_NAME = "INTENT_KEY_PACKAGE_NAME";
	
	public final static String LAUNCH_PREFERENCES_KEY_DEEP_LINK = "com.velnedex.android.ane.tools.AndroidToolsInterface.DEEP_LINK";
	public final static String LAUNCH_PREFERENCES_KEY_MM_CB = "com.velnedex.android.ane.tools.AndroidToolsInterface.MM_CB";
	public final static String LAUNCH_PREFERENCES_KEY_URI = "com.velnedex.android.ane.tools.AndroidToolsInterface.uri.URI";
	public final static String LAUNCH_PREFERENCES_KEY_UTM_SRC = "com.velnedex.android.ane.tools.AndroidToolsInterface.UTM_SRC";
	public final static String LAUNCH_PREFERENCES_KEY_UTM_CAM = "com.velnedex.android.ane.tools.AndroidToolsInterface.UTM_CAM";
	public final static String LAUNCH_PREFERENCES_KEY_UTM_CNT = "com.velnedex.android.ane.tools.AndroidToolsInterface.UTM_CNT";
	public final static String LAUNCH_PREFERENCES_KEY_UTM_MED = "com.velnedex.android.ane.tools.AndroidToolsInterface.UTM_MED";
	/**
	 * Static, so it outlives this activity and later instances reuse it.
	 */
	private static RequestQueue queue = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// Every path through decideActionToDo finishes this activity, except a null intent or a
		// null package name.
		decideActionToDo(getIntent());

	}
	
	/**
	 * Reads the mailman callbacks, utm parameters and deep link from the received intent,
	 * fires the mailman callback request if there is one, and then either launches the
	 * game entry point or, for a dismissed callback, finishes without launching.
	 * @param data the intent that started this activity
	 */
	protected void decideActionToDo(Intent data)
	{
		// With no intent, the activity neither launches the app nor finishes.
		if (data == null)
		{
			Log.w(TAG, "***ANE*** No intent found!");
		}
		else
		{
			Log.i(TAG, "***ANE*** Intent: " + data.toString());


			Uri launchUri = data.getData();
			String launchUriMailManCallback = null;
			try
			{
				// A missing MM_CB extra makes doesContain throw, so the catch leaves the value
				// null. An untrusted URL instead yields an empty string, which is non-null and so
				// still reaches the request branch below, where it is rejected again.
				launchUriMailManCallback = generateMailmanUrl(data.getStringExtra(INTENT_KEY_MM_CB));
			}
			catch (Exception e)
			{
				Log.i(TAG, "***ANE*** Error Generating MailManCallBack: ");
				// On any failure the raw extra, not a generated URL, is what launchActivity later
				// stores.
				launchUriMailManCallback = data.getStringExtra(INTENT_KEY_MM_CB);
			}
			String intentMailManCancelCallback = data.getStringExtra(INTENT_KEY_DELETED_MM_CB);

			String intentUtmSource = data.getStringExtra(INTENT_KEY_UTM_SOURCE);
			String intentUtmContent = data.getStringExtra(INTENT_KEY_UTM_CONTENT);
			String intentUtmMedium = data.getStringExtra(INTENT_KEY_UTM_MEDIUM);
			String intentUtmCampaign = data.getStringExtra(INTENT_KEY_UTM_CAMPAIGN);
			String intentDeepLink = data.getStringExtra(INTENT_DEEP_LINK_PATH);

			// Any "utm_" in the URI text, even outside the query, replaces all four utm values
			// with the ones from checkLaunchUriForUtm. An extra whose parameter is missing from
			// the URI therefore becomes null.
			if (null != launchUri && launchUri.toString().contains("utm_"))
			{
				Map<String, String> utmmap = checkLaunchUriForUtm(launchUri);
				intentUtmSource = utmmap.get(LAUNCH_PREFERENCES_KEY_UTM_SRC);
				intentUtmCampaign = utmmap.get(LAUNCH_PREFERENCES_KEY_UTM_CAM);
				intentUtmContent = utmmap.get(LAUNCH_PREFERENCES_KEY_UTM_CNT);
				intentUtmMedium = utmmap.get(LAUNCH_PREFERENCES_KEY_UTM_MED);
			}
			
			// When both extras are present, only the MM_CB request is sent, and it has no dismiss
			// header. The non-null cancel extra still skips the launch below.
			if (launchUriMailManCallback != null)
			{
				// Passes the raw extra rather than launchUriMailManCallback, so
				// executeMailmanRequest verifies and decorates the URL again.
				executeMailmanRequest(data.getStringExtra(INTENT_KEY_MM_CB),this.getBaseContext(), false);
			} else if (intentMailManCancelCallback != null)
			{
				executeMailmanRequest(intentMailManCancelCallback,this.getBaseContext(), true);
			}

			// a dismissed callback finishes without launching the game
			if (intentMailManCancelCallback == null)
			{
				launchActivity(getApplicationContext().getPackageName(), null, launchUri, launchUriMailManCallback, intentUtmSource, intentUtmCampaign, intentUtmContent, intentUtmMedium,intentDeepLink);
				return;
			}
			finish();
		}
	}
	
	/**
	 * Puts each utm query parameter found on the URI under its LAUNCH_PREFERENCES key. Absent
	 * parameters get no entry, so get returns null for them.
	 */
	protected Map<String, String> checkLaunchUriForUtm(Uri launchUri)
	{
		Map<String, String> utmmap = new HashMap<String, String>(1, 1.0F);
		if (launchUri.getQueryParameter("utm_content") != null){ utmmap.put(LAUNCH_PREFERENCES_KEY_UTM_CNT, launchUri.getQueryParameter("utm_content")); }
		if (launchUri.getQueryParameter("utm_source") != null)	{ utmmap.put(LAUNCH_PREFERENCES_KEY_UTM_SRC, launchUri.getQueryParameter("utm_source")); }
		if (launchUri.getQueryParameter("utm_medium") != null)	{ utmmap.put(LAUNCH_PREFERENCES_KEY_UTM_MED, launchUri.getQueryParameter("utm_medium")); }
		if (launchUri.getQueryParameter("utm_campaign") != null){ utmmap.put(LAUNCH_PREFERENCES_KEY_UTM_CAM, launchUri.getQueryParameter("utm_campaign")); }
		return utmmap;
	}
	protected void launchActivity(final String packageName, final String activityName, final Uri	 uri, final String mailmanCallbackUrl, final String utmSource, final String utmCampaign, final String utmContent, final String utmMedium, final String deepLinkPath)
	{
		String actualPackageName = packageName;
		String actualActivityName = activityName;

		// A null package name only logs; the activity is not finished.
		if (actualPackageName == null)
		{
			Log.e(TAG, "Unable to read the package name and/or the activity name to launch : {" + packageName + "," + activityName + "}");
		}
		else
		{
			if (actualActivityName == null)
			{
				// activityName only names the stored properties; the activity actually started is
				// whatever the package manager's launch intent points at.
				actualActivityName = "AppEntry";
			}
			// Only non-null values get entries, so a reader of the stored properties sees an
			// absent key rather than null.
			Map<String, String> launchPreferences = new HashMap<String, String>(1, 1.0F);
			if (uri != null)
			{  
				String urlString = uri.toString();
				launchPreferences.put(LAUNCH_PREFERENCES_KEY_URI, urlString); 
			}
			if (mailmanCallbackUrl != null)	{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_MM_CB, mailmanCallbackUrl); }
			if (utmSource != null)			{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_UTM_SRC, utmSource); }
			if (utmCampaign != null)		{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_UTM_CAM, utmCampaign); }
			if (utmContent != null)			{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_UTM_CNT, utmContent); }
			if (utmMedium != null)			{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_UTM_MED, utmMedium); }
			if (deepLinkPath != null)			{ launchPreferences.put(LAUNCH_PREFERENCES_KEY_DEEP_LINK, deepLinkPath); }

			Miscellaneous.storeProperties(this.getBaseContext(), actualPackageName, actualActivityName, launchPreferences, null);

			Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			startActivity(intent);

			Log.d(TAG, "***ANE*** Launching " + actualPackageName + "." + actualActivityName);
			// Finishing after startActivity removes this activity, so back navigation does not
			// return to it.
			finish();
		}

	}

	/**
	 * One request queue, made on the first call, serves every call. Any exception from the
	 * generator, or the empty URL it gives for an untrusted one, aborts the callback; responses and
	 * errors are only logged.
	 */
	protected void executeMailmanRequest(String mmUrl, final Context context, final Boolean callbackForUnsubscribed)
	{
		if (queue == null)
		{
			queue = Volley.newRequestQueue(context);
		}
		String mailmanUrl;
		try
		{
			mailmanUrl = generateMailmanUrl(mmUrl);
		}
		catch (Exception e)
		{
			mailmanUrl = "";
		}
		if (mailmanUrl.length() == 0)
		{
			Log.w(TAG, "The url [" + mmUrl + "] is not valid. Aborting mailman callback");
			return;
		}

		// The anonymous subclass overrides getHeaders, so the callbackForUnsubscribed value
		// captured here decides the headers of this request.
		StringRequest request = new StringRequest(Request.Method.GET, mailmanUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, "Mailman callback response is: " + response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.w(TAG, "Mailman callback failed: " + error.toString());
			}
		})
		{

			@Override
			public HashMap<String, String> getHeaders()
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				// Only a dismissed callback carries the X-InteractionType header; a normal
				// callback sends no extra headers.
				if (callbackForUnsubscribed)
				{
					headers.put("X-InteractionType", "dismiss");
				}
				return headers;
			}
		};
		queue.add(request);
	}

	/**
	 * Yields for example "osVersion=33" from the SDK level.
	 */
	protected String getOSVersionQuery()
	{
		int version = android.os.Build.VERSION.SDK_INT;
		return "osVersion=" + version;
	}

	/**
	 * Falls back to "Unknown" when the package manager does not know this package, giving
	 * "appVersion=Unknown"; a null versionName is concatenated as the text null.
	 */
	protected String getAppBuildVersionQuery()
	{
		String versionName;
		try
		{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			versionName = "Unknown";
		}


		return "appVersion=" + versionName;
	}

	/**
	 * Formats whatever ToolsBox.getInstallerName returns as the platform query pair.
	 */
	protected String getPlatformQuery()
	{
		return "platform=" + ToolsBox.getInstallerName(getApplicationContext());
	}

	/**
	 * Decodes with Base64.DEFAULT and turns the bytes into text with the platform default charset,
	 * which is UTF-8 on Android. Android's decoder reports malformed input with
	 * IllegalArgumentException, which propagates to the caller.
	 */
	protected String b64Decode(String testB64Url) throws Base64DataException
	{

		byte[] results = Base64.decode(testB64Url, Base64.DEFAULT);
		return new String(results);
	}

	protected String generateMailmanUrl(String mmUrl) throws Exception
	{
		String stringToBeChecked = mmUrl;

		if (!doesContain(stringToBeChecked, "https://"))
		{
			try
			{
				stringToBeChecked = b64Decode(stringToBeChecked);
			}
			catch (Base64DataException e)
			{

				e.printStackTrace();
				return "";
			}
		}
		// Verification runs on the decoded text, so an encoded URL must also decode to an https
		// URL on an accepted host.
		if (!verifyMailmanUrl(stringToBeChecked))
		{
			Log.e(TAG, "The mailman callback url is not valid. Untrusted url.");
			return "";
		}
		String platform = getPlatformQuery();
		String appVersion = getAppBuildVersionQuery();
		String osVersion = getOSVersionQuery();

		return stringToBeChecked + (stringToBeChecked.contains("?") ? "&" : "?") + platform + "&" + appVersion + "&" + osVersion;

	}

	protected boolean verifyMailmanUrl(String mailmanStringUrl)
	{
		Boolean validResult = false;

		// Check if the url uses https and a trusted mailman host

		Uri mailmanUri = Uri.parse(mailmanStringUrl.trim());
		String host = mailmanUri.getHost();

		if ("https".equalsIgnoreCase(mailmanUri.getScheme()) && host != null)
		{
			if (isHostOrSubdomain(host, "notify-alpha.example"))
				validResult = true;
			else if (isHostOrSubdomain(host, "notify-beta.example"))
				validResult = true;
			else if (isHostOrSubdomain(host, "notify-gamma.example"))
				validResult = true;
			else if (isHostOrSubdomain(host, "notify-delta.example"))
				validResult = true;
		}

		return validResult;
	}

	// True when host is the given domain or one of its subdomains.
	private static boolean isHostOrSubdomain(String host, String domain)
	{
		// Only the host is lower-cased with Locale.US, so the domain must already be lower case.
		// The leading dot in the suffix keeps a host such as "xnotify-alpha.example" from
		// matching.
		String normalizedHost = host.toLowerCase(Locale.US);
		return normalizedHost.equals(domain) || normalizedHost.endsWith("." + domain);
	}

	// Matches subItem as a regular expression bounded by word boundaries.
	private static boolean doesContain(String string, String subItem)
	{
		String pattern = "\\b" + subItem + "\\b";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(string);
		return m.find();
	}
	
	

}
