/*
 * Activity that runs the base setup on creation and reads its launching intent without acting on
 * it.
 */
package com.velnedex.toolsnative.notification;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getIntent();
	}


}
