/*
 * Deletes the stored install referral from the private preferences file named by
 * VelnedexInstallTracker, ignores its arguments and returns null. apply changes the in-memory
 * preferences at once and writes them to disk in the background.
 */
package com.velnedex.toolsnative.misc.prefs;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.referrer.VelnedexInstallTracker;

/**
 * Removes the install referral stored by {@link VelnedexInstallTracker}.
 */
public class CleanStoredInstallURIInfoFunction extends AbstractAneFunction {

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		context.getActivity().getSharedPreferences(VelnedexInstallTracker.VELNEDEX_PREFERENCES, Context.MODE_PRIVATE)
				.edit().remove(VelnedexInstallTracker.REFERRAL_KEY).apply();
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
