/*
 * The AIR native extension entry point: each createContext call returns a new WebServerContext for
 * the given id, and the other lifecycle calls only log.
 */
package com.velnedex.android.webserver.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class WebServerExtension implements FREExtension {
	private static final String TAG = WebServerExtension.class.getSimpleName();

	@Override
	public void initialize() {
		Log.d(TAG, "initialize");
	}

	@Override
	public FREContext createContext(String extensionId) {
		Log.d(TAG, "createContext");
		return new WebServerContext(extensionId);
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}
}
