/*
 * Receives Amazon Device Messaging callbacks and passes them on: registration results go through
 * one shared listener, and incoming messages are forwarded to SBNotificationMessageIntentService.
 * On success the listener stores the registration id and, when an extension context is live, marks
 * cloud messaging enabled and dispatches the id as a status event. Errors and unregistration mark
 * it disabled and dispatch an error code instead. With no live context, results are only logged.
 */
package com.velnedex.toolsnative.notification.cm.amazon;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.velnedex.toolsnative.ToolsExtension;
import com.velnedex.toolsnative.notification.cm.utils.CloudMessageUtils;
import com.velnedex.toolsnative.notification.cm.utils.IRegistrationCMListener;
import com.velnedex.toolsnative.notification.statusbar.SBNotificationMessageIntentService;

/**
 * This class is used to register for Amazon push notifications and receive incoming push notifications.
 */
public class AmazonBroadcastMessageHandler extends ADMMessageHandlerBase {

    protected static final String TAG = AmazonBroadcastMessageHandler.class.getSimpleName();
    
    /**
     * The listener calls getBaseContext(), so it relies on the enclosing service already being
     * attached to a context when a callback arrives.
     */
    private IRegistrationCMListener regListener=new IRegistrationCMListener() {
		
		@Override
		public void onSuccess(String id) {
			// store the registration ID
			CloudMessageUtils.storeRegistrationId(getBaseContext(), id);
			if(ToolsExtension.getContext()!=null){
				ToolsExtension.getContext().cmEnabled=true;
				ToolsExtension.getContext().dispatchStatusEvent(id, "com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID");
			}
			else
    			Log.i(TAG, "ADM Registraton sucessful regId :" + id);
			
		}
		
		@Override
		public void onError(Throwable ex, String errorCode) {
			if(ToolsExtension.getContext()!=null)
			{
				ToolsExtension.getContext().cmEnabled=false;
				ToolsExtension.getContext().dispatchErrorCodeEvent(ex, errorCode);
			}
			else
    			Log.e(TAG, "ADM Registraton failure with code :" + errorCode,ex);
		}
	};

	/**
     * Constructor
     *
     * The constructor passes the given service name to the parent class.
     */
    public AmazonBroadcastMessageHandler(String serviceName) {

        super(serviceName);
    }

    /**
     * Constructor
     *
     * This constructor uses the default service name, "AmazonBroadcastMessageHandler"
     */
    public AmazonBroadcastMessageHandler() {
        // Uses TAG, the simple class name, as the service name.
        super(TAG);
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
       this.regListener.onSuccess(newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        // Unregistering is reported as an error with a fixed code and no exception, so a live
        // extension context sees cmEnabled become false.
        this.regListener.onError(null, "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_DEVICE_UNREGISTRERED");
    }

    @Override
    protected void onRegistrationError(final String errorId) {
         this.regListener.onError(null, errorId);
    }

    /**
     * Handles an incoming push message by forwarding it to SBNotificationMessageIntentService
     * @param intent intent
     */
    @Override
    protected void onMessage(final Intent intent) {
        // Retargets the same incoming intent at the notification service in this app's package, so
        // the extras it carries reach that service.
        ComponentName comp = new ComponentName(getApplicationContext().getPackageName(), SBNotificationMessageIntentService.class.getName());
        startService(intent.setComponent(comp));
    }
}
