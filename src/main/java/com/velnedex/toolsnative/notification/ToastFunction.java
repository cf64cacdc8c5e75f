package com.velnedex.toolsnative.notification;

import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Shows a toast with a message and an optional duration constant. The call always returns null.
 */
public class ToastFunction extends AbstractAneFunction {

	private static final String TAG = ToastFunction.class.getSimpleName();

	/** 
	 * Called by the ActionScript VM when calling a native function using the ExtensionContext.call method. Used to invoke one of the functions implemented in this class.
	 * 
	 * @param aContext The ActionScript-native interface implementation, provided by Adobe. Use it to access the ActionScript VM.
	 * @param args The function arguments.
	 * */
	@Override
	public FREObject callIntern( FREContext aContext, FREObject[] args ) {

		String strMessage = "n/a";
		String strDuration = "";

		// checks that the function parameters are not null or empty
		if( args != null && args.length > 0 ) {

			// Parses the parameters
			try {

				if ( args[0] != null ) {
					strMessage = args[0].getAsString();
				} else {
					strMessage = null;
				}

				// Without a second argument the duration stays short.
				if ( args.length > 1 ) {
					if( args[1] != null ) {
						strDuration = args[1].getAsString();
					} else {
						strDuration = null;
					}
				}

			} catch ( IllegalStateException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch ( FRETypeMismatchException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch ( FREInvalidObjectException e ) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			} catch (FREWrongThreadException e) {
				Log.e( TAG, "Unable to retrieve action script parameter", e );
			}

		}

		// maps the ActionScript duration string to a Toast duration
		int duration = Toast.LENGTH_SHORT;

		// Any other string, including an empty or null one, keeps LENGTH_SHORT.
		if ( "com.velnedex.android.ane.tools.TOAST_DURATION_SHORT".equals( strDuration ) ) {
			duration = Toast.LENGTH_SHORT;
		} else if ( "com.velnedex.android.ane.tools.TOAST_DURATION_LONG".equals( strDuration ) ) {
			duration  = Toast.LENGTH_LONG;
		}		

		Toast.makeText( aContext.getActivity().getApplicationContext(), strMessage, duration ).show();
		
		return null;
	}


	@Override
	public boolean trackMe() {
		return false;
	}
}
