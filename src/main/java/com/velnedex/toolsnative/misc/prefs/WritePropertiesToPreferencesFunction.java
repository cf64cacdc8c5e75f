package com.velnedex.toolsnative.misc.prefs;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.misc.Miscellaneous;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes key and value pairs (key1, value1, key2, value2, ...) to the application preferences.
 * A null value removes its key; a last key without a value is ignored.
 */
public class WritePropertiesToPreferencesFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = WritePropertiesToPreferencesFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		final Map<String, String> properties = new HashMap<String, String>();
		if (args != null) {
			if (args.length % 2 != 0) {
				Log.w(TAG, "The last key has no value and is ignored");
			}
			try {
				for (int i = 0; i + 1 < args.length; i += 2) {
					if (args[i] != null) {
						properties.put(args[i].getAsString(), args[i + 1] != null ? args[i + 1].getAsString() : null);
					}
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
		Miscellaneous.storeProperties(context.getActivity(), null, null, properties, null);
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
