package com.velnedex.toolsnative.notification.alarm;

import com.velnedex.toolsnative.notification.statusbar.SBNotificationBroadcastReceiver;

/**
 * Receives the alarms set by {@link AlertManager} and hands them to the status-bar notification service.
 */
public class AlarmBroadcastReceiver extends SBNotificationBroadcastReceiver {

	private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();

	@Override
	protected String getTAG() {
		return TAG;
	}
}
