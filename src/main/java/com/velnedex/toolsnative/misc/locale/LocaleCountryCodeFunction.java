/*
 * An ANE function that ignores its arguments and wraps Miscellaneous.getUserLocaleCountryCode in
 * an FREObject for ActionScript. If the conversion throws FREWrongThreadException, the error is
 * logged with the code and null goes back to the caller.
 */
package com.velnedex.toolsnative.misc.locale;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.misc.Miscellaneous;

/**
 * Returns the country code of the user's default locale.
 */
public class LocaleCountryCodeFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = LocaleCountryCodeFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		final String code = Miscellaneous.getUserLocaleCountryCode();
		// Stays null when the conversion fails.
		FREObject res = null;
		try {
			res = FREObject.newObject(code);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, "Unable to convert the locale country code <" + code + "> into a FRE object", e);
		}
		return res;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
