/*
 * Android half of an ActionScript native extension context. getFunctions builds the
 * name-to-function table that ActionScript calls by string key. The registered functions and
 * helper classes then call back into the public perform… and rating methods here, which show
 * dialogs, start intents or begin cloud messaging registration. Outcomes that have no activity to
 * return through, such as no matching app or a missing sender id, reach ActionScript as status
 * events. The appVersion field is shared state: rating counts are read and written under it, so
 * they use "0.0.1" until setAppVersion is called.
 */
package com.velnedex.toolsnative;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.adobe.fre.FREFunction;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.ane.StoreInstallerFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.common.tools.fwk.IDispatchStatusEventEnabled;
import com.velnedex.toolsnative.advertiserid.AdvertiserIdFunction;
import com.velnedex.toolsnative.advertiserid.AmazonAdvertiserIdFunction;
import com.velnedex.toolsnative.file.UnzipFunction;
import com.velnedex.toolsnative.image.ProcessLobbyImagesFunction;
import com.velnedex.toolsnative.immersive.ImmersiveHeightFunction;
import com.velnedex.toolsnative.immersive.ImmersiveModeFunction;
import com.velnedex.toolsnative.immersive.ImmersiveWidthFunction;
import com.velnedex.toolsnative.immersive.IsImmersiveModeSupportedFunction;
import com.velnedex.toolsnative.immersive.IsInImmersiveModeFunction;
import com.velnedex.toolsnative.immersive.ResetImmersiveModeFunction;
import com.velnedex.toolsnative.logs.LogFunction;
import com.velnedex.toolsnative.misc.BuildConstantsFunction;
import com.velnedex.toolsnative.misc.Miscellaneous;
import com.velnedex.toolsnative.misc.clipboard.CopyToClipboardFunction;
import com.velnedex.toolsnative.misc.graphic.IsTabletFunction;
import com.velnedex.toolsnative.misc.graphic.ScreenDensityFunction;
import com.velnedex.toolsnative.misc.locale.LocaleCountryCodeFunction;
import com.velnedex.toolsnative.misc.locale.LocaleLanguageCodeFunction;
import com.velnedex.toolsnative.misc.network.ConnectivityFunction;
import com.velnedex.toolsnative.misc.prefs.CleanStoredInstallURIInfoFunction;
import com.velnedex.toolsnative.misc.prefs.CleanStoredLaunchURIInfoFunction;
import com.velnedex.toolsnative.misc.prefs.ReadPropertyFromPreferencesFunction;
import com.velnedex.toolsnative.misc.prefs.ReadStoredInstallURIInfoFunction;
import com.velnedex.toolsnative.misc.prefs.ReadStoredLaunchURIInfoFunction;
import com.velnedex.toolsnative.misc.prefs.WritePropertiesToPreferencesFunction;
import com.velnedex.toolsnative.misc.rate.RatingFunction;
import com.velnedex.toolsnative.misc.rate.RatingResetFunction;
import com.velnedex.toolsnative.misc.self.DeviceIsLockedFunction;
import com.velnedex.toolsnative.misc.self.RestartMainActivityFunction;
import com.velnedex.toolsnative.misc.self.StopMainActivityFunction;
import com.velnedex.toolsnative.misc.send.SendEmailFunction;
import com.velnedex.toolsnative.misc.send.SendSmsFunction;
import com.velnedex.toolsnative.notification.NotificationFunction;
import com.velnedex.toolsnative.notification.TestNotificationFunction;
import com.velnedex.toolsnative.notification.ToastFunction;
import com.velnedex.toolsnative.notification.cm.CloudMessagingRegisterFunction;
import com.velnedex.toolsnative.notification.cm.amazon.AmazonCloudMessagingUtils;
import com.velnedex.toolsnative.notification.cm.google.GooglePlayCloudMessagingUtils;
import com.velnedex.toolsnative.sha1.ValidateCheckSumDigestFunction;
import com.velnedex.toolsnative.sha1.ValidateSha1CheckSumKeyFunction;
import com.velnedex.toolsnative.uuid.AppStoreUrlFunction;
import com.velnedex.toolsnative.uuid.ApplicationPackageFunction;
import com.velnedex.toolsnative.uuid.GetGoogleAccountsFunction;
import com.velnedex.toolsnative.uuid.IdAndroidFunction;
import com.velnedex.toolsnative.uuid.IdSelfGeneratedFunction;
import com.velnedex.toolsnative.uuid.PackageBase64Function;
import com.velnedex.toolsnative.web.BackWebViewFunction;
import com.velnedex.toolsnative.web.CloseWebViewFunction;
import com.velnedex.toolsnative.web.GetIsBackEnabledWebViewFunction;
import com.velnedex.toolsnative.web.GetUrlWebViewFunction;
import com.velnedex.toolsnative.web.GetViewPortWebViewFunction;
import com.velnedex.toolsnative.web.LoadUrlWebViewFunction;
import com.velnedex.toolsnative.web.SetViewPortWebViewFunction;
import com.velnedex.toolsnative.web.gamesyslogin.OpenVelnedexLoginWebViewFunction;
import com.velnedex.toolsnative.web.superslick.OpenSuperSlickWebViewFunction;

