/*
 * Returns the permissions granted to the current Facebook access token as an ActionScript array of
 * strings, or null. The arguments and the context are not used.
 */
package com.velnedex.android.social.facebook.ane;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.Iterator;
import java.util.Set;

/**
 * GetCurrentPermissions
 * Get the permissions of the current access token
 *
 */
public class FBGetPermissionsFunction extends AbstractAneFunction
{
	private static final String TAG = FBGetPermissionsFunction.class.getSimpleName();
	@Override
	public FREObject callIntern( FREContext context, FREObject[] args )
	{
		// Remains null when there is no token or getPermissions throws. If a failure happens after
		// newArray, the array already created is returned, with any slots not yet set left empty.
		FREArray array = null;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if ( accessToken != null )
		{
			Set<String> permissions = null;
			try
			{
				permissions = accessToken.getPermissions();
			}
			catch ( Exception e )
			{
				Log.i( TAG, "Exception trying to retrieve permissions: " +  e.toString() );
				permissions = null;
			}
			
			if ( permissions != null )
			{
				try
				{
					// The array is sized to the set, and count fills it from index zero in the
					// set's iteration order; for three permissions, slots 0, 1 and 2 are written.
					array = FREArray.newArray( permissions.size() );
					
					Iterator<String> iter = permissions.iterator();
					int count = 0;
					while ( iter.hasNext() )
					{
						String permission = iter.next();
						array.setObjectAt( count++, FREObject.newObject( permission ) );
					}
				}
				catch ( Exception e )
				{
					Log.i( TAG, "Exception trying to parse returned permissions: " +  e.toString() );
				}
			}
		}
		
		return array;
	}

	@Override
	public boolean trackMe()
	{
		return false;
	}
	

}
