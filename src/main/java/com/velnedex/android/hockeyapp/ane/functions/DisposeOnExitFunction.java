/*
 * Unregisters the HockeyApp update manager and returns a boolean telling whether that call
 * completed without throwing. Any arguments passed in are ignored.
 */
package com.velnedex.android.hockeyapp.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.hockeyapp.ane.HockeyAppContext;

import net.hockeyapp.android.UpdateManager;

public class DisposeOnExitFunction implements FREFunction
{
	private static final String TAG = DisposeOnExitFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		HockeyAppContext ctx = (HockeyAppContext)context;
		// Only the UpdateManager is unregistered here; no crash-manager cleanup happens in this
		// function.
		Boolean res = dispose( ctx );
		
		FREObject result = null;
		try
		{
			Log.d( TAG, "Returning <" + res + ">" );
			result = FREObject.newObject( res.booleanValue() );
		}
		catch ( FREWrongThreadException e )
		{
			Log.e( TAG, "Unable to convert the result <" + res + "> into a FRE object", e );
		}
		
		return result;
	}

	private Boolean dispose( HockeyAppContext context )
	{
		// Starts as true and flips to false only if unregister throws; the exception is logged and
		// swallowed.
		Boolean success = true;
		
		try
		{
			Log.i( TAG, "Unregistering UpdateManager" );
			UpdateManager.unregister();
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Error unregistering UpdateManager: " + e.getMessage() );
			success = false;
		}
		
		return success;
	}

}
