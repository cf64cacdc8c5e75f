package com.velnedex.toolsnative.misc.rate;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Rating reset action invoked from the Action Script Layer
 * 
 *
 */
public class RatingResetFunction extends AbstractAneFunction
{
	
	/* PRIVATE CONSTANTS */
		
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = RatingResetFunction.class.getSimpleName();
	
	

	
	/* PUBLIC CLASS METHODS */

		
		/**
		 * Resets the Rating Counter
		 */
		@Override
		public FREObject callIntern(	@SuppressWarnings("unused") 	final FREContext ctx
                                      , @SuppressWarnings("unused")   final FREObject[] args  )
		{
			// Retrieve the android activity
			final Activity androidActivity = ctx.getActivity();

			// Retrieve the ToolsContext
			final ToolsContext tCtx = (ToolsContext)ctx;
			
			// Set up default values for function parameters
			String appVersion = null;              // Application version          
			
			// Retrieve function args
			if( ( args != null ) && ( args.length >= 1 ) )
			{
				// A missing arg, a null arg or a failed read all leave appVersion null. There is
				// no 0.0.1 default here as in RatingFunction.
				try
				{
					if( args[0] != null ) 
					{
						appVersion = args[0].getAsString();
					}
					else
					{
						// default value
						appVersion = null;
					}						
				}
				catch (IllegalStateException e1)
				{
					// Failures are only logged. The version is still set, the count reset and a
					// count of 0 dispatched on every call.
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
			
			// Call the reset function
			tCtx.resetRatingCount(androidActivity);
			
			// Update launch counter on the Action Script side
			((AbstractContext)ctx).dispatchStatusEvent(String.valueOf(0), "com.velnedex.android.ane.tools.LEVEL_RATING_CURRENT_COUNT");
				
			// No special return result just use the default one
			return null;
		}


		@Override
		public boolean trackMe()
		{
			// No need to track that action
			return false;
		}
}
