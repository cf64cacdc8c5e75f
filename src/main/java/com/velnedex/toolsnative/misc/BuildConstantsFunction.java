/*
 * Answers an ActionScript query for one device build value. The first argument names the constant
 * and is matched case-insensitively against four keys. The matching value is read from
 * Miscellaneous or Build and wrapped in an FREObject. A missing argument, or one that fails to
 * read, leaves the name null, so nothing is looked up and null is returned.
 */
package com.velnedex.toolsnative.misc;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Returns a specific build constant.
 */
public class BuildConstantsFunction extends AbstractAneFunction{

	/** The tag used for the traces of this class. */
	private static final String TAG = BuildConstantsFunction.class.getSimpleName();
	/** The model of the device. */
	private static final String BUILD_MODEL="MODEL";
	/** The manufacturer of the device. */
	private static final String BUILD_MANUFACTURER="MANUFACTURER";
	/** The product. */
	private static final String BUILD_PRODUCT="PRODUCT";
	/** The version of Android. */
	private static final String ANDROID_VERSION="ANDROID_VERSION";

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		String build=null;
		if (args!=null && args.length>0) {
			try {
				build=(args[0]!=null?args[0].getAsString():null);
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

		String res=null;
		FREObject ourRes=null;
		// An unrecognized name still passes this check; it leaves res null, and that null is what
		// gets passed to newObject.
		if (build!=null) {
			// The build model
			if (BUILD_MODEL.equalsIgnoreCase(build)) {
				res=Miscellaneous.getBuildModel();
				// The build manufacturer
			} else if (BUILD_MANUFACTURER.equalsIgnoreCase(build)) {
				res=Miscellaneous.getBuildManufacturer();
				// The build product
			} else if (BUILD_PRODUCT.equalsIgnoreCase(build)) {
				res=Miscellaneous.getBuildProduct();
				// The android version
			} else if (ANDROID_VERSION.equalsIgnoreCase(build)){
				// SDK_INT is an int, so it is turned into its decimal text, so that this case also
				// returns a string like the others; for example 21 becomes "21".
				res=String.valueOf(Build.VERSION.SDK_INT);
			}
			try {
				ourRes=FREObject.newObject(res);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to convert the build constant <"+res+"> into a FRE object", e);
			}
		}
		// Null when no name was given or when the conversion failed; the failure is logged, not
		// thrown.
		return ourRes;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
