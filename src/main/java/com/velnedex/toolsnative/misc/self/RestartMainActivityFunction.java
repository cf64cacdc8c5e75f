/*
 * Relaunches the app's entry activity without animation, then sends a HOME key-down event to the
 * current activity. The entry activity is the class named by the package name plus ".AppEntry". If
 * that class cannot be loaded, the error is logged and nothing else happens. The call always
 * returns null.
 */
package com.velnedex.toolsnative.misc.self;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.KeyEvent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.List;

/**
 * Function that dispatches a HOME key event from the entry point activity
 * 
 *
 */
public class RestartMainActivityFunction extends AbstractAneFunction
{
	/**
	 * Class TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = RestartMainActivityFunction.class.getSimpleName();



	/* PUBLIC CLASS METHODS */

	@Override
	public FREObject callIntern(final FREContext ctx, @SuppressWarnings("unused") final FREObject[] args)
	{

		final String pkgName = ctx.getActivity().getPackageName();
		Intent intent = null;
		try {
			// For example, package com.example.app resolves to com.example.app.AppEntry; a missing
			// class leaves intent null.
			intent =  new Intent(ctx.getActivity(), Class.forName(pkgName + ".AppEntry"));
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		if (null != intent) {
			// The count of matching activities is only logged; the launch below does not depend on
			// it.
			final List<ResolveInfo> list = ctx.getActivity().getPackageManager().queryIntentActivities(intent, 0);
			final String res = "Original intent : " + String.valueOf(list.size());
			Log.d(TAG, res );

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ctx.getActivity().startActivity(intent);
			// Passing 0, 0 right after startActivity suppresses the transition animations.
			ctx.getActivity().overridePendingTransition(0, 0);
			final KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
			ctx.getActivity().dispatchKeyEvent(k);
		}

		return null;		
	}


	@Override
	public boolean trackMe()
	{
		// No need to track that action 
		return false;
	}
}
