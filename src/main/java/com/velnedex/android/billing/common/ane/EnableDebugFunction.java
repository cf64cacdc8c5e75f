/*
 * Exposed as the setDebug extension function: it reads an optional boolean argument, applies it
 * through the billing context and returns the applied value. Debug is switched off when no
 * argument is given or the argument cannot be read as a boolean.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class EnableDebugFunction extends AbstractAneFunction
{
    private static final String TAG = EnableDebugFunction.class.getSimpleName();
    @Override
    public boolean trackMe() {
        return false;
    }

    @Override
    public FREObject callIntern(FREContext ctx, FREObject[] args)
    {
        // Stays false unless the first argument is read successfully. Each read failure is only
        // logged.
        boolean debugVal = false;
        if(args != null && args.length > 0)
        {
            try {
                debugVal = args[0].getAsBool();
            } catch (IllegalStateException ignored) {
                Log.w(TAG,"Unable to change the debug log level, NON-Debug is activated");
            } catch (FRETypeMismatchException ignored) {
                Log.w(TAG,"Unable to change the debug log level, NON-Debug is activated");
            } catch (FREInvalidObjectException ignored) {
                Log.w(TAG,"Unable to change the debug log level, NON-Debug is activated");
            } catch (FREWrongThreadException ignored) {
                Log.w(TAG,"Unable to change the debug log level, NON-Debug is activated");
            }
        }
        FREObject ret = null;
        // Any other context type gets null back, and the debug setting is not changed.
        if(ctx != null && ctx instanceof AbstractBillingNativeContext)
        {
            boolean applied = ((AbstractBillingNativeContext) ctx).enableDebug(debugVal);
            try {
                // If the boolean result cannot be created, null is returned even though the
                // setting was already applied.
                ret = FREObject.newObject(applied);
            } catch (FREWrongThreadException ignored) {
                Log.w(TAG,"Unable to create the return value for "+applied);
            }
        }
        return ret;
    }
}
