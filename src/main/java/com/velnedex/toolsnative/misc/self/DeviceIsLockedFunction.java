/*
 * Reports to the ActionScript side whether the keyguard currently restricts input, as a boolean
 * FREObject. A null context yields false without querying any system service.
 */
package com.velnedex.toolsnative.misc.self;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Function that tells that the device is locked
 * 
 *
 */
public class DeviceIsLockedFunction extends AbstractAneFunction
{
	
	/* PRIVATE CONSTANTS */
		
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = DeviceIsLockedFunction.class.getSimpleName();
	
	

	
	/* PUBLIC CLASS METHODS */

		@Override
		public FREObject callIntern(final FREContext ctx, final FREObject[] args)
		{
			FREObject result = null;
			try
			{
		        if( ctx != null )
		        {
			        final KeyguardManager kgMgr = (KeyguardManager)ctx.getActivity().getSystemService(Context.KEYGUARD_SERVICE);
			        // True while the lock screen is shown or input is otherwise restricted by the
			        // keyguard.
			        boolean locked = kgMgr.inKeyguardRestrictedInputMode();
			        result = FREObject.newObject(locked);
		        }
		        else
		        {
		        	result = FREObject.newObject(false);
		        }
			}
			catch (FREWrongThreadException e)
			{
				// When newObject throws, result has not been assigned yet, so the log shows <null>
				// and the caller receives null instead of a boolean.
				Log.e(	TAG          
    		         	, "Unable to convert the device locke state <" + result + "> into a FRE object"
    		        	, e		);
			}
	        return result;		
		}
		
		
		@Override
		public boolean trackMe()
		{
			// No need to track that action
			return false;
		}

}
