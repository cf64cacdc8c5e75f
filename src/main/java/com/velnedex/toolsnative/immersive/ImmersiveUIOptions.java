package com.velnedex.toolsnative.immersive;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * ImmersiveUIOptions class - 
 * The system UI visibility flag combinations used to enter and leave immersive mode.
 * The immersive flags are available since KitKat.
 *
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImmersiveUIOptions
{
	//===============================================================================
	// Main public Method
	//===============================================================================
	
    /**
     * immersiveSticky
     */
	public static int immersiveSticky()
	{
		// IsInImmersiveModeFunction checks for exact equality with this value and with
		// immersive(), so changing the flags here changes what it reports.
		return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	}
	
    /**
     * immersive
     */
	public static int immersive()
	{
		return View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	}
	
    /**
     * removeImmersive
     */
	public static int removeImmersive()
	{
		// Keeps only the layout flags so content keeps its full-screen layout, and drops the hide
		// and immersive flags so the system bars show again.
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	}
	
}
