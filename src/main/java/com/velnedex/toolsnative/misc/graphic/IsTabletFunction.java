/*
 * Decides whether the screen diagonal, in inches, reaches a threshold, using the current
 * activity's display metrics, and returns the answer as an FREObject boolean. The threshold is the
 * first argument read as a double. It falls back to ToolsExtension's default when the argument is
 * absent, null or not positive. It keeps that default when reading the argument throws.
 */
package com.velnedex.toolsnative.misc.graphic;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.ToolsExtension;

/**
 * Tells whether the diagonal of the device's screen reaches a given threshold in inches (7 by default).
 */
public class IsTabletFunction extends AbstractAneFunction{

	/** The tag used for the traces of this class. */
	private static final String TAG=IsTabletFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		double threshold=ToolsExtension.TABLET_PHONE_DIAGONAL_RATIO_INCHES;
		if (args!=null && args.length>0) {
			try {
				threshold=(args[0]!=null?args[0].getAsDouble():ToolsExtension.TABLET_PHONE_DIAGONAL_RATIO_INCHES);
			} catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
		}

		// A zero or negative threshold, such as 0 or -3, would make every screen count as a
		// tablet, so the default is used in its place.
		final boolean res= isTablet(context.getActivity(),threshold>0?threshold:ToolsExtension.TABLET_PHONE_DIAGONAL_RATIO_INCHES);

		FREObject ourRes=null;
		try {
			ourRes=FREObject.newObject(res);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, "Unable to convert the boolean "+res+" into a FREObject.");
		}

		// Null when the boolean could not be wrapped; only the message is logged.
		return ourRes;
	}

	@Override
	public boolean trackMe() {
		return false;
	}
	
    private boolean isTablet(Activity activity,double diagonalInchesThreshold){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        
        // Dividing pixels by densityDpi gives inches, and the float cast avoids integer division.
        // Example: 1080 by 1920 pixels at 480 dpi gives 2.25 by 4.0 inches. The diagonal is
        // sqrt(21.0625), about 4.59, so the result is false against a threshold of 7.
        float widthInches = (float) displayMetrics.widthPixels / displayMetrics.densityDpi;
        float heightInches = (float) displayMetrics.heightPixels / displayMetrics.densityDpi;
        double diagonalInches = Math.sqrt(widthInches*widthInches + heightInches*heightInches);
        Log.i(TAG, "This device has a diagonal of "+String.valueOf(diagonalInches)+" inches");
        Log.i(TAG, "The threshold is "+String.valueOf(diagonalInchesThreshold)+" inches");
        // The comparison is inclusive, so a diagonal exactly equal to the threshold counts as a
        // tablet.
        return diagonalInches >= diagonalInchesThreshold;
    }
}
