/*
 * Extension context for the HockeyApp native extension. getFunctions gives the runtime a table
 * from ActionScript-facing names to function objects, and the runtime then dispatches calls by
 * those names. The context keeps no state of its own: dispose only logs, notifyActionDone does
 * nothing, and getTAG supplies the simple class name used as the log tag.
 */
package com.velnedex.android.hockeyapp.ane;

import android.util.Log;

import com.adobe.fre.FREFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.hockeyapp.ane.functions.CheckForCrashesFunction;
import com.velnedex.android.hockeyapp.ane.functions.CheckForUpdatesFunction;
import com.velnedex.android.hockeyapp.ane.functions.DisposeOnExitFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * HockeyApp context that sets the extension functions.
 * 
 */
public class HockeyAppContext extends AbstractContext {

	private static final String TAG=HockeyAppContext.class.getSimpleName();

	public HockeyAppContext(String extId) {
		super(extId);
		
	}

	/**
	 * Extension context functions definition.
	 * <line><code>hockey.check.updates ->
	 * <code>com.velnedex.android.hockeyapp.ane.functions.CheckForUpdatesFunction</code>
	 * </line>
	 * <line><code>hockey.check.crashes ->
	 * <code>com.velnedex.android.hockeyapp.ane.functions.CheckForCrashesFunction</code>
	 * </line>
	 * <line><code>hockey.dispose ->
	 * <code>com.velnedex.android.hockeyapp.ane.functions.DisposeOnExitFunction</code>
	 * </line>
	 * 
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getFunctions");

		// A new map holding new function objects is built on every call, so no function instance
		// is shared between two calls.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("hockey.check.updates", new CheckForUpdatesFunction());
		functions.put("hockey.check.crashes", new CheckForCrashesFunction());
		functions.put("hockey.dispose", new DisposeOnExitFunction());
		
		return functions;
	}

	@Override
	public void dispose() {
		// Only logs; the context holds nothing to release.
		Log.d(TAG, "dispose");
		
	}
	
	/**
	 * Does nothing when an action is reported done.
	 */
	@Override
	public void notifyActionDone() {
		
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	
}
