package com.velnedex.toolsnative.misc.prefs;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.referrer.VelnedexInstallTracker;

/**
 * Returns the referrer of the install referral stored by {@link VelnedexInstallTracker}, or null.
 */
public class ReadStoredInstallURIInfoFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = ReadStoredInstallURIInfoFunction.class.getSimpleName();

	private static final String REFERRAL_SEARCH_STRING = "referrer=";

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		// The stored value is the whole intent URI, e.g. "#Intent;...;S.referrer=utm_source%3Dx;end".
		final String referral = context.getActivity().getSharedPreferences(VelnedexInstallTracker.VELNEDEX_PREFERENCES, Context.MODE_PRIVATE)
				.getString(VelnedexInstallTracker.REFERRAL_KEY, null);
		String referrer = null;
		if (referral != null && referral.contains(REFERRAL_SEARCH_STRING)) {
			final int start = referral.indexOf(REFERRAL_SEARCH_STRING) + REFERRAL_SEARCH_STRING.length();
			final int end = referral.indexOf(';', start);
			referrer = Uri.decode(end < 0 ? referral.substring(start) : referral.substring(start, end));
		}
		FREObject res = null;
		try {
			res = FREObject.newObject(referrer);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, "Unable to convert the referrer <" + referrer + "> into a FRE object", e);
		}
		return res;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
