/*
 * Native function that takes an optional store name from the first ActionScript argument and asks
 * ToolsBox for the matching app store Uri for the current activity. It returns that Uri as an
 * ActionScript string; a conversion failure is logged and yields a null result.
 */
package com.velnedex.toolsnative.uuid;

import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ToolsBox;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class AppStoreUrlFunction extends AbstractAneFunction {

	private static final String TAG = AppStoreUrlFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		// Stays null when no argument is passed, when the first argument is null, or when reading
		// it as a string throws, and the Uri lookup below still runs with that null.
		String aAppStoreName = null;

		if ((args != null) && (args.length > 0)) {

			try {

				if (args[0] != null) {
					aAppStoreName = args[0].getAsString();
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

		Uri aAppStoreUri = ToolsBox.getAppStoreUri(context.getActivity(), aAppStoreName);
		FREObject result = null;
		try {
			// If wrapping the string fails with a wrong-thread error, the Uri is logged and the
			// function returns null to ActionScript.
			result = FREObject.newObject(aAppStoreUri.toString());

		} catch (FREWrongThreadException e) {

			Log.e(TAG, "Unable to convert the appplication store url <" + aAppStoreUri.toString() + "> into a FRE object", e);
		}
		return result;
	}

	@Override
	public boolean trackMe() {
		return true;
	}
}
