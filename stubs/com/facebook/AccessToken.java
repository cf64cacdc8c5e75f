/*
 * Stand-in for the Facebook SDK 4 (see README): a local access token for a set of permissions,
 * valid for sixty days. Setting the current token notifies the trackers; a refresh makes a new
 * token for the same permissions.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> permissions;
    private final Date expires = new Date(System.currentTimeMillis() + LIFETIME_MILLIS);

    /** A new token granted for these permissions. */
    public AccessToken(Collection<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.notifyTrackers(old, accessToken);
        }
    }

    /** Posts the refresh on the main looper: the current token, if any, is replaced by a new one. */
    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken held = getCurrentAccessToken();
                if (held != null) {
                    setCurrentAccessToken(new AccessToken(held.getPermissions()));
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
