/*
 * Builds the main activity class name from a package name and a class name, falling back to the
 * context's package and to "AppEntry". It then loads that class with Class.forName, which also
 * runs the class's static initialization. A failure to load is only logged, and nothing is
 * returned or stored.
 */
package com.velnedex.toolsnative;

import android.content.Context;
import android.util.Log;

public class ConfigChangeManager
{
	private final static String TAG = ConfigChangeManager.class.getSimpleName();

	public static void overrideOnConfigurationChange(String packageName, String mainClassName, Context androidContext)
	{
		// Check Parameters
		//
		if (packageName == null && androidContext == null)
		{
			Log.e(TAG, "Parameter null and " + "Unable to load the current package name");
			return;

		}

		String mainPackageName = packageName;
		String mainActivityName = mainClassName;


		// Reached with a non-null context whenever packageName is null, because of the early
		// return above.
		if (mainPackageName == null)
		{
			//NOTE Context.getPackageName() returns the package of the actual application
			mainPackageName = androidContext.getPackageName();
		}
		if (mainActivityName == null)
		{
			mainActivityName = "AppEntry";
		}
			
		String className = mainPackageName + "." + mainActivityName;

		try
		{
			Class.forName(className);
		}
		catch (IllegalStateException e)
		{
			Log.w(TAG, "Unable to load the main activity class: " + className, e);
		}
		catch (ClassNotFoundException e)
		{
			Log.w(TAG, "Unable to load the main activity class: " + className, e);
		}
	}
	
}
