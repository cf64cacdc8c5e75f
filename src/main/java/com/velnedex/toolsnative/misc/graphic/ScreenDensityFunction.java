/*
 * Creates an instance of the ActionScript class named by the first argument and fills its xdpi and
 * ydpi properties with the screen's pixels per inch, taken from the activity's display metrics. A
 * null argument gives an empty class name. When no argument is given, or reading it fails, the
 * name stays null. Any FRE failure while creating or filling the object is logged, and the method
 * returns whatever res holds at that point.
 */
package com.velnedex.toolsnative.misc.graphic;

import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Retrieves the XDPI and YDPI values of the screen into an instance of the given ActionScript class.
 */
public class ScreenDensityFunction extends AbstractAneFunction{

	/** The tag used for the traces of this class. */
	private static final String TAG=ScreenDensityFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		final DisplayMetrics displayMetrics = context.getActivity().getResources().getDisplayMetrics();

		String asClassName=null;
		if (args!=null && args.length>0) {
			try {
				asClassName=(args[0]!=null?args[0].getAsString():"");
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

		FREObject res=null;
		try {
			// Both densities are wrapped before the target instance exists, so a failure here
			// leaves res null.
			FREObject xdpiRes = FREObject.newObject(displayMetrics.xdpi);
			FREObject ydpiRes = FREObject.newObject(displayMetrics.ydpi);

			// The null argument list creates the instance without constructor arguments.
			res=FREObject.newObject(asClassName, null);
			// If setting either property throws, the exception is caught below. The instance has
			// already been assigned to res, so it is still returned, partly filled.
			res.setProperty("xdpi", xdpiRes);
			res.setProperty("ydpi", ydpiRes);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (FRETypeMismatchException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (FREInvalidObjectException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (FREASErrorException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (FRENoSuchNameException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		} catch (FREReadOnlyException e) {
			Log.e(TAG, "Unable to convert the screen density into a FRE object", e);
		}

		// Null only when wrapping the densities or creating the instance failed.
		return res;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
