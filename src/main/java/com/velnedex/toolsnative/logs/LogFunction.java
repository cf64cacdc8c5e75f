package com.velnedex.toolsnative.logs;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Logs a message with the Android logger.
 */
public class LogFunction extends AbstractAneFunction{

	/** The tag used for the traces of this class. */
	private static final String TAG = LogFunction.class.getSimpleName();

	@Override
	public boolean trackMe() {
		return false;
	}

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		LogLevel ll;
		String level=null,tag=null,message=null;
		// Expects level, tag and message in that order. With fewer than three arguments all three
		// stay null, and the unknown-level verbose path is taken.
		if (args!=null && args.length>=3) {
			// A read failure leaves that argument and the later ones null, while the earlier ones
			// keep their values.
			try{
				level=(args[0]!=null?args[0].getAsString():null);
				tag=(args[1]!=null?args[1].getAsString():null);
				message=(args[2]!=null?args[2].getAsString():null);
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
		// fromName never returns null, so an unreadable or unknown level still logs, at verbose.
		ll=LogLevel.fromName(level);
		// The Android logger rejects a null message, so a missing one is logged as "null".
		ll.logInterface.log(tag, String.valueOf(message));
		return null;
	}

}
