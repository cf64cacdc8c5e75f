/*
 * Exposes the local web server to the AIR runtime as a native extension context. getFunctions maps
 * the three names that the ActionScript side calls to function objects that start, stop or query
 * the server. Server state lives in NativeWebServerManager's static fields, and dispose only logs,
 * so disposing the context leaves a running server running.
 */
package com.velnedex.android.webserver.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.velnedex.android.webserver.ane.functions.IsRunningWebServerFunction;
import com.velnedex.android.webserver.ane.functions.StartWebServerFunction;
import com.velnedex.android.webserver.ane.functions.StopWebServerFunction;

import java.util.HashMap;
import java.util.Map;

public class WebServerContext extends FREContext {
	private static final String TAG = WebServerContext.class.getSimpleName();
	private String extensionId;

	public WebServerContext(final String extensionId) {
		this.extensionId = extensionId;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getFunctions");

		// A fresh map and fresh function objects are built on every call; the function objects
		// keep no state of their own.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("webserver.start", new StartWebServerFunction());
		functions.put("webserver.stop", new StopWebServerFunction());
		functions.put("webserver.is.running", new IsRunningWebServerFunction());

		return functions;
	}
}
