/*
 * Answers an ActionScript call with the real display width in pixels, read from the display
 * holding the activity's decor view, so system bar areas count; before KitKat it answers 0.
 */
package com.velnedex.toolsnative.immersive;

import android.graphics.Point;
import android.os.Build;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ImmersiveWidthFunction class - 
 * Returns the real display width, or 0 before KitKat.
 *
 */
public class ImmersiveWidthFunction implements FREFunction
{
	//===============================================================================
	// Main public Method
	//===============================================================================
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject rv = null;
		
		try
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				rv = FREObject.newObject(0);
			}
			else
			{
				View myView = context.getActivity().getWindow().getDecorView();
				Point outSize = new Point();				
				myView.getDisplay().getRealSize(outSize);

				// The x of the real size is the width, e.g. 1080 for a 1080x1920 portrait screen.
				rv = FREObject.newObject(outSize.x);
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a detached view with no display, returns null instead of a
			// number.
			rv = null;
		}

		return rv;
	}//end call
	
}
