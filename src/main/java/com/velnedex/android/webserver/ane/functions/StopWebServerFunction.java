/*
 * Stops the local web server when ActionScript calls it and returns null; if nothing is running,
 * it only resets the manager's running flag to false.
 */
package com.velnedex.android.webserver.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.android.webserver.ane.server.NativeWebServerManager;

public class StopWebServerFunction implements FREFunction {
	private static String TAG = StopWebServerFunction.class.getName();

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		Log.d(TAG, "StopWebServerFunction");
		NativeWebServerManager.stop();
		return null;
	}
}
