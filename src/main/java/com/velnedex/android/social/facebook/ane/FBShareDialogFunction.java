/*
 * Builds a Bundle from six or seven string arguments and asks the FacebookContext to open a feed
 * dialog for sharing. A success-progress status event follows the hand-off, and a wrong argument
 * count or a failed read dispatch error events instead. The function always returns null.
 */
package com.velnedex.android.social.facebook.ane;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * ShareDialog
 * Launch a feed dialog for sharing
 *
 */
public class FBShareDialogFunction extends AbstractAneFunction
{
	private static final String TAG = FBShareDialogFunction.class.getSimpleName();

	@Override
	public FREObject callIntern( FREContext context, FREObject[] args )
	{
		String appId = null;
		String name = null;
		String caption = null;
		String description = null;
		String link = null;
		String picture = null;
		String source = null;
		FacebookContext ctx = (FacebookContext)context;
		
		// Argument order is app id, name, caption, description, link, picture, then an optional
		// source. With fewer than six arguments only the wrong-argument-count event is sent.
		if ( args != null && args.length >= 6 )
		{
			try
			{
				appId = args[0] != null ? args[0].getAsString() : null;
				name = args[1] != null ? args[1].getAsString() : null;
				caption = args[2] != null ? args[2].getAsString() : null;			
				description = args[3] != null ? args[3].getAsString() : null;
				link = args[4] != null ? args[4].getAsString() : null;
				picture = args[5] != null ? args[5].getAsString() : null;
				// this one is optional
				if ( args.length >= 7 )
				{
					// Source stays null unless a seventh argument is supplied.
					source = args[6] != null ? args[6].getAsString() : null;
				}
					
				Bundle params = new Bundle();
				// Unlike the request dialog, every field is put into the Bundle even when its
				// value is null.
				params.putString( "com.velnedex.android.facebook.ane.FB_APP_ID_KEY", appId );
				params.putString( "name", name );
				params.putString( "caption", caption );
				params.putString( "description", description );
				params.putString( "link", link );
				params.putString( "picture", picture );
				params.putString( "source", source );
				
				ctx.performFeedDialogAction( params );
				// Dispatched as soon as performFeedDialogAction returns; it uses the shared
				// progress code with the feed success level.
				ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_SUCCESS_PROGRESS", "com.velnedex.android.ane.fb.LEVEL_DIALOG_FEED_SUCCESS" );	
			}
			catch ( IllegalStateException | FRETypeMismatchException | FREWrongThreadException | FREInvalidObjectException e )
			{
				// Reads finish before the Bundle is built, so a failed read means no dialog is
				// shown, only the generic feed error event.
				Log.e( TAG, "Unable to retrieve action script parameter", e );
				ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC", "com.velnedex.android.ane.fb.LEVEL_DIALOG_FEED_ERROR" );			
			}
		}
		else
		{
			ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.ane.fb.LEVEL_DIALOG_FEED_ERROR" );					
		}
		
		return null;
	}

	@Override
	public boolean trackMe()
	{
		return true;
	}

}
