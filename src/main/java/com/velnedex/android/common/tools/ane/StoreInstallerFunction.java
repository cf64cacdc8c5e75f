/*
 * Reports which installer or store put the app on the device, by asking ToolsBox for the installer
 * name of the context's activity and returning it to the runtime as a string FREObject. The
 * arguments passed in are ignored. If the string cannot be wrapped, the error is logged and null
 * is returned instead of a value.
 */
package com.velnedex.android.common.tools.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ToolsBox;

public class StoreInstallerFunction extends AbstractAneFunction {
	
	// ====================================================================================================
	// CONSTANTS
	// ====================================================================================================
	private static final String TAG =  StoreInstallerFunction.class.getSimpleName() ;
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================

	@Override
	public FREObject callIntern(FREContext frec_, FREObject[] args_) {
		final FREObject result ;
		
		// Looked up on every call; nothing is cached between calls.
		final String storeType = ToolsBox.getInstallerName(frec_.getActivity()) ;
		
		try {
			// FREObject.newObject throws FREWrongThreadException when called from a thread other
			// than the runtime's calling thread.
			result = FREObject.newObject(storeType);
		} catch (FREWrongThreadException e) {
			android.util.Log.e(TAG, "Unable to convert the installer/platform name <" + storeType + "> into a FRE object", e);
			// Null goes back to the runtime caller in place of the installer name.
			return null ;
		}		

		return result;
	}

	@Override
	public boolean trackMe() {
		// Always false, whatever the context or arguments.
		return false ;
	}

}
