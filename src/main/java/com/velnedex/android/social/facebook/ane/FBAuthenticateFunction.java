package com.velnedex.android.social.facebook.ane;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.facebook.AccessToken;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Starts authentication, refreshing a still-valid token or logging in otherwise. The outcome comes
 * back through the context, so ActionScript always gets null.
 */
public class FBAuthenticateFunction extends AbstractAneFunction
{
	private static final String TAG = FBAuthenticateFunction.class.getSimpleName();
	
	@Override
	public FREObject callIntern( FREContext context, FREObject[] args )
	{
		FacebookContext fbCtx = (FacebookContext)context;
		String appId = null;
		String[] permissions = null;
		
		Log.i( TAG, "FBAuthenticateFunction" );
		
		// need to pull out the app id from the args
		if ( args != null && args.length > 0 )
		{
			// Permissions are read only when exactly two arguments are given. If an element read
			// fails, the array stays allocated with the remaining entries null, and an app id
			// already read is kept.
			try
			{
				appId = args[0] != null ? args[0].getAsString() : null;
				
				//permissions for fb
				if ( args.length == 2 )
				{
					FREArray frePermissions = (FREArray)args[1];
					int length = (int)frePermissions.getLength();
					permissions = new String[length];
					for ( int i = 0; i < length; ++i )
					{
						permissions[i] = frePermissions.getObjectAt( i ).getAsString();
					}
				}
			}
			catch ( IllegalStateException | FRETypeMismatchException | FREWrongThreadException | FREInvalidObjectException e )
			{
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}
		}
		
		// Without an app id the bundle is null, and that null is still handed to the refresh or
		// login call.
		Bundle params = createAuthenticateBundle( appId, permissions );
		
		// first check if we have an access token and if it is still valid
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A token that exists but has expired goes to login, not refresh.
		if ( accessToken != null && ! accessToken.isExpired() )
		{
			Log.i( TAG, "Has access token, trying to refresh" );
			// have access token and it is valid, refresh it instead of logging in again
			fbCtx.performRefreshAccessToken( params );			
		}
		else
		{
			Log.i( TAG, "Initiating login" );
			// no valid access token, start the login
			fbCtx.performLoginAction( params );
		}
		
		return null;
	}
	
	private Bundle createAuthenticateBundle( String appId, String[] permissions )
	{
		Bundle params = null;
		
		if ( appId != null )
		{
			params = new Bundle();
			params.putString( "com.velnedex.android.facebook.ane.FB_APP_ID_KEY",  appId );
			params.putStringArray( "com.velnedex.android.facebook.ane.PARAM_KEY_PERMISSION", permissions );			
		}
		
		return params;
	}

	@Override
	public boolean trackMe()
	{
		return true;
	}
	
}
