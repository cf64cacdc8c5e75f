/*
 * Returns a Boolean FREObject to ActionScript that is true when the package manager finds
 * application info for "com.facebook.katana".
 */
package com.velnedex.android.social.facebook.ane;

import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class IsFBInstalledFunction extends AbstractAneFunction
{
	private static final String TAG = IsFBInstalledFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		// The cast assumes that the runtime passes the FacebookContext created by
		// FacebookExtension.
		FacebookContext fbCtx = (FacebookContext)context;
		Boolean installed = false;
		try {
			fbCtx.getAndroidContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		} catch (Exception e) {
			Log.i(TAG, "Exception trying to detect install: " + e.toString());
		}

		FREObject result = null;
		 // If the Boolean object cannot be created, the call returns null.
		 try {
			result = FREObject.newObject(installed.booleanValue());
		} catch (Exception e) {}
		return result;
	}

	@Override
	public boolean trackMe()
	{
		return false;
	}

}
