/*
 * Native function that reads a package name from the first ActionScript argument and gets the
 * Base64 signature hash for it from Identity.getBase64PackageHash. It returns that text, which may
 * be an error message, as an ActionScript string.
 */
package com.velnedex.toolsnative.uuid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class PackageBase64Function extends AbstractAneFunction {

	private static final String TAG = PackageBase64Function.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		// Left null if no argument is passed, if the argument is null, or if reading it fails, and
		// the hash lookup still runs with that value.
		String aAppName = null;

		if ((args != null) && (args.length > 0)) {

			try {

				if (args[0] != null) {
					aAppName = args[0].getAsString();
				}

			} catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
		}

		String aAppSignature = Identity.getBase64PackageHash(context.getActivity(), aAppName);
		FREObject result = null;
		try {
			result = FREObject.newObject(aAppSignature);

		} catch (FREWrongThreadException e) {

			// The text is logged and null is returned if it cannot be wrapped on this thread.
			Log.e(TAG, "Unable to convert the android base64 signature <" + aAppSignature + "> into a FRE object", e);
		}

		return result;
	}

	@Override
	public boolean trackMe() {
		return false;
	}
}
