/*
 * Logs out the current Facebook session through the LoginManager and always returns null, ignoring
 * its arguments.
 */
package com.velnedex.android.social.facebook.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.facebook.login.LoginManager;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

//Logout the current session
public class FBLogoutFunction extends AbstractAneFunction
{

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args)
	{
		// Runs without checking for an access token, so it is called even when no one is logged
		// in.
		LoginManager.getInstance().logOut();
		return null;
	}

	@Override
	public boolean trackMe()
	{
		return false;
	}

}
