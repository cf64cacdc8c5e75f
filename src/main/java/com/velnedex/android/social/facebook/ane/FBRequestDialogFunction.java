/*
 * Builds a Bundle from six or seven string arguments and asks the FacebookContext to show a
 * request dialog. A success-progress status event is dispatched once the dialog has been handed
 * off. Too few arguments, or a failed read, dispatch one of two error events instead. The function
 * always returns null.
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
 * RequestDialog
 * Launch a request dialog with the given parameters
 *
 */
public class FBRequestDialogFunction extends AbstractAneFunction
{
	private static final String TAG = FBRequestDialogFunction.class.getSimpleName();

	@Override
	public FREObject callIntern( FREContext context, FREObject[] args )
	{
		FacebookContext ctx = (FacebookContext)context;
		String appId = null;
		String title = null;
		String message = null;
		String to = null;
		String filters = null;
		String excludeIds = null;
		String data = null;
		// Order is app id, title, message, to, filters, exclude ids, then optional data. With five
		// or fewer arguments no dialog is launched and only the wrong-argument-count event is
		// sent.
		if ( args != null && args.length >= 6 )
		{	
			try
			{
				// A null argument element gives a null string rather than an exception.
				appId = args[0] != null ? args[0].getAsString() : null;
				title = args[1] != null ? args[1].getAsString() : null;
				message = args[2] != null ? args[2].getAsString() : null;
				to = args[3] != null ? args[3].getAsString() : null;
				filters = args[4] != null ? args[4].getAsString() : null;
				excludeIds = args[5] != null ? args[5].getAsString() : null;
				// this one is optional
				if ( args.length >= 7 )
				{
					// Data is read only when a seventh argument is present; any extra arguments
					// beyond it are ignored.
					data = args[6] != null ? args[6].getAsString() : null;
				}

				Bundle params = new Bundle();
				// The app id is stored under this namespaced key even when it is null.
				params.putString( "com.velnedex.android.facebook.ane.FB_APP_ID_KEY", appId );
				// Title and data are added only when non-null, but message, to, filters and
				// exclude_ids are put even when null.
				if( title != null )
				{
					params.putString( "title", title );
				}
				params.putString( "message", message );
				params.putString( "to", to );
				params.putString( "filters", filters );
				params.putString( "exclude_ids", excludeIds );
				if ( data != null )
				{
					params.putString( "data", data );
				}
				
				// The success event is dispatched right after performRequestDialogAction returns.
				ctx.performRequestDialogAction( params );
				ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_SUCCESS_PROGRESS", "com.velnedex.android.ane.fb.LEVEL_DIALOG_REQUEST_SUCCESS" );			
			}
			catch ( IllegalStateException | FRETypeMismatchException | FREWrongThreadException | FREInvalidObjectException e )
			{
				// Every read happens before the Bundle is built, so a read failure stops the
				// dialog from launching and only the generic error event is sent.
				Log.e( TAG, "Unable to retrieve action script parameter", e );
				ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_GENERIC", "com.velnedex.android.ane.fb.LEVEL_DIALOG_REQUEST_ERROR" );			
			}
		}
		else
		{
			ctx.dispatchStatusEvent( "com.velnedex.android.ane.fb.CODE_DIALOG_FEED_REQUEST_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.ane.fb.LEVEL_DIALOG_REQUEST_ERROR" );			
		}
		
		return null;
	}

	@Override
	public boolean trackMe()
	{
		return true;
	}

}
