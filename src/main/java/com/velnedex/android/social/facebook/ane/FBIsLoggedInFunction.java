package com.velnedex.android.social.facebook.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.facebook.AccessToken;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * IsLoggedIn
 * Returns a boolean value representing if we have a current access token or not
 *
 */
public class FBIsLoggedInFunction extends AbstractAneFunction
{
	private static String TAG = FBIsLoggedInFunction.class.getName();
		
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args)
	{
		// Any current token counts as logged in. Expiry is not checked here, unlike in
		// authentication.
		boolean isLoggedIn;
		
		// check for a current access token
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		// set a boolean depending on if we have an access token
		if ( accessToken != null )
		{
			isLoggedIn = true;
		}
		else
		{
			// No access token
			isLoggedIn = false;
		}

		// Null is returned if the boolean cannot be created on this thread.
		FREObject result = null;
        try 
        { 
            result = FREObject.newObject( isLoggedIn ); 
        }
        catch (FREWrongThreadException e) 
        {
        	Log.i(TAG, "Unable to create the default response");
        }
        
		return result;

	}

	@Override
	public boolean trackMe()
	{
		return false;
	}	
}
