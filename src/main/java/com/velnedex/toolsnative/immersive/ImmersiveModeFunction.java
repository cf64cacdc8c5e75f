package com.velnedex.toolsnative.immersive;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ImmersiveModeFunction class - 
 * Attempts to set the immersive mode for system controls.
 * Only works on KitKat or later.
 *
 *
 */
public class ImmersiveModeFunction implements FREFunction
{
	//===============================================================================
	// Variables
	//===============================================================================
	
	private static final String TAG = ImmersiveModeFunction.class.getSimpleName();
	
	
	//===============================================================================
	// Main public Method
	//===============================================================================
	
	/**
	 * call
	 *
	 * sets the UI visibility to match the sticky or immersive options set by the systems UI visibility.
	 *
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject rv = null;
		
		// Before KitKat this returns false and never touches the view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			try
			{
				rv = FREObject.newObject(false);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				final View decorView = context.getActivity().getWindow().getDecorView();
				
				// first get the sticky option, defaults to sticky
				Boolean isSticky = true;
				
				// A missing or non-boolean first argument keeps the sticky default.
				try
				{
					isSticky = args[0].getAsBool();
				}
				catch (Exception e)
				{
					
				}
				
				int uiOptions;
				if (isSticky)
				{
					uiOptions = ImmersiveUIOptions.immersiveSticky();
				}
				else
				{
					uiOptions = ImmersiveUIOptions.immersive();
				}
				
				// remove the listener to prevent being called in our change
				decorView.setOnSystemUiVisibilityChangeListener(null);
				
				decorView.setSystemUiVisibility(uiOptions);
				
				// Non-sticky mode installs no listener, so a listener from an earlier sticky call
				// stays removed.
				if (isSticky)
				{						
					Log.i(TAG, "Setting Sticky Immersive Mode");

					final int uiOptionsToApply = uiOptions;
					decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
					{
						@Override
						public void onSystemUiVisibilityChange(int visibility)
						{
							// Make sure we restore the sticky state
							Log.i(TAG, "onSystemUiVisibilityChange: " + visibility);
							// Puts the flags back on every visibility change. This stays in place
							// until ResetImmersiveModeFunction or a non-sticky call clears the
							// listener.
							decorView.setSystemUiVisibility(uiOptionsToApply);
						}
					});
				}
			}
			catch (Exception e)
			{
				// Returns false on failure, even though the flags or listener may already have
				// been changed.
				try
				{
					rv = FREObject.newObject(false);
				}
				catch (Exception e1)
				{
				}
				
				return rv;
			}
			
			try
			{
				// True only when every step above completed.
				rv = FREObject.newObject(true);
			}
			catch (Exception e)
			{
			}
		}	

		return rv;
	}//end call
	
}
