/*
 * Stand-in for the Facebook SDK 4 (see README): login opens Facebook's login screen
 * (FacebookActivity) for a result; the permissions it grants are added to those held, in a new
 * current access token, and the callback is told. Logout clears the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                Set<String> granted = new HashSet<String>(data.getStringArrayListExtra("granted"));
                Set<String> permissions = new HashSet<String>(granted);
                AccessToken held = AccessToken.getCurrentAccessToken();
                if (held != null) {
                    permissions.addAll(held.getPermissions());
                }
                AccessToken token = new AccessToken(permissions);
                AccessToken.setCurrentAccessToken(token);
                // The denied set here is always empty; the real SDK lists the requested
                // permissions that were not granted as denied.
                callback.onSuccess(new LoginResult(token, granted, new HashSet<String>()));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    /**
     * Read and publish permissions are not checked here; the real SDK throws a FacebookException
     * when the two kinds are mixed.
     */
    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN)
                .putExtra("app_id", FacebookSdk.getApplicationId()).putExtra("publish", publish)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
