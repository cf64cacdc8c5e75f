package com.velnedex.toolsnative.immersive;

import android.os.Build;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ResetImmersiveModeFunction class - 
 * Attempts to disable immersive mode for system controls.
 * Only works on KitKat or later.
 *
 *
 */
public class ResetImmersiveModeFunction implements FREFunction
{
	//===============================================================================
	// Main public Method
	//===============================================================================
	
	/**
	 * call
	 *
	 * applies the clear immersive UI options to restore the normal system UI visibility.
	 *
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject rv = null;
		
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
				
				int uiOptions = ImmersiveUIOptions.removeImmersive();
				
				// The sticky listener must go first, or it would put the immersive flags back
				// right after this change.
				decorView.setOnSystemUiVisibilityChangeListener(null);
				// These flags equal neither immersive value, so IsInImmersiveModeFunction reports
				// false afterwards.
				decorView.setSystemUiVisibility(uiOptions);
			}
			catch (Exception e)
			{
				// Returns false on failure, even though the listener may already have been
				// removed.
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
				rv = FREObject.newObject(true);
			}
			catch (Exception e)
			{
			}
		}	

		return rv;
	}		
	
}
