/*
 * Native function that returns the package name reported by ToolsBox for the activity's
 * application context as an ActionScript string; it ignores its arguments.
 */
package com.velnedex.toolsnative.uuid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class ApplicationPackageFunction extends AbstractAneFunction {

	private static final String TAG = ApplicationPackageFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		String aAppPackageName = ToolsBox.getPackageName(context.getActivity().getApplicationContext());
		// Remains null when wrapping fails, so ActionScript receives null instead of an exception.
		FREObject result = null;
		try {
			result = FREObject.newObject(aAppPackageName);

		} catch (FREWrongThreadException e) {

			Log.e(TAG, "Unable to convert the android package name <" + aAppPackageName + "> into a FRE object", e);
		}

		return result;
	}

	@Override
	public boolean trackMe() {
		return false;
	}
}
