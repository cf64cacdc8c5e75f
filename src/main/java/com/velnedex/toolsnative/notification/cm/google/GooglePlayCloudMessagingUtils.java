/*
 * Registers the device for Google cloud messaging and reports the outcome to a ToolsContext as
 * status or error events. A saved registration id is reused when valid. Otherwise the code checks
 * Play Services and then starts a background task that calls the messaging service up to three
 * times with a doubling delay, storing each reply. The task reports through a listener whose
 * callbacks set the shared cmEnabled flag and dispatch events. The GoogleCloudMessaging instance
 * is a static field, created lazily on the worker thread and reused by later tasks.
 */
package com.velnedex.toolsnative.notification.cm.google;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.notification.cm.utils.CloudMessageUtils;
import com.velnedex.toolsnative.notification.cm.utils.IRegistrationCMListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GooglePlayCloudMessagingUtils extends CloudMessageUtils
{
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Request code passed to the Play Services error dialog in the recoverable case.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static GoogleCloudMessaging gcm = null;

	/**
	 * With a valid saved id this returns true at once. When background registration starts, the
	 * returned value is cmEnabled as it stands before the task finishes; the real result arrives
	 * later through the listener.
	 */
	public static boolean register(final String senderIdentifier, final ToolsContext context)
	{
		final String regid = getRegistrationId(context.getAndroidContext(), TAG);

		if (regid == null || regid.length() == 0)
		{
			Log.d(TAG, "Trying to register for this Google sender ID: '" + senderIdentifier + "'");

			// For an unrecoverable failure checkServices has already dispatched its own status
			// event, so the caller receives that one and the no-device-client event below.
			if (checkServices(context, TAG))
			{
				Log.d(TAG, "Starting GCM Registration");
				registerInBackground(context.getAndroidContext(), senderIdentifier, TAG, new IRegistrationCMListener()
				{
					@Override
					public void onSuccess(String registrationId)
					{
						cmEnabled = true;
						Log.d(TAG, "Successfully Registered for GCM. Id: '" + registrationId + "'");
						context.dispatchStatusEvent(registrationId, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID");
					}

					@Override
					public void onError(Throwable ex, String errorCode)
					{
						cmEnabled = false;
						// registerInBackground always passes a null errorCode, which
						// dispatchErrorCodeEvent reports as the generic error. Its second call, from
						// onPostExecute, has no exception and only clears cmEnabled.
						if (ex != null)
						{
							Log.d(TAG, "Failed to register for GCM. : '" + ex.getMessage() + "'");
							context.dispatchErrorCodeEvent(ex, errorCode);
						}
					}
				});
			}
			else
			{
				cmEnabled = false;
				context.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_NO_DEVICE_CLIENT", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
				Log.i(TAG, "No valid Google Play Services found.");
			}
		}
		else
		{
			cmEnabled = true;
			context.dispatchStatusEvent(regid, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID");
		}
		return cmEnabled;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 */
	private static void registerInBackground(final Context context, final String senderIdentifier, final String tag, final IRegistrationCMListener listener)
	{
		new AsyncTask<Void, Void, String>()
		{
			// Delays run 1500, 3000 and 6000 ms; each failure sleeps before the loop re-checks, so
			// three failures sleep about 10.5 s in total.
			private final int maxAttempt = 3;
			private int currentAttempt = 0;
			private long currentBackoff = 1500; // Initial retry delay in milliseconds.
			private Throwable lastException = null;

			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				Log.i(tag, "Registering to cloud messaging server...");
				do
				{
					try
					{
						if (gcm == null)
						{
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						++currentAttempt;
						Log.d(tag, "Attempt " + currentAttempt + " / " + maxAttempt);

						// The reply is stored even when empty; only the loop condition treats a
						// null or empty reply as a failure to retry.
						msg = gcm.register(senderIdentifier);

						storeRegistrationId(context, msg);
					}
					catch (IOException ex)
					{
						handleException(ex);
					}
					catch (Throwable e)
					{
						handleException(e);
					}
				}
				while (currentAttempt < maxAttempt && (msg == null || msg.length() == 0));

				if (msg == null || msg.length() == 0)
				{
					listener.onError(lastException, null);
				}

				return msg;
			}
			
			// A non-IO error is logged with its stack trace but retried with the same backoff. If
			// the sleep is interrupted the delay is not doubled, yet the exception is still
			// recorded and the loop goes on.
			private void handleException(Throwable e)
			{
				try
				{	
					if (e instanceof IOException)
					{
						Log.d(tag, "Sleeping for " + currentBackoff + " ms before retrying GCM registration");
					}
					else
					{
						Log.e(tag, "Unexpected error has occured while registering for GCM", e);
					}
					Thread.sleep(currentBackoff);
					currentBackoff *= 2;
				}
				catch (InterruptedException e1)
				{
					Log.d(tag, "Thread interrupted: abort!");
				}
				lastException = e;
			}

			// Runs on the main thread after doInBackground returns; this is the only place that
			// calls onSuccess.
			@Override
			protected void onPostExecute(String regId)
			{
				if (regId == null || regId.length() == 0)
				{
					listener.onError(null, null);
				}
				else
				{
					listener.onSuccess(regId);
				}
			}

		}.execute();
	}

	/**
	 * Checks whether Google Play Services are available on the device.
	 * 
	 * @return true if the services can be used
	 */
	public static boolean checkServices(ToolsContext ctx, String tag)
	{
		boolean result = false;
		Log.d(tag, "Checking for GooglePlayServicesEnabled - 1");
		final int resultCodeRequest = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx.getAndroidContext());
		Log.d(tag, "After resultCodeRequest");
		Log.d(tag, "Result code: " + resultCodeRequest);
		// Both failure branches return false: the recoverable one shows the Play Services
		// resolution dialog over the context's activity, the other dispatches a
		// device-not-supported status event.
		if (resultCodeRequest != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCodeRequest))
			{
				Log.d(tag, "Is recoverable, trying to display Error Dialog");
				GooglePlayServicesUtil.getErrorDialog(resultCodeRequest, ctx.getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
				result = false;
			}
			else
			{
				ctx.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
				Log.i(tag, "Play services has not been found. GCM won't be supported on this device");
				result = false;
			}
		}
		else
		{
			Log.d(tag, "GPS enabled, returning true");
			result = true;
		}

		return result;
	}

}
