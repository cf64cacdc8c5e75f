/*
 * Native function that lists the device accounts of type "com.google" whose names look like email
 * addresses. It returns them as one comma-separated ActionScript string and ignores its arguments.
 */
package com.velnedex.toolsnative.uuid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;
import android.util.Patterns;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.regex.Pattern;

public class GetGoogleAccountsFunction extends AbstractAneFunction {

	private static final String TAG = GetGoogleAccountsFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		FREObject result = null;
		StringBuilder aAccounts = new StringBuilder();

		Pattern aEmailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager aAccountManager = AccountManager.get(context.getActivity());
		Account[] aAccountList = aAccountManager.getAccountsByType("com.google");
		for (Account aAccount : aAccountList) {
			// Names that do not match the Android email pattern are skipped, so they never appear
			// in the result.
			if (aEmailPattern.matcher(aAccount.name).matches()) {
				String aPossibleEmail = aAccount.name;
				// A comma goes before every entry except the first, so names a and b give "a,b";
				// with no matching accounts the result is an empty string.
				if (aAccounts.length() > 0) {
					aAccounts.append(",");
				}
				aAccounts.append(aPossibleEmail);
			}
		}

		try {
			result = FREObject.newObject(aAccounts.toString());

		} catch (FREWrongThreadException e) {

			Log.e(TAG, "Unable to convert the email <" + aAccounts.toString() + "> into a FRE object", e);
		}

		return result;
	}

	@Override
	public boolean trackMe() {
		return false;
	}
}
