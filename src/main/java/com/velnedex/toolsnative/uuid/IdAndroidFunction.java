/*
 * Native function that returns the identifier from Identity.getAndroidId as an ActionScript
 * string, ignoring its arguments.
 */
package com.velnedex.toolsnative.uuid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class IdAndroidFunction extends AbstractAneFunction {

	private static final String TAG = IdAndroidFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		String androidID = Identity.getAndroidId(context.getActivity());
		FREObject result = null;
		try {
			result = FREObject.newObject(androidID);

		} catch (FREWrongThreadException e) {

			// On a wrong-thread failure the id is logged and the function returns null.
			Log.e(TAG, "Unable to convert the android id <" + androidID + "> into a FRE object", e);
		}
		return result;
	}

	@Override
	public boolean trackMe() {
		return false;
	}
}
