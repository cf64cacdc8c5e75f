/*
 * Asks the FacebookContext to request publish permissions, but only while a current access token
 * exists. Permission names come from an ActionScript array in the first argument and are passed in
 * a Bundle. The function always returns null.
 */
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

public class FBRequestPublishPermissionsFunction extends AbstractAneFunction
{
	private static final String TAG = FBRequestPublishPermissionsFunction.class.getSimpleName();
	
	@Override
	public FREObject callIntern( FREContext context, FREObject[] args )
	{
		FacebookContext fbCtx = (FacebookContext)context;
		
		// have token?
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Without a token nothing is launched and no event or error is reported back.
		if ( accessToken != null )
		{
			String[] permissions = null;
			// With no arguments, permissions stays null and the request is still launched with a
			// null array in the Bundle.
			if ( args != null && args.length > 0 )
			{
				try
				{
					// A first argument that is not an FREArray throws ClassCastException, which
					// the catch below does not handle.
					FREArray frePermissions = (FREArray)args[0];
					int length = (int)frePermissions.getLength();
					permissions = new String[length];
					for ( int i = 0; i < length; ++i )
					{
						// If a read fails partway, the array keeps null entries from that index on
						// and is still passed to the request.
						permissions[i] = frePermissions.getObjectAt( i ).getAsString();
					}					
				}
				catch ( IllegalStateException | FRETypeMismatchException | FREWrongThreadException | FREInvalidObjectException e )
				{
					Log.e( TAG, "Unable to retrieve action script parameter", e );
				}
			}
			launchRequestPermissions( fbCtx, permissions );
		}
		
		return null;
	}
	
	private void launchRequestPermissions( FacebookContext context, String[] permissions )
	{
		Bundle params = new Bundle();
		// The same permission key is used by the read-permission and authenticate functions.
		params.putStringArray( "com.velnedex.android.facebook.ane.PARAM_KEY_PERMISSION", permissions );
		context.performRequestPublishPermissionsAction( params );
	}

	@Override
	public boolean trackMe()
	{
		return true;
	}

}
