/*
 * Stand-in for Amazon Device Messaging's ADM (see README): startRegister gives this install a new
 * registration id, keeps it, and sends the app the registration broadcast that carries it.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFERENCES = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** The id kept for this install, or null before a registration has ended. */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, id));
    }
}
