/*
 * Answers whether the local web server is running by wrapping the manager's flag in a Boolean
 * FREObject; on a wrong-thread error the call returns null instead.
 */
package com.velnedex.android.webserver.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.webserver.ane.server.NativeWebServerManager;

public class IsRunningWebServerFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject object = null;

		try {
			object = FREObject.newObject(NativeWebServerManager.isRunning());
		} catch (FREWrongThreadException ex) {
		}
		return object;
	}
}
