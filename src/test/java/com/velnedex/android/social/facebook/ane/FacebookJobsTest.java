/*
 * Exercises the Facebook extension through AirHost: init, login and logout, permission requests,
 * the feed and request dialogs, and actions asked for while another is still running. Results come
 * back two ways: as the FREObject a call returns, and as "payload | level" strings appended to
 * FREContext.EVENTS, which the events helper filters by suffix. Each test starts after an init and
 * a logout with EVENTS cleared, so event counts begin at zero. Calls made through fb are settled
 * before it returns. Calls made straight through host.call are left pending, so the test can
 * answer a started activity or start a second action first.
 */
package com.velnedex.android.social.facebook.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;

import host.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    private static final String FB = "com.velnedex.android.social.facebook.ane.FacebookExtension fb ";
    /**
     * Suffix of every access-token event; each new token the extension reports adds one match.
     */
    private static final String TOKEN = " | " + FacebookExtension.LEVEL_KEY_ACCES_TOKEN;
    private final AirHost host = new AirHost();

    @Before
    public void setUp() throws Exception {
        host.start();
        fb("init [\"123456789012345\", true]");
        fb("logout");
        // Cleared after init and logout so events from setUp never count toward a test's totals.
        FREContext.EVENTS.clear();
    }

    private FREObject fb(String call) throws Exception {
        FREObject result = host.call(FB + call);
        // Settling after each call lets the callbacks post their events before the test reads
        // EVENTS.
        host.settle();
        return result;
    }

    private List<String> events(String suffix) {
        List<String> found = new ArrayList<String>();
        for (String event : FREContext.EVENTS) {
            // Matched by suffix because the payload before " | " varies, for example the token
            // text or a post ID.
            if (event.endsWith(suffix)) {
                found.add(event);
            }
        }
        return found;
    }

    private Set<String> permissions() throws Exception {
        FREArray array = (FREArray) fb("permissions.get");
        // Collected into a set so the checks do not depend on the order the array lists them in.
        Set<String> permissions = new HashSet<String>();
        for (int i = 0; i < array.getLength(); i++) {
            permissions.add(array.getObjectAt(i).getAsString());
        }
        return permissions;
    }

    @Test
    public void init_sets_up_the_sdk_and_tells_whether_facebook_is_installed() throws Exception {
        assertTrue(fb("init [\"987654321\", false]").getAsBool());
        assertEquals("987654321", FacebookSdk.getApplicationId());
        assertFalse(fb("is.fb.installed").getAsBool());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.applicationInfo = new ApplicationInfo();
        katana.applicationInfo.packageName = katana.packageName;
        // Registering com.facebook.katana with the shadow package manager is what turns
        // is.fb.installed from false to true.
        shadowOf(host.activity().getPackageManager()).installPackage(katana);
        assertTrue(fb("is.fb.installed").getAsBool());
    }

    @Test
    public void login_gives_a_token_a_live_token_is_refreshed_and_logout_clears_it() throws Exception {
        assertFalse(fb("state.isLogged").getAsBool());
        fb("login [\"123456789012345\", [\"public_profile\", \"email\"]]");
        assertEquals(1, events(TOKEN).size());
        assertTrue(fb("state.isLogged").getAsBool());
        assertEquals(new HashSet<String>(Arrays.asList("public_profile", "email")), permissions());
        // the refresh path makes a new token for the permissions held, without logging in again
        fb("login [\"123456789012345\", [\"user_friends\"]]");
        assertEquals(2, events(TOKEN).size());
        // The second token must differ from the first, yet user_friends is not granted, so the
        // refresh keeps only the permissions already held.
        assertFalse(events(TOKEN).get(0).equals(events(TOKEN).get(1)));
        assertFalse(permissions().contains("user_friends"));
        fb("logout");
        assertFalse(fb("state.isLogged").getAsBool());
    }

    @Test
    public void login_cancelled_by_the_person_gives_a_cancel_event_and_no_token() throws Exception {
        // host.call rather than fb, so the login stays pending until the test answers the activity
        // it started.
        host.call(FB + "login [\"123456789012345\", [\"email\"]]");
        ShadowActivity entry = shadowOf(host.activity());
        // The first started activity is dropped; the one started for result is the login screen
        // that receives RESULT_CANCELED.
        entry.getNextStartedActivity();
        entry.receiveResult(entry.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.settle();
        assertTrue(FREContext.EVENTS.contains(FacebookExtension.CODE_ERROR_USER_CANCEL + " | " + FacebookExtension.LEVEL_ERROR));
        assertTrue(events(TOKEN).isEmpty());
        assertFalse(fb("state.isLogged").getAsBool());
    }

    @Test
    public void permission_requests_add_to_the_token() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        fb("permissions.read.request [[\"user_friends\"]]");
        fb("permissions.publish.request [[\"publish_actions\"]]");
        // One token per step: the login, the read request and the publish request make three, and
        // the granted set becomes the union of all three.
        assertEquals(3, events(TOKEN).size());
        assertEquals(new HashSet<String>(Arrays.asList("public_profile", "user_friends", "publish_actions")), permissions());
    }

    @Test
    public void feed_dialog_answers_with_a_post_id() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        fb("dialog.feed [\"123456789012345\", \"Big win\", \"Casino\", \"I won\", \"http://example.com/win\", \"http://example.com/win.png\"]");
        List<String> success = events(" | " + FacebookExtension.LEVEL_DIALOG_FEED_SUCCESS);
        // A feed dialog posts two success events; the second carries a numeric post ID before the
        // level.
        assertEquals(2, success.size());
        assertTrue(success.get(1), success.get(1).matches("\\d+ \\| .*"));
        // a null link and picture are allowed
        fb("dialog.feed [\"123456789012345\", \"Big win\", \"Casino\", \"I won\", null, null]");
        // The second dialog adds its own two events, making four.
        assertEquals(4, events(" | " + FacebookExtension.LEVEL_DIALOG_FEED_SUCCESS).size());
        // Only two args, so the dialog is not opened and a wrong-arg-count error event is posted
        // instead.
        fb("dialog.feed [\"123456789012345\", \"Big win\"]");
        assertTrue(FREContext.EVENTS.contains(FacebookExtension.CODE_DIALOG_FEED_REQUEST_ERROR_WRONG_ARG_COUNT
                + " | " + FacebookExtension.LEVEL_DIALOG_FEED_ERROR));
    }

    @Test
    public void request_dialog_answers_with_the_request_and_its_recipients() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        fb("dialog.request [\"123456789012345\", \"Join me\", \"Come and play\", \"1001,1002\", \"\", \"\"]");
        List<String> success = events(" | " + FacebookExtension.LEVEL_DIALOG_REQUEST_SUCCESS);
        assertEquals(2, success.size());
        // The comma-separated recipients "1001,1002" come back as a JSON array under "to", next to
        // a numeric request ID.
        assertTrue(success.get(1), success.get(1).matches("\\{\"request\": \"\\d+\", \"to\": \\[\"1001\",\"1002\"\\]\\} \\| .*"));
    }

    @Test
    public void request_dialog_opens_with_the_filters_and_excluded_ids() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        host.call(FB + "dialog.request [\"123456789012345\", \"Join me\", \"Come and play\", null, \"app_non_users\", \"1003,1004\"]");
        // Peeked rather than taken, and before settle, so the dialog intent can be read while the
        // extension still completes it.
        Intent dialog = shadowOf(host.activity()).peekNextStartedActivityForResult().intent;
        host.settle();
        assertEquals("app_non_users", dialog.getStringExtra("filters"));
        assertEquals("1003,1004", dialog.getStringExtra("exclude_ids"));
    }

    @Test
    public void an_action_asked_for_while_another_runs_waits_for_it() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        host.call(FB + "permissions.read.request [[\"user_friends\"]]");
        host.call(FB + "dialog.feed [\"123456789012345\", \"Big win\", \"Casino\", \"I won\", \"http://example.com/win\", \"http://example.com/win.png\"]");
        // Both calls are made before a single settle; the feed waits for the permission request,
        // so afterwards there are two tokens (login and request) and two feed success events.
        host.settle();
        assertEquals(2, events(TOKEN).size());
        assertEquals(2, events(" | " + FacebookExtension.LEVEL_DIALOG_FEED_SUCCESS).size());
        // a login without permissions starts nothing and does not hold up the next one
        fb("logout");
        // A login with no permission list starts nothing; the login that follows must still run
        // and add the third token.
        host.call(FB + "login [\"123456789012345\"]");
        fb("login [\"123456789012345\", [\"email\"]]");
        assertEquals(3, events(TOKEN).size());
    }

    @Test
    public void a_refreshed_token_lets_the_next_action_start() throws Exception {
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        // Logging in again with a live token refreshes it, giving the second token event; the read
        // request after it must still start and grant user_friends.
        fb("login [\"123456789012345\", [\"public_profile\"]]");
        fb("permissions.read.request [[\"user_friends\"]]");
        assertEquals(3, events(TOKEN).size());
        assertTrue(permissions().contains("user_friends"));
    }
}
