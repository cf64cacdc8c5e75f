package com.velnedex.toolsnative.misc.send;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Send a sms using a messaging application installed on the device
 * 
 *
 */
public class SendSmsFunction extends AbstractAneFunction
{
	
	/* PRIVATE CONSTANTS */
		
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = SendSmsFunction.class.getSimpleName();
	
	

	
	/* PUBLIC CLASS METHODS */

		
		@Override
		public boolean trackMe()
		{
			// This action consists in sharing some information from the application
			// Sharing data is tracked by the action layer
			return true;
		}

		
		/**
		 * Reads the sms parameters and performs the sms action
		 */
		@Override
		public FREObject callIntern(	@SuppressWarnings("unused") 	final FREContext ctx
                                      , @SuppressWarnings("unused")   final FREObject[] args  )
		{
			// Retrieve the ToolsContext
			final ToolsContext tCtx = (ToolsContext)ctx;
			
			// Set up default values for function parameters
			// They can be overridden if they are set in the actionscript
			String smsBody            	= null;		            	// Sms content
			// Only this default survives when no args are given, and the body then stays null.
			String chooserTitle  		= "Send sms...";			// Title of sms chooser dialog
			
			
			// Retrieve function args
			if( ( args != null ) && ( args.length > 0 ) )
			{
				// If reading the body fails, the title keeps its default.
				try
				{
					if( args[0] != null ) 
					{
						smsBody = args[0].getAsString();
					}
					else
					{
						// default value
						smsBody = null;
					}
					
					
					// The outer test only guarantees one arg, so the chooser title is optional.
					if( args.length >= 2 )
					{
						// A null second arg restores the default title.
						if( args[1] != null ) 
						{
							chooserTitle = args[1].getAsString();
						}
						else
						{
							// default value
							chooserTitle = "Send sms...";
						}						
					}
					
				}
				catch (IllegalStateException e1)
				{
					// Failures are only logged, and the sms action still runs.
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
				
			// Perform sms action
			tCtx.performSmsAction(smsBody, chooserTitle);
			
			// No special return result just use the default one
			return null;
		}
		
}
