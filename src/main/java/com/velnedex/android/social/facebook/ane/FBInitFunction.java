/*
 * Initialises the Facebook SDK for the extension from two ActionScript arguments, an app id and a
 * debug-logging flag. After the SDK is initialised and the id set, app events are activated and a
 * new CallbackManager is handed to the FacebookContext. The call returns true on success, false if
 * initialisation throws IllegalStateException, and null if no app id could be read.
 */
package com.velnedex.android.social.facebook.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FBInitFunction implements FREFunction
{
	private static final String TAG = FBInitFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FacebookContext fbContext = (FacebookContext)context;
		String appId = null;
		
		// Exactly two arguments are required; any other count skips both reads, so appId stays
		// null and the function returns null.
		if( args != null  && args.length == 2 )
		{
			try 
			{
				appId = args[0].getAsString();
				// If this read throws after the id was read, appId is still set and initialisation
				// goes ahead, but the debug setting is left unchanged.
				boolean isDebugLoggingEnabled = args[1].getAsBool();
				
				//turn on debug logging
				FacebookExtension.enableDebug( isDebugLoggingEnabled );
			}
			catch ( IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e )
			{
				Log.w( TAG, "Unable to read debug state" );
			}

		}
		else
		{
			Log.e( TAG, "Incorrect # of parameters supplied" );
		}
		
		FREObject object = null;
		
		// A missing id returns null rather than a false FREObject.
		if( appId == null )
		{
			Log.e( TAG, "Unable to retrieve AppId");
		}
		else 
		{
			boolean response = false;
	        try 
	        {
	        	Log.w( TAG, "Initialising Facebook SDK and setting Id" );
	        	// The application context is used rather than the activity context, for both
	        	// sdkInitialize and activateApp.
	        	FacebookSdk.sdkInitialize( fbContext.getAndroidContext().getApplicationContext() );
	        	FacebookSdk.setApplicationId( appId );
	        	AppEventsLogger.activateApp( fbContext.getAndroidContext().getApplicationContext(), appId );
	        	CallbackManager callbackManager = CallbackManager.Factory.create();
	        	fbContext.setCallbackManager( callbackManager );
	        	
	            Log.w( TAG, "Facebook SDK initialised" );
	            response = true;
	        }
	        catch ( IllegalStateException e )
	        {
	            Log.w( TAG, "Unable to Initialise Facebook SDK " + e.getMessage() );
	        }
	        finally
	        {
	        	// Runs whether or not initialisation threw IllegalStateException, so that failure
	        	// still returns false. Other exception types are not caught and propagate after
	        	// this block.
	        	try 
	        	{
		            object = FREObject.newObject( response );
				}
				catch ( FREWrongThreadException e ) 
				{
					e.printStackTrace();
				}
	        }
		}
		return object;
	}
}
