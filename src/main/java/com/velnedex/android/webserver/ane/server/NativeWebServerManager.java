/*
 * Holds one local web server for the whole process in static fields. start replaces any existing
 * server with a new one on localhost port 8080 that serves the given root. stop shuts the server
 * down and clears the running flag, which isRunning reports.
 */
package com.velnedex.android.webserver.ane.server;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class NativeWebServerManager {
	private static final String TAG = NativeWebServerManager.class.getName();

	private static Boolean mIsRunning = Boolean.valueOf(false);

	private static SlickSimpleWebServer mServer = null;

	public static void start(final File root, final boolean debug) {
		Log.d(TAG, "Start: " + root.getPath());

		if (mServer != null)
			stop();
		mServer = new SlickSimpleWebServer("localhost", 8080, root, !debug);
		try {
			mServer.start(10000);
			mIsRunning = Boolean.valueOf(true);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();

			// After a failed start this leaves mServer null and the flag false.
			stop();
		}
	}

	public static void stop() {
		Log.d(TAG, "Stop");

		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
		mIsRunning = Boolean.valueOf(false);
	}

	public static Boolean isRunning() {
		return mIsRunning;
	}
}
