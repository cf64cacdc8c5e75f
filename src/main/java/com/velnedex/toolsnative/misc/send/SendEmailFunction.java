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
 * Send an email using an email application installed on the device
 * 
 *
 */
public class SendEmailFunction extends AbstractAneFunction
{
	
	/* PRIVATE CONSTANTS */
		
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = SendEmailFunction.class.getSimpleName();
	
	

	
	/* PUBLIC CLASS METHODS */

		
		@Override
		public boolean trackMe()
		{
			// This action consists in sharing some information from the application
			// Sharing data is tracked by the action layer
			return true;
		}

		
		/**
		 * Reads the email parameters and performs the email action
		 */
		@Override
		public FREObject callIntern(	@SuppressWarnings("unused") 	final FREContext ctx
                                      , @SuppressWarnings("unused")   final FREObject[] args  )
		{
			// Retrieve the ToolsContext
			final ToolsContext tCtx = (ToolsContext)ctx;
			
			// Set up default values for function parameters
			// They can be overridden if they are set in the actionscript
			String emailBody            = null;		            // Email content
			String emailSubject         = null;		            // Email subject
			// Only this default survives when fewer than two args are given. Body and subject then
			// stay null.
			String chooserTitle  		= "Send email...";		// Title of email chooser dialog
			
			
			// Retrieve function args
			if( ( args != null ) && ( args.length >= 2 ) )
			{
				// A failed read leaves that value and all later ones at their starting values:
				// null for body and subject, the default for the title.
				try
				{
					if( args[0] != null ) 
					{
						emailBody = args[0].getAsString();
					}
					else
					{
						// default value
						emailBody = null;
					}
					
					
					if( args[1] != null ) 
					{
						emailSubject = args[1].getAsString();
					}
					else
					{
						// default value
						emailSubject = null;
					}					
					
					// The outer test only guarantees two args, so the chooser title is optional.
					if( args.length >= 3 )
					{
						// A null third arg restores the default title.
						if( args[2] != null ) 
						{
							chooserTitle = args[2].getAsString();
						}
						else
						{
							// default value
							chooserTitle = "Send email...";
						}						
					}
					
				}
				catch (IllegalStateException e1)
				{
					// Failures are only logged, and the email action still runs.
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
				
			// Perform email action
			tCtx.performEmailAction(emailBody, emailSubject, chooserTitle);
			
			// No special return result just use the default one
			return null;
		}
		
}
