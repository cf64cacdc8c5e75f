/*
 * Reads one string preference: the first argument is the key, its value comes from
 * Miscellaneous.getAppPreferences, and it goes back to ActionScript as an FREObject. With no
 * arguments, a null first argument or a failed read of that argument, the key stays null and the
 * function returns null without touching preferences.
 */
package com.velnedex.toolsnative.misc.prefs;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.misc.Miscellaneous;

/**
 * Returns the value stored under the given key in the application preferences, or null.
 */
public class ReadPropertyFromPreferencesFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = ReadPropertyFromPreferencesFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		String key = null;
		// Arguments after the first are ignored.
		if (args != null && args.length > 0) {
			// Each catch only logs, so any failure to read the key falls through to the null
			// result below.
			try {
				key = (args[0] != null ? args[0].getAsString() : null);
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

		FREObject res = null;
		// An empty string is still a key and is looked up like any other.
		if (key != null) {
			// A key with no stored value gives null here.
			final String value = Miscellaneous.getAppPreferences(context.getActivity()).getString(key, null);
			try {
				res = FREObject.newObject(value);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to convert the property <" + value + "> into a FRE object", e);
			}
		}
		return res;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