import java.util.List;
import java.util.Map;

/**
 * Extension context that both exposes the function table and acts as the status-event target for
 * the helpers it is passed to, for example the cloud messaging utils that receive this instance on
 * registration.
 */
public class ToolsContext extends AbstractContext implements IDispatchStatusEventEnabled {

	/**
	 * Log tag for this context, also handed to the base class through getTAG.
	 */
	private static final String TAG = ToolsContext.class.getSimpleName();
	
	public ToolsContext(final String extensionIdentifier) {
		super(extensionIdentifier);
	}

	/**
	 * Version key for rating-count storage; stays at this default until setAppVersion replaces it.
	 */
	private String appVersion = "0.0.1";
	
	public boolean cmEnabled = false;
	
	/**
	 * Called when this context is disposed.
	 */	
	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}

	/**
	 * This method automatically initializes an ActionScript context (ie. {@link FREContext}) when the extension/context is created.
	 * <p>
	 * All {@link FREFunction}s need to be returned in order to be usable within ActionScript
	 */		
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		Log.d(TAG, "getFunctions");

		// The base class's map is extended in place, so any key put below replaces an entry the
		// base registered under the same name.
		@SuppressWarnings("unchecked")
		Map<String, FREFunction> map = super.getFunctions();

		// notify
		map.put("notify.repeat", new NotificationFunction());
		map.put("notify.test", new TestNotificationFunction());
		map.put("toast", new ToastFunction());
		
		// uuid
		map.put("id.built_in.uuid", new IdAndroidFunction()); 
		map.put("id.self_generated", new IdSelfGeneratedFunction()); 
		map.put("id.package", new ApplicationPackageFunction());
		map.put("id.package.base64", new PackageBase64Function());
		// The installer-store lookup comes from the shared tools library rather than this package.
		map.put("id.platform", new StoreInstallerFunction());
		map.put("id.store.url", new AppStoreUrlFunction());
		map.put("id.advertiser.info", new AdvertiserIdFunction());
		map.put("id.amazon.advertiser.info", new AmazonAdvertiserIdFunction());
		map.put("id.account.google.all", new GetGoogleAccountsFunction()); 
	
		// file
		map.put("file.unzip", new UnzipFunction()); 

		// miscs
		map.put("misc.locale.country", new LocaleCountryCodeFunction()); 
		map.put("misc.locale.language", new LocaleLanguageCodeFunction());
		map.put("misc.build.constants", new BuildConstantsFunction());
		map.put("misc.graphic.dpi", new ScreenDensityFunction()); 
		map.put("misc.graphic.is_tablet", new IsTabletFunction()); 
		map.put("misc.self.restart", new RestartMainActivityFunction()); 
		map.put("misc.self.stop", new StopMainActivityFunction()); 
		map.put("misc.self.is_device_locked", new DeviceIsLockedFunction()); 
		map.put("misc.send.sms", new SendSmsFunction());
		map.put("misc.send.email", new SendEmailFunction());
		map.put("misc.network.signal.strength", new ConnectivityFunction());
		map.put("misc.rate.try", new RatingFunction());
		map.put("misc.rate.reset", new RatingResetFunction());
		map.put("misc.info.launch.read", new ReadStoredLaunchURIInfoFunction());
		map.put("misc.info.launch.clean", new CleanStoredLaunchURIInfoFunction());
		map.put("misc.info.install.read", new ReadStoredInstallURIInfoFunction());
		map.put("misc.info.install.clean", new CleanStoredInstallURIInfoFunction());
		map.put("misc.prefs.read", new ReadPropertyFromPreferencesFunction());
		map.put("misc.prefs.write", new WritePropertiesToPreferencesFunction());
		map.put("misc.clipboard.copy", new CopyToClipboardFunction());
		map.put("misc.sha1.validate", new ValidateSha1CheckSumKeyFunction());
		map.put("misc.sha1.digest.validate", new ValidateCheckSumDigestFunction());
		
		// immersive
		map.put("misc.immersive.supported", new IsImmersiveModeSupportedFunction());
		map.put("misc.immersive.current.state", new IsInImmersiveModeFunction());
		map.put("misc.immersive.immersive", new ImmersiveModeFunction());
		map.put("misc.immersive.reset", new ResetImmersiveModeFunction());
		map.put("misc.immersive.width", new ImmersiveWidthFunction());
		map.put("misc.immersive.height", new ImmersiveHeightFunction());

		// web
		map.put("web.open.gamesyslogin", new OpenVelnedexLoginWebViewFunction());
		map.put("web.open.superslick", new OpenSuperSlickWebViewFunction());
		map.put("web.load.url", new LoadUrlWebViewFunction());
		map.put("web.get.url", new GetUrlWebViewFunction());		
		map.put("web.set.viewport", new SetViewPortWebViewFunction());		
		map.put("web.get.viewport", new GetViewPortWebViewFunction());		
		map.put("web.get.isbackenabled", new GetIsBackEnabledWebViewFunction());		
		map.put("web.back", new BackWebViewFunction());		
		map.put("web.close", new CloseWebViewFunction());	

		// images		
		map.put("image.process.lobby", new ProcessLobbyImagesFunction());	

		// cm
		map.put("cm.register", new CloudMessagingRegisterFunction());	
		
		// logs
		map.put("log", new LogFunction());
		// done
		return map;
	}
	
	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Intentionally empty: this context takes no action when the base reports an action as done.
	 */
	@Override
	public void notifyActionDone() {}

	/**
	 * Public entry for the rating flow; the caller supplies every label and text, none are
	 * defaulted here.
	 */
	public void performRatingAction(final String title, final String message, final String rateBtnText, final String remindMeBtnText, final String cancelBtnText) {
		showRatingDialog(title, message, rateBtnText, remindMeBtnText, cancelBtnText);
	}

	/**
	 * Builds a three-button dialog on the current activity. Rate dismisses and opens a store page,
	 * cancel only dismisses, and remind-me dismisses and stores 1073741823 as the rating count for
	 * the current appVersion.
	 */
	private void showRatingDialog(final String title, final String message, final String rateBtnText, final String remindMeBtnText, final String cancelBtnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setPositiveButton(rateBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				launchRatingIntent();
			}
		});

		builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(remindMeBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Goes through saveRatingCount, so the value is stored under whatever appVersion
				// holds when the button is pressed, not when the dialog was built.
				saveRatingCount(1073741823);
			}
		});

		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Chooses between two store URLs for this app's own package name, then starts a view intent
	 * for the chosen one.
	 */
	private void launchRatingIntent() {
		String appPkg = getActivity().getApplicationContext().getPackageName();

		PackageManager pkgMgr = getActivity().getPackageManager();
		String installer = pkgMgr.getInstallerPackageName(appPkg);
		Uri uri = Uri.parse("http://market.android.com/details?id=" + appPkg);
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Falls back to the Amazon URL only when both conditions hold: the installer is not the
		// Play Store (null or lacking "com.android.vending"), and nothing resolves the market URL.
		// Example: installer null with a browser installed keeps the market URL; an
		// Amazon-installed app with no handler switches to Amazon.
		if ((installer == null || !installer.contains("com.android.vending")) && pkgMgr.queryIntentActivities(rateAppIntent, 0).size() == 0) {
			uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPkg);
			rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		} 
		try {
			getActivity().startActivity(rateAppIntent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No application to open " + uri, e);
		}
	}

	/**
	 * Opens a mailto: compose screen with no recipient. Subject and body are added only when
	 * non-null, and the body is parsed as HTML, so markup such as <b> becomes styled text rather
	 * than literal tags.
	 */
	public void performEmailAction(final String emailBody, final String emailSubject, final String chooserTitle) {

		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

		if (emailSubject != null) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}

		if (emailBody != null) {
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		}

		// Resolving first avoids an ActivityNotFoundException from startActivity and reports the
		// absence as a status event instead.
		if (!checkActivityForIntent(emailIntent)) {
			dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_SEND_EMAIL_NO_APPLICATION", "com.velnedex.android.ane.tools.LEVEL_SEND_EMAIL");
		} else {
			getActivity().startActivity(emailIntent);
		}
	}

	/**
	 * Opens the messaging app through a view intent typed "vnd.android-dir/mms-sms"; the text goes
	 * in the "sms_body" extra only when non-null.
	 */
	public void performSmsAction(final String smsText, final String chooserTitle) {
		final Intent smsIntent  = new Intent(Intent.ACTION_VIEW );

		if (smsText != null) {
			smsIntent.putExtra("sms_body", smsText);
		}

		smsIntent.setType("vnd.android-dir/mms-sms");

		// As with email, a status event replaces the launch when no activity can handle the
		// intent.
		if (!checkActivityForIntent(smsIntent)) {
			dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_SEND_SMS_NO_APPLICATION", "com.velnedex.android.ane.tools.LEVEL_SEND_SMS");
		} else {
			getActivity().startActivity(smsIntent);
		}
	}

	/**
	 * Asks the package manager with flags 0 for activities matching the intent and logs how many
	 * matched. Returns true when at least one does, so an empty list means false.
	 */
	private boolean checkActivityForIntent(final Intent intent) {
		final PackageManager pkgMgr = getActivity().getPackageManager();

		List<ResolveInfo> list = pkgMgr.queryIntentActivities(intent, 0);
		String res = "Original intent : "+String.valueOf(list.size());
		Log.d(TAG, res);
		return list.size() != 0;
	}
	
	/**
	 * These three Amazon hooks have empty bodies here and do nothing when called.
	 */
	public void performAmazonAuthentication() {}
	public void performAmazonQueryState() {}
	public void performAmazonLogout() {}
	
	/**
	 * Always dispatches an in-progress event first, then picks a store and its sender id. An
	 * explicit storeName wins, unless it is null or the literal "PLATFORM_UNKOWN" (spelled that
	 * way), in which case ToolsBox detects the installer. Example: storeName null, detected
	 * "GOOGLE_PLAY_STORE", googleSenderId null, metadata value present, so registration runs with
	 * the metadata id.
	 */
	public void performCloudMessagingRegistration(final String googleSenderId, final String amazonSenderId, final String storeName) {
		
		dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_IN_PROGRESS", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");

		String installer = storeName;
		if (installer == null || "PLATFORM_UNKOWN".equals(storeName)) {
			installer = ToolsBox.getInstallerName(getActivity());
		}
		
		// For the Amazon store, a null sender-id argument falls back to the Amazon metadata entry;
		// a null from both yields the Amazon not-found event.
		if ( "AMAZON_APP_STORE".equals(installer)) {
			String senderId = amazonSenderId;
			if (senderId == null) {
				senderId = getMetadataAmazonSenderId(getActivity());
			}
			
			if (senderId != null) {
				AmazonCloudMessagingUtils.register(senderId, this);
			} else {
				dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_AMAZON", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
			}
		
		} else if ("GOOGLE_PLAY_STORE".equals(installer)) {
			String senderId = googleSenderId;
			
			if (senderId == null) {
				senderId = getMetadataGoogleSenderId(getActivity());
			}
			
			if (senderId != null) {
				GooglePlayCloudMessagingUtils.register(senderId, this);
			} else {
				dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_GOOGLE", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
			}
		}
	}
	
	/**
	 * Maps an error to a status event. A null code becomes the generic cloud messaging error at
	 * registration level. A code containing "CODE_CLOUD_MESSAGING_ERROR", such as the
	 * sender-id-not-found codes above, keeps registration level. Any other code is sent at the
	 * cloud messaging error level.
	 */
	public void dispatchErrorCodeEvent(final Throwable throwable, final String errorCode) {
		if (errorCode == null) {
			dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
		} else {
			if (errorCode.contains("CODE_CLOUD_MESSAGING_ERROR")) {
				dispatchStatusEvent(errorCode, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
			} else {
				dispatchStatusEvent(errorCode, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_ERROR");
			}
		}
		// The throwable is optional and only logged; it never changes which event is sent.
		if (throwable != null) {
			Log.e(TAG, throwable.getMessage(), throwable);
		}
	}

	/**
	 * rootPackage must be non-null because startsWith is called on it directly.
	 */
	public void performLaunchActivity(final String rootPackage, final String activityName) {
		String actualPackageName = rootPackage;
		
		// Adds the "air." prefix only when it is missing, so "com.example.game" becomes
		// "air.com.example.game" while an already prefixed name is left unchanged.
		if (!actualPackageName.startsWith("air.")) {
			actualPackageName = "air." + actualPackageName;
		}
		
		String actualActivityName = activityName;
		
		// A null activity name defaults to "AppEntry".
		if (actualActivityName == null) {
			actualActivityName = "AppEntry";
		}
		
		// Rather than starting the target directly, starts AndroidToolsInterface and passes the
		// action, package and activity as extras for it to carry out.
		Intent intent = new Intent(getActivity(), AndroidToolsInterface.class);
		intent.putExtra("INTENT_KEY_ACTION_TO_DO", "com.velnedex.android.ane.tools.TOOLS_INTERFACE_ACTION_LAUNCH_MAIN_ACTIVITY");
		intent.putExtra("INTENT_KEY_PACKAGE_NAME", actualPackageName);
		intent.putExtra("INTENT_KEY_ACTIVITY_NAME", actualActivityName);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Updates the in-memory version first, so rating calls made right after use it. It also stores
	 * the version under "appVersionSB"; apply writes to disk asynchronously.
	 */
	public void setAppVersion(final String appVersion) {
		this.appVersion = appVersion;
		SharedPreferences preferences = Miscellaneous.getAppPreferences(getAndroidContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("appVersionSB", appVersion);		
		editor.apply();
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * Reads the stored count for the current appVersion, so a version change reads a separate
	 * count.
	 */
	public int getRatingCount() {
		return Miscellaneous.getRatingCount(getActivity(), appVersion);
	}

	/**
	 * Writes the count under the current appVersion; the remind-me button uses this path.
	 */
	public void saveRatingCount(int count) {
		Miscellaneous.saveRatingCount(getActivity(), count, appVersion);
	}

	public void resetRatingCount(final Context context) {
		// Clears the count for the current appVersion, using the activity as context.
		Miscellaneous.resetRatingCount(getActivity(), appVersion);
	}

	/**
	 * Always returns null here, so callers must handle a null result.
	 */
	public SharedPreferences getVersionAppPreferences() {
		return null;
	}
	
	/**
	 * Reads the Google sender id from the metadata entry under this key; a null result makes
	 * registration report the Google not-found event.
	 */
	private static String getMetadataGoogleSenderId(final Context context) {
		return getMetadata(context, "com.velnedex.android.ane.tools.METADATA_CM_GOOGLE_PLAY_SENDER_ID");
	}

	/**
	 * Same lookup for the Amazon sender id under its own metadata key.
	 */
	private static String getMetadataAmazonSenderId(final Context context) {
		return getMetadata(context, "com.velnedex.android.ane.tools.METADATA_CM_AMAZON_SENDER_ID");
	}
}
