/*
 * Robolectric tests that drive the notification and cloud-messaging code through an AirHost. Each
 * test sends function calls or device events to the host, calls settle, and then checks one of
 * three things: what reached the shadow NotificationManager, the status events collected in
 * FREContext.EVENTS, or the launch entries read back through a call. The tests cover scheduled
 * reminders, test notifications, Google and Amazon registration, incoming push messages, taps and
 * dismissals. EVENTS is a static list shared by every test, so setUp empties it before each one.
 * The test that swaps the JVM-wide ProxySelector restores it in a finally block.
 */
package com.velnedex.toolsnative.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import host.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Prefix shared by every call string; the function name and a JSON-style argument list follow
     * it, as in TOOLS + "notify.test [...]".
     */
    private static final String TOOLS = "com.velnedex.toolsnative.ToolsExtension tools ";
    /**
     * Level suffix of the events that carry a registration ID. Error events end in the level
     * without _ID, so they never match it.
     */
    private static final String ID_LEVEL = " | com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION_ID";
    /**
     * Two image URLs pointing at drawables in the source tree, spliced into push-message bodies so
     * those messages carry images that exist.
     */
    private static final String IMAGES = "\"icon_big_url\": \"file:src/main/res/drawable/jpj_icon96x96.png\", "
            + "\"background_url\": \"file:src/main/res/drawable/jpj_background.png\"";
    private final AirHost host = new AirHost();

    @Before
    public void setUp() {
        host.start();
        // EVENTS is static and outlives each test, so it is emptied only after the host has
        // started; events dispatched while starting are dropped as well.
        FREContext.EVENTS.clear();
    }

    /**
     * Every notification currently posted, read from Robolectric's shadow of the activity's
     * NotificationManager.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Pulls registration IDs out of EVENTS in dispatch order: an event "abc | ...REGISTRATION_ID"
     * ends with ID_LEVEL, and cutting ID_LEVEL.length() characters off its end leaves "abc".
     */
    private List<String> registrationIds() {
        List<String> ids = new ArrayList<String>();
        for (String event : FREContext.EVENTS) {
            if (event.endsWith(ID_LEVEL)) {
                ids.add(event.substring(0, event.length() - ID_LEVEL.length()));
            }
        }
        return ids;
    }

    /**
     * Saving the reminder answers true but posts nothing; only after the device time moves on does
     * exactly one notification appear.
     */
    @Test
    public void reminder_is_posted_when_its_alarm_is_due() throws Exception {
        FREObject saved = host.call(TOOLS + "notify.repeat [\"virgincasino\", \"Your free spins are waiting\", \"Free spins\", \"Free spins!\", "
                + "\"file:src/main/res/drawable/jpj_background.png\", \"file:src/main/res/drawable/jpj_icon96x96.png\", "
                + "\"file:src/main/res/drawable/jpj_icon48x48.png\", \"5.22.0\", [0.001]]");
        host.settle();
        assertTrue(saved.getAsBool());
        // An empty list here shows that the later post comes from the due reminder, not from the
        // call itself.
        assertTrue(posted().isEmpty());
        host.device("@time 100");
        host.settle();
        assertEquals(1, posted().size());
        assertEquals("Free spins / Your free spins are waiting", host.shown(posted().get(0)));
    }

    @Test
    public void reminder_without_dates_saves_nothing_and_returns() throws Exception {
        FREObject saved = host.call(TOOLS + "notify.repeat [\"virgincasino\", \"Your free spins are waiting\", \"Free spins\", \"Free spins!\", "
                + "\"\", \"\", \"\", \"5.22.0\", null]");
        host.settle();
        assertTrue(saved.getAsBool());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void test_notification_is_built_from_the_drawables() throws Exception {
        host.call(TOOLS + "notify.test [\"Come and play\", \"New slots\", \"New slots!\", 7]");
        host.settle();
        assertEquals("New slots / Come and play", host.shown(posted().get(0)));
        assertEquals("New slots!", posted().get(0).tickerText);
    }

    @Test
    public void test_notification_with_only_a_message() throws Exception {
        host.call(TOOLS + "notify.test [\"Come and play\"]");
        host.settle();
        assertEquals(" / Come and play", host.shown(posted().get(0)));
    }

    @Test
    public void google_registration_id_then_stored_id_and_missing_sender_id() throws Exception {
        host.device("@installer com.android.vending");
        host.call(TOOLS + "cm.register");
        host.settle();
        host.call(TOOLS + "cm.register");
        host.settle();
        List<String> ids = registrationIds();
        assertEquals(2, ids.size());
        assertTrue(ids.get(0).endsWith(":123456789012"));
        assertEquals(ids.get(0), ids.get(1));

        // getInternalMutablePackageInfo edits the package info Robolectric hands out, so the next
        // cm.register no longer finds the sender-ID entry in the application metadata.
        shadowOf(host.activity().getPackageManager()).getInternalMutablePackageInfo(host.activity().getPackageName())
                .applicationInfo.metaData.remove("com.velnedex.android.ane.tools.METADATA_CM_GOOGLE_PLAY_SENDER_ID");
        host.call(TOOLS + "cm.register");
        host.settle();
        assertTrue(FREContext.EVENTS.contains("com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR_SENDER_ID_NOT_FOUND_GOOGLE"
                + " | com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION"));
    }

    @Test
    public void google_registration_failing_every_attempt_is_reported() throws Exception {
        host.device("@installer com.android.vending");
        host.call(TOOLS + "cm.register [\"\"]");
        String error = "com.velnedex.android.ane.tools.CODE_CLOUD_MESSAGING_ERROR | com.velnedex.android.ane.tools.LEVEL_CLOUD_MESSAGING_REGISTRATION";
        // three attempts, 1.5 + 3 + 6 s apart
        for (long end = System.currentTimeMillis() + 20000; !FREContext.EVENTS.contains(error) && System.currentTimeMillis() < end;) {
            host.settle();
        }
        assertTrue(FREContext.EVENTS.contains(error));
        assertTrue(registrationIds().isEmpty());
    }

    @Test
    public void amazon_registration_id_through_adm() throws Exception {
        host.device("@installer com.amazon.venezia");
        host.call(TOOLS + "cm.register");
        host.settle();
        host.call(TOOLS + "cm.register");
        host.settle();
        List<String> ids = registrationIds();
        assertEquals(2, ids.size());
        assertTrue(ids.get(0).startsWith("amzn1.adm-registration."));
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void gcm_and_adm_messages_post_notifications_of_their_type_only() throws Exception {
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Jackpot\", "
                + "\"message\": \"A jackpot is waiting\", \"title_colour\": \"FFD700\", \"message_colour\": \"#FFFFFF\", " + IMAGES + "}");
        host.settle();
        assertEquals("Jackpot / A jackpot is waiting", host.shown(posted().get(0)));
        // Each message replaces the one showing (replace_old defaults to true).
        host.device("@broadcast com.amazon.device.messaging.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Bonus\", "
                + "\"message\": \"Your bonus is ready\", \"title_colour\": \"00FF00\", \"message_colour\": \"FFFFFF\", " + IMAGES + "}");
        host.settle();
        assertEquals("Bonus / Your bonus is ready", host.shown(posted().get(0)));
        // A message whose type is not sb_notification must leave the posted list as it was: one
        // notification, still showing the Bonus text.
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"promo\", \"title\": \"Ignored\", " + IMAGES + "}");
        host.settle();
        assertEquals(1, posted().size());
        assertEquals("Bonus / Your bonus is ready", host.shown(posted().get(0)));
    }

    @Test
    public void messages_whose_images_fail_or_are_absent_still_post() throws Exception {
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Jackpot\", "
                + "\"message\": \"A jackpot is waiting\", \"title_colour\": \"FFD700\", \"message_colour\": \"FFFFFF\", "
                + "\"icon_big_url\": \"file:src/main/res/drawable/none.png\", \"background_url\": \"file:src/main/res/drawable/none.png\"}");
        host.settle();
        assertEquals("Jackpot / A jackpot is waiting", host.shown(posted().get(0)));
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Bonus\", "
                + "\"message\": \"Your bonus is ready\", \"title_colour\": \"00FF00\", \"message_colour\": \"FFFFFF\"}");
        host.settle();
        assertEquals("Bonus / Your bonus is ready", host.shown(posted().get(0)));
    }

    @Test
    public void a_message_without_colours_still_posts() throws Exception {
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"title\": \"Plain\", \"message\": \"No colours here\"}");
        host.settle();
        assertEquals("Plain / No colours here", host.shown(posted().get(0)));
    }

    @Test
    public void utm_medium_and_content_keep_their_keys_from_message_to_launch() throws Exception {
        host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Jackpot\", "
                + "\"message\": \"A jackpot is waiting\", \"title_colour\": \"FFD700\", \"message_colour\": \"FFFFFF\", " + IMAGES + ", "
                + "\"utm_medium\": \"gcm\", \"utm_content\": \"banner\"}");
        host.settle();
        // getSavedIntent unwraps the PendingIntent Robolectric recorded, giving the Intent a tap
        // would send.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals("gcm", tap.getStringExtra("utm_medium"));
        assertEquals("banner", tap.getStringExtra("utm_content"));
        host.device("@tap");
        host.settle();
        FREObject launch = host.call(TOOLS + "misc.info.launch.read");
        assertEquals("gcm", launch.getProperty("UTM_MED").getAsString());
        assertEquals("banner", launch.getProperty("UTM_CNT").getAsString());
    }

    @Test
    public void tap_stores_the_launch_entries_and_calls_back_once_decorated_dismiss_calls_back_too() throws Exception {
        // Thread-safe list, since the selector can be called from another thread while the polling
        // loops below read it.
        final List<URI> requested = new CopyOnWriteArrayList<URI>();
        ProxySelector previous = ProxySelector.getDefault();
        // Replaces the JVM-wide default selector: each looked-up URI is recorded and the lookup
        // throws, so the callback request fails before any connection while the test still sees
        // its URL.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requested.add(uri);
                throw new IllegalStateException("no network here");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            host.device("@installer com.android.vending");
            host.device("@broadcast com.google.android.c2dm.intent.RECEIVE {\"type\": \"sb_notification\", \"title\": \"Jackpot\", "
                    + "\"message\": \"A jackpot is waiting\", \"title_colour\": \"FFD700\", \"message_colour\": \"FFFFFF\", " + IMAGES + ", "
                    + "\"mm_cb\": \"https://notify-alpha.example/cb/1\", \"utm_source\": \"push\", \"utm_campaign\": \"jackpot\"}");
            host.settle();
            host.device("@tap");
            host.settle();
            FREObject launch = host.call(TOOLS + "misc.info.launch.read");
            // The stored MM_CB is the message's mm_cb URL with platform, appVersion and osVersion
            // query parameters appended, and the request must ask for exactly this string.
            String once = "https://notify-alpha.example/cb/1?platform=GOOGLE_PLAY_STORE&appVersion=5.22.0&osVersion=35";
            assertEquals(once, launch.getProperty("MM_CB").getAsString());
            assertEquals("push", launch.getProperty("UTM_SRC").getAsString());
            assertEquals("jackpot", launch.getProperty("UTM_CAM").getAsString());
            // settle alone does not guarantee the request has been made, so the test polls every
            // 50 ms for up to 10 s.
            for (long end = System.currentTimeMillis() + 10000; requested.isEmpty() && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            assertEquals(once, requested.get(0).toString());

            // Sending the notification's deleteIntent is the dismiss; it must trigger a second
            // request to the same decorated URL.
            posted().get(0).deleteIntent.send();
            host.settle();
            for (long end = System.currentTimeMillis() + 10000; requested.size() < 2 && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            assertEquals(once, requested.get(1).toString());
        } finally {
            // Restoring the saved default keeps the throwing selector out of later tests in the
            // same JVM.
            ProxySelector.setDefault(previous);
        }
    }
}
