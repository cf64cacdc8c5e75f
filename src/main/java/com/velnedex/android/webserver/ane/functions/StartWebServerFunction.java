/*
 * Starts the local web server from ActionScript, taking the first argument as the path of the
 * directory to serve. A path that does not exist, a server that is already running, or an FRE
 * conversion error is only logged. Every path through call returns null.
 */
package com.velnedex.android.webserver.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.webserver.ane.server.NativeWebServerManager;

import java.io.File;

public class StartWebServerFunction implements FREFunction {
    private static String TAG = StartWebServerFunction.class.getName();

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        Log.d(TAG, "StartWebServerFunction");
        try {
            String rootPath = args[0].getAsString();
            File localhostRoot = new File(rootPath);

            if (localhostRoot.exists()) {
                // Checking first keeps a repeated call from restarting the server, since the
                // manager's start stops any existing server before it creates a new one.
                if (!NativeWebServerManager.isRunning())
				{
					// debug is always false here, so the manager constructs the server with its
					// fourth argument set to true.
					NativeWebServerManager.start(localhostRoot, false);
				} else {
                    Log.d(TAG, "Web server already running");
                }
            } else
			{
				Log.e(TAG, "Error: The path supplied for the WebServer root does not exist");
			}
        } catch (FRETypeMismatchException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        } catch (FREInvalidObjectException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        } catch (FREWrongThreadException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
        return null;
    }
}
