/*
 * Native function that returns the identifier from Identity.getSelfGeneratedId as an ActionScript
 * string, ignoring its arguments; unlike the Android id function, its trackMe returns true.
 */
package com.velnedex.toolsnative.uuid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class IdSelfGeneratedFunction extends AbstractAneFunction {

	private static final String TAG = IdSelfGeneratedFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		String selfGeneratedID = Identity.getSelfGeneratedId(context.getActivity());
		FREObject result = null;
		try {
			// A wrong-thread failure is logged together with the id, and null is returned.
			result = FREObject.newObject(selfGeneratedID);

		} catch (FREWrongThreadException e) {

			Log.e(TAG, "Unable to convert the self generated id <" + selfGeneratedID + "> into a FRE object", e);
		}
		return result;
	}

	@Override
	public boolean trackMe() {
		return true;
	}
}
