/*
 * Removes every key listed in ReadStoredLaunchURIInfoFunction.LAUNCH_KEYS, so this function and
 * the reader act on one shared set of launch keys, and it returns null.
 */
package com.velnedex.toolsnative.misc.prefs;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.misc.Miscellaneous;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes the launch information stored by {@link com.velnedex.toolsnative.AndroidToolsInterface}.
 */
public class CleanStoredLaunchURIInfoFunction extends AbstractAneFunction {

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		// A null value removes its key.
		final Map<String, String> removed = new HashMap<String, String>();
		// A key added to LAUNCH_KEYS is removed here as well, with no change needed in this class.
		for (String key : ReadStoredLaunchURIInfoFunction.LAUNCH_KEYS) {
			removed.put(key, null);
		}
		Miscellaneous.storeProperties(context.getActivity(), null, null, removed, null);
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
