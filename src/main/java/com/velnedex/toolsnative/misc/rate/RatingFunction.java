package com.velnedex.toolsnative.misc.rate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Rating action invoked from the Action Script Layer
 * 
 *
 */
public class RatingFunction extends AbstractAneFunction
{
	
	/* PRIVATE CONSTANTS */
		
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = RatingFunction.class.getSimpleName();
	
	

	
	/* PUBLIC CLASS METHODS */

		
		@Override
		public boolean trackMe()
		{
			// No need to track that action
			return false;
		}

		
		/**
		 * Shows the rating dialog once the launch counter reaches the requested number of calls
		 */
		@Override
		public FREObject callIntern(	@SuppressWarnings("unused") 	final FREContext ctx
                                      , @SuppressWarnings("unused")   final FREObject[] args  )
		{
			// Retrieve the ToolsContext
			final ToolsContext tCtx = (ToolsContext)ctx;
			
			// Set up default values for function parameters
			// They can be overridden if they are set in the actionscript
			int maxCall      		  = 0;						// Number of launch before displaying the rating dialog
			// With fewer than 8 args none of these is read: the strings stay null and maxCall
			// stays 0, so the defaults below never apply and any count of 0 or more shows the
			// dialog.
			String message            = null;		    		// Dialog box message
			String title              = null;		    		// Dialog box title
			String rateBtnText        = null;		    		// Dialog box accept button text
			String remindMeBtnText    = null;		    		// Dialog box remind me button text
			String cancelBtnText      = null;					// Dialog box cancel button text
			String appVersion         = null;                   // Application version
			String storeAppName       = null;                   // Android Store application name				
			
			
			// Retrieve function args
			if( ( args != null ) && ( args.length >= 8 ) )
			{
				// Args are read in order. A failed read leaves that value and every later one at
				// null (maxCall at 0), not at the defaults below.
				try
				{
					if( args[0] != null ) 
					{
						maxCall = args[0].getAsInt();
					}
					else
					{
						// default value
						maxCall = 0;
					}
					if( args[1] != null ) 
					{
						message = args[1].getAsString();
					}
					else
					{
						// default value
						message = "Do you want to rate this application ?";
					}	
					
					if( args[2] != null ) 
					{
						title = args[2].getAsString();
					}
					else
					{
						// default value
						title = "Rate this application";
					}
					if( args[3] != null ) 
					{
						rateBtnText = args[3].getAsString();
					}
					else
					{
						// default value
						rateBtnText = "Rate";
					}
					if( args[4] != null ) 
					{
						remindMeBtnText = args[4].getAsString();
					}
					else
					{
						// default value
						remindMeBtnText = "Remind Me Later";
					}
					
					if( args[5] != null ) 
					{
						cancelBtnText = args[5].getAsString();
					}
					else
					{
						// default value
						cancelBtnText = "No Thanks";
					}					
					
					// The 0.0.1 default applies only when args[6] is null. With fewer than 8 args,
					// a null version is passed to setAppVersion.
					if( args[6] != null ) 
					{
						appVersion = args[6].getAsString();
					}
					else
					{
						// default value
						appVersion = "0.0.1";
					}	
					
					// storeAppName may reach getAppStoreUri as null.
					if( args[7] != null ) 
					{
						storeAppName = args[7].getAsString();
					}
					else
					{
						// default value
						storeAppName = null;
					}					
					
					
				}
				catch (IllegalStateException e1)
				{
					// Failures are only logged, and the call goes on with whatever was read.
					Log.e(TAG, "Unable to retrieve action script parameter", e1);
				}
				catch (FRETypeMismatchException e1)
				{
					Log.e(TAG, "Unable to retrieve action script parameter", e1);
				}
				catch (FREInvalidObjectException e1)
				{
					Log.e(TAG, "Unable to retrieve action script parameter", e1);
				}
				catch (FREWrongThreadException e1)
				{
					Log.e(TAG, "Unable to retrieve action script parameter", e1);
				}					
			}
			
			// Set Application version
			tCtx.setAppVersion(appVersion);

			// Retrieve the current Rate Counter
			int currentCount = tCtx.getRatingCount();
			
			// Is it time to show the dialog box ?
			if(currentCount >= maxCall)
			{
				// Display rating dialog box
				showRatingDialog( tCtx, title, message, rateBtnText, remindMeBtnText, cancelBtnText, storeAppName);
				
				// Reset current rating count
				currentCount = 0;
			}
			else
			{
				// Update launch counter on the Action Script side
				((AbstractContext)ctx).dispatchStatusEvent(String.valueOf(currentCount + 1), "com.velnedex.android.ane.tools.LEVEL_RATING_CURRENT_COUNT");
				
			}
			
			// Increments launch counter if it has not been reset
			if( currentCount > 0 )
			{
				// This stores the same value just sent to ActionScript, e.g. count 2 with maxCall
				// 5 sends and stores 3. A count of 0 is never saved here. When the dialog is
				// shown, nothing is saved until a button is pressed.
				tCtx.saveRatingCount(currentCount + 1);
			}			
			
			// No special return result just use the default one
			return null;
		}


		// Show rating dialog
		private void showRatingDialog( final ToolsContext ctx, String title, String message, String rateBtnText, String remindMeBtnText, String cancelBtnText, final String storeAppName )
		{
			
			// An AlertDialog needs an Activity context to be shown.
			AlertDialog.Builder builder = new AlertDialog.Builder( ctx.getActivity() );
			
			// Rate Button
			builder.setPositiveButton( rateBtnText, new DialogInterface.OnClickListener()
			{
				// Click handler
				public void onClick( DialogInterface dialog, @SuppressWarnings("unused") int id )
				{
					// The count is reset even when no app can open the store link.
					dialog.dismiss();
					launchRatingIntent(ctx, storeAppName);
					ctx.saveRatingCount(0);
				}
				
			});

			// Cancel
			builder.setNegativeButton( cancelBtnText, new DialogInterface.OnClickListener()
			{
				// Click handler
				public void onClick( DialogInterface dialog, @SuppressWarnings("unused") int id )
				{
					// No Thanks and Rate both store 0, and callIntern never increments a read
					// count of 0.
					dialog.dismiss();
					ctx.saveRatingCount(0);
				}
				
			});			
			
			// Remind Me Button
			builder.setNeutralButton( remindMeBtnText, new DialogInterface.OnClickListener()
			{
				// Click handler
				public void onClick( DialogInterface dialog, @SuppressWarnings("unused") int id )
				{
					dialog.dismiss();
					// Storing 1 restarts counting: with maxCall 3 the dialog shows again on the
					// third call.
					ctx.saveRatingCount(1);
				}
				
			});	
			
			builder.setTitle(title);
			builder.setMessage(message);
			
			// show() returns at once, so callIntern returns before any button is chosen.
			final AlertDialog alert = builder.create();
			alert.show();
			
		}
		

		private void launchRatingIntent(final ToolsContext ctx, final String storeAppName)
		{
	        Uri uri = ToolsBox.getAppStoreUri(ctx.getActivity(), storeAppName);
		    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);  

		    // startActivity throws ActivityNotFoundException if no installed activity handles the
		    // store URI.
		    try {
		    	ctx.getActivity().startActivity(rateAppIntent);
		    } catch (ActivityNotFoundException e) {
		    	Log.w(TAG, "No application to open " + uri, e);
		    }
		}
		
		
		
		
		
}
