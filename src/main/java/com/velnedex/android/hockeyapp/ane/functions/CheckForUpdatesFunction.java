/*
 * Registers the HockeyApp update manager for the context's activity, using an app id passed in
 * from ActionScript, and reports success as a boolean. call extracts the id, delegates to
 * checkForUpdates, and converts the Boolean into an FREObject for the caller.
 */
package com.velnedex.android.hockeyapp.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.hockeyapp.ane.HockeyAppContext;

import net.hockeyapp.android.UpdateManager;

public class CheckForUpdatesFunction implements FREFunction
{
	private static final String TAG = CheckForUpdatesFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Throws ClassCastException if the extension's context is not a HockeyAppContext.
		HockeyAppContext ctx = (HockeyAppContext)context;
		String hockeyAppId = null;
		// The id is taken only when exactly one argument arrives. Any other count, or a failed
		// read, leaves it null, so nothing is registered and false is returned.
		if ( args != null && args.length == 1 )
		{
			try
			{
				hockeyAppId = args[0].getAsString();
			}
			catch ( IllegalStateException e )
			{
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}
			catch ( FRETypeMismatchException e )
			{
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}
			catch ( FREInvalidObjectException e )
			{
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}
			catch ( FREWrongThreadException e )
			{
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}
		}
		
		Boolean res = checkForUpdates( ctx, hockeyAppId );
		
		// Stays null when newObject throws, so the caller may get null rather than false.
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

	private Boolean checkForUpdates( HockeyAppContext context, String hockeyAppId )
	{
		// Null id means false and no call to UpdateManager. Otherwise true, turned to false only
		// when register throws; the exception message is logged and not rethrown.
		Boolean registered = hockeyAppId == null ? false : true;
		if ( hockeyAppId != null )
		{
			try
			{
				Log.i( TAG, "Registering HockeyApp UpdateManager with id: " + hockeyAppId );
				UpdateManager.register( context.getActivity(), hockeyAppId );
			}
			catch ( Exception e )
			{
				Log.e( TAG, "Error registering UpdateManager: " + e.getMessage() );
				registered = false;
			}
		}
		
		return registered;
	}

}
