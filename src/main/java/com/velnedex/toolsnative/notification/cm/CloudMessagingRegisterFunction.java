/*
 * Reads up to three optional string arguments from the ActionScript call (a sender id, an Amazon
 * sender id and a store name) and hands them to the ToolsContext to start cloud messaging
 * registration. An argument that is missing, null or fails to convert stays null, registration is
 * still attempted, and the call always returns null.
 */
package com.velnedex.toolsnative.notification.cm;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Action script 3.0 method to register for cloud messaging
 */
public class CloudMessagingRegisterFunction extends AbstractAneFunction {
	
	private static final String TAG = CloudMessagingRegisterFunction.class.getSimpleName();

	@Override
	public FREObject callIntern(FREContext ctx, FREObject[] args) {
		// The cast assumes the caller's context is a ToolsContext; any other FREContext makes it
		// throw ClassCastException.
		ToolsContext tCtx = (ToolsContext)ctx;
		String senderId=null;
		String senderIdAmazon=null;
		String storeName=null;
		// Grab the Google Cloud messaging sender Id from this method's arguments (if defined)
		if (args != null && args.length > 0){
			try {
				if( args[0] != null){
					senderId = args[0].getAsString();
				}
				if(args.length>1 && args[1]!=null){
					senderIdAmazon=args[1].getAsString();
				}
				if(args.length>2 && args[2]!=null){
					storeName=args[2].getAsString();
				}
			}
			catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
		}
		tCtx.performCloudMessagingRegistration(senderId,senderIdAmazon,storeName);
		return null;
	}

	@Override
	public boolean trackMe() {
		return false;
	}

}
