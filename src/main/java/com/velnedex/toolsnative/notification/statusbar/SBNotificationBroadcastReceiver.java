package com.velnedex.toolsnative.notification.statusbar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public abstract class SBNotificationBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Explicitly specify that SBNotificationMessageIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), SBNotificationMessageIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		Log.d(getTAG(), "Starting: " + comp);
		// The incoming intent is redirected in place, so the service still receives its original
		// action and extras; the service must release the wake lock this acquires.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
	
	protected abstract String getTAG();
}
