/*
 * Stand-in for Google Play services' GoogleCloudMessaging (see README): register gives a
 * registration id for this install and sender, kept on the device; received messages are of type
 * "gcm" unless they carry their own "message_type".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as the real call: refused on the main thread, and without a sender id. */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String sender : senderIds) {
            senders.append(senders.length() > 0 ? "," : "").append(sender);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
        String key = "regid." + senders;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "") + ":" + senders;
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
