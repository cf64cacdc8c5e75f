package com.velnedex.toolsnative.immersive;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * IsInImmersiveModeFunction class - 
 * Returns whether the current system UI visibility matches one of the immersive options.
 *
 */
public class IsInImmersiveModeFunction implements FREFunction
{
	//===============================================================================
	// Variables
	//===============================================================================
	
	private static final String TAG = IsInImmersiveModeFunction.class.getSimpleName();
	
	
	//===============================================================================
	// Main public Method
	//===============================================================================
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject rv = null;
		
		try
		{
			// get the UI visibility, if in immersive mode will match either of the below
			Boolean inImmersiveMode = false;
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				rv = FREObject.newObject(false);
			}
			else
			{
				try
				{
					View myView = context.getActivity().getWindow().getDecorView();
					// This gives back the flags last set on the decor view, not the bars actually
					// on screen.
					int systemUivisibility = myView.getSystemUiVisibility();
					
					// Exact equality: any extra flag, or the reduced set from removeImmersive(),
					// gives false. The trailing false has no effect.
					inImmersiveMode =
						systemUivisibility == ImmersiveUIOptions.immersive() ||
						systemUivisibility == ImmersiveUIOptions.immersiveSticky() ||
						false;
					
					rv = FREObject.newObject(inImmersiveMode.booleanValue());
				}
				catch (Exception e)
				{
					// The error is only logged and rv stays null rather than false.
					Log.e(TAG, e.toString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}

		return rv;
	}	
	
}
