/*
 * Answers from native code whether a package, named by the first argument, is installed on the
 * device, and returns the answer to ActionScript as a boolean FREObject. The package name is read
 * from the argument, checked through ToolsBox.isAppInstalled against the activity, and then
 * wrapped. Read and conversion failures are logged rather than thrown.
 */
package com.velnedex.android.common.tools.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ToolsBox;

/**
 * <p>
 * This class checks if an application (determined by its package name) is installed or not on the
 * end user's device.
 * </p>
 */
public class IsApplicationInstalledFunction extends AbstractAneFunction {

    private static final String TAG = IsApplicationInstalledFunction.class.getSimpleName();

    @Override
    public boolean trackMe() {
        // Opts out of the base class's timing, so no timer event is sent for this call.
        return false;
    }

    @Override
    public FREObject callIntern(final FREContext context, final FREObject[] args) {
        FREObject result = null;

        String packageName = null;
        // With null or empty args, everything is skipped and the caller gets null rather than a
        // boolean.
        if (args != null && args.length >= 1) {
            try {
                if (args[0] != null) {
                    packageName = args[0].getAsString();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FRETypeMismatchException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FREInvalidObjectException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FREWrongThreadException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            }

            // This still runs when reading the argument failed or args[0] was null; in that case
            // packageName is still null.
            boolean isInstalled = ToolsBox.isAppInstalled(context.getActivity(), packageName);

            try {
                // Only a wrong-thread error is caught here, and the caller then receives null.
                result = FREObject.newObject(isInstalled);
            } catch (FREWrongThreadException e) {
                Log.e(TAG, "Unable to convert installation result <" + isInstalled + "> for package <" + packageName
                        + "> into a FRE object", e);
                result = null;
            }
        }

        return result;
    }

}
