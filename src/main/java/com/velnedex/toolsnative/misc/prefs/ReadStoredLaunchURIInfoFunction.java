package com.velnedex.toolsnative.misc.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.AndroidToolsInterface;
import com.velnedex.toolsnative.misc.Miscellaneous;

/**
 * Returns the launch information stored by {@link AndroidToolsInterface} as an object whose
 * properties are URI, MM_CB, UTM_SRC, UTM_CAM, UTM_CNT, UTM_MED and DEEP_LINK (those stored only).
 */
public class ReadStoredLaunchURIInfoFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = ReadStoredLaunchURIInfoFunction.class.getSimpleName();

	/** The launch preference keys, shared with the clean function. */
	static final String[] LAUNCH_KEYS = {
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_URI,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_MM_CB,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_UTM_SRC,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_UTM_CAM,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_UTM_CNT,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_UTM_MED,
		AndroidToolsInterface.LAUNCH_PREFERENCES_KEY_DEEP_LINK
	};

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		final SharedPreferences sp = Miscellaneous.getAppPreferences(context.getActivity());
		FREObject res = null;
		try {
			res = FREObject.newObject("Object", null);
			for (String key : LAUNCH_KEYS) {
				final String value = sp.getString(key, null);
				if (value != null) {
					// The property is the last part of the key, e.g. "UTM_SRC".
					res.setProperty(key.substring(key.lastIndexOf('.') + 1), FREObject.newObject(value));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to convert the launch information into a FRE object", e);
		}
		return res;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
