package com.velnedex.toolsnative.notification.cm.amazon;

import android.os.Build;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.notification.cm.utils.CloudMessageUtils;

/**
 * Amazon-specific methods to manage device registration for push notification
 */
public class AmazonCloudMessagingUtils extends CloudMessageUtils {


	/**
	 * Register for ADM (Amazon push notifications) and execute logic as per the respective callbacks.
	 * 
	 * @param senderId the Amazon sender ID, only used for logging
	 * @param context execution context that dispatches FREEvents when ADM callback is executed
	 * @return true if cloud messaging is enabled
	 */
	public static boolean register(String senderId, ToolsContext context) {
		// senderId is only logged and is never passed to ADM here.
		Log.d(TAG, "Trying to register for this Amazon sender ID: '" + senderId + "'");
		try{
			if(checkServices(context)){
				ADM adm=new ADM(context.getAndroidContext());
				String regId=adm.getRegistrationId();
			    // A null id means the device is not registered yet. startRegister is asynchronous:
			    // the result comes through AmazonBroadcastMessageHandler, so this call returns the
			    // current cmEnabled value.
			    if(regId==null){
			        adm.startRegister();
			    }else
			    {
			    	CloudMessageUtils.storeRegistrationId(context.getAndroidContext(), regId);
					cmEnabled=true;
					context.dispatchStatusEvent(regId, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID");
			    }
			}
		}catch (Throwable e) {
			Log.e(TAG, "Unable to register for ADM",e);
			cmEnabled=false;
			context.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
		}
		return cmEnabled;
	}
	
	/**
	 * Check that ADM is supported on this device
	 * @param ctx context used to dispatch an event when ADM is not supported
	 * @return false if ADM is not supported
	 */
	public static boolean checkServices(ToolsContext ctx){
		boolean admSupported=true;
		try {
			// ADM needs API 15 or higher; the not-supported event is sent here, so register only
			// skips registration.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				ctx.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
				Log.i(TAG,"OS too old ("+Build.VERSION.SDK_INT+") should be at least 15. ADM won't be supported on this device");
				admSupported=false;
			}
			else
				Class.forName("com.amazon.device.messaging.ADM");
		} catch (ClassNotFoundException e) {
			ctx.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_NOT_SUPPORTED", "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION");
			Log.i(TAG,"ADM messaging class has not been found. ADM won't be supported on this device");
			admSupported=false;
		}
		return admSupported;
	}
	
}
