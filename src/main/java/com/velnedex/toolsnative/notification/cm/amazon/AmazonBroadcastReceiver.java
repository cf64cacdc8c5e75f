package com.velnedex.toolsnative.notification.cm.amazon;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Receives ADM messages and delivers them to the {@link AmazonBroadcastMessageHandler} class that handles them.
 */
public class AmazonBroadcastReceiver extends ADMMessageReceiver {

    /**
     * Constructor
     *
     * The constructor for the ADMMessageReceiver class associates this class
     * with the AmazonBroadcastMessageHandler class.
     */
    public AmazonBroadcastReceiver() {

        // Binds this receiver to the handler service, which gets the registration and message
        // callbacks.
        super(AmazonBroadcastMessageHandler.class);
    }
}
