/*
 * Stand-in for the Facebook SDK 4 (see README): Facebook's login, share and game request screens,
 * where the person accepts. Login grants the requested permissions; a share is posted under a new
 * post id; a game request is sent under a new request id to the recipients of "to".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Random;

public class FacebookActivity extends Activity {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    private static final Random IDS = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        if (ACTION_LOGIN.equals(request.getAction())) {
            result.putStringArrayListExtra("granted", request.getStringArrayListExtra("permissions"));
        } else if (ACTION_SHARE.equals(request.getAction())) {
            result.putExtra("post_id", newId());
        } else if (ACTION_GAME_REQUEST.equals(request.getAction())) {
            ArrayList<String> recipients = new ArrayList<String>();
            String to = request.getStringExtra("to");
            for (String recipient : to != null ? to.split(",") : new String[0]) {
                if (!recipient.trim().isEmpty()) {
                    recipients.add(recipient.trim());
                }
            }
            result.putExtra("request", newId());
            result.putStringArrayListExtra("to", recipients);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String newId() {
        return Long.toString(IDS.nextLong() & Long.MAX_VALUE);
    }
}
