package com.velnedex.toolsnative.immersive;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * IsImmersiveModeSupportedFunction class - 
 * Returns true when running on KitKat or later.
 *
 */
public class IsImmersiveModeSupportedFunction implements FREFunction
{
	//===============================================================================
	// Main public Method
	//===============================================================================
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject rv = null;
		
		try
		{
			// This uses the same KitKat check as the other immersive functions and must stay in
			// step with them.
			rv = FREObject.newObject(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		}
		catch (Exception e)
		{
			// Null only if the FREObject could not be created.
			rv = null;
		}

		return rv;
	}//end call
	
}
