/*
 * Drives the Google Analytics extension through the AIR host and checks the hits its tracker
 * records. It covers start, several event kinds and stop under an explicit tracking id, and start
 * without an id through GAExtension. It also covers a timing hit sent when another extension's
 * function runs, and an uncaught exception that is reported as a hit and then passed to the
 * handler installed before start. The default uncaught-exception handler is saved when each test
 * instance is built and restored after each test, because the crash test replaces it.
 */
package com.velnedex.android.googleanalytics.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.analytics.tracking.android.GoogleAnalytics;

import host.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsJobsTest {
    private static final String GA = GoogleAnalyticsExtension.class.getName() + " ga ";
    private static final String GAEXT = GAExtension.class.getName() + " ga ";
    private final AirHost host = new AirHost();
    /**
     * JUnit builds a new instance for each test, so this holds the handler in place before that
     * test.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /**
     * Recorded hits for one tracking id; the tests compare its size before and after calls.
     */
    private List<Map<String, String>> hits(String trackingId) {
        return GoogleAnalytics.getInstance(host.activity()).getTracker(trackingId).getSentHits();
    }

    private static Map<String, String> last(List<Map<String, String>> hits) {
        return hits.get(hits.size() - 1);
    }

    @Test
    public void start_send_stop() throws Exception {
        // Hits from earlier tests may already be on this tracker, so only those after this count
        // are checked.
        int before = hits("UA-27-1").size();
        host.call(GA + "analytics.google.start [\"UA-27-1\"]");
        host.call(GA + "analytics.google.send.event [\"SCREEN_VIEW\", \"Lobby\"]");
        host.call(GA + "analytics.google.send.event [\"TIMER_EVENT\", \"ui\", \"120\", \"load\", \"lobby\"]");
        host.call(GA + "analytics.google.send.event [\"TRANSACTION\", \"T-1\", \"Store\", \"9.99\", \"0\", \"0\", \"GBP\"]");
        host.call(GA + "analytics.google.send.event [\"ITEM_PURCHASE\", \"T-1\", \"coins_100\", \"100 Coins\", \"Coins\", \"9.99\", \"2\", \"GBP\"]");
        host.call(GA + "analytics.google.stop");
        List<Map<String, String>> hits = hits("UA-27-1").subList(before, hits("UA-27-1").size());
        // Start and stop each send an event hit, appstart and appstop, with one hit per send.event
        // call in between.
        String[] types = { "event", "appview", "timing", "transaction", "item", "event" };
        assertEquals(types.length, hits.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], hits.get(i).get("&t"));
        }
        assertEquals("appstart", hits.get(0).get("&ea"));
        assertEquals("Lobby", hits.get(1).get("&cd"));
        // &utt is the timing value, here the 120 that was passed in.
        assertEquals("120", hits.get(2).get("&utt"));
        assertEquals("9.99", hits.get(3).get("&tr"));
        assertEquals("2", hits.get(4).get("&iq"));
        assertEquals("coins_100", hits.get(4).get("&ic"));
        assertEquals("100 Coins", hits.get(4).get("&in"));
        assertEquals("appstop", hits.get(5).get("&ea"));
    }

    @Test
    public void through_GAExtension_start_without_an_id_takes_the_manifest_one_and_unknown_events_are_dropped() throws Exception {
        host.call(GAEXT + "analytics.google.start");
        // Without an id, start uses the manifest's tracking id; the count is taken after the start
        // hit, so the ignored sends below must add nothing.
        int sent = hits("UA-00000000-1").size();
        assertEquals("appstart", last(hits("UA-00000000-1")).get("&ea"));
        // An unknown event name, and SCREEN_VIEW without its screen name, both send no hit.
        host.call(GAEXT + "analytics.google.send.event [\"NO_SUCH_EVENT\", \"x\"]");
        host.call(GAEXT + "analytics.google.send.event [\"SCREEN_VIEW\"]");
        assertEquals(sent, hits("UA-00000000-1").size());
        host.call(GAEXT + "analytics.google.stop");
    }

    @Test
    public void a_tracked_function_of_another_extension_sends_its_timing_hit() throws Exception {
        host.call(GA + "analytics.google.start [\"UA-27-2\"]");
        // A Facebook extension function run after start gives a timing hit with the function class
        // as variable and the context id fb as category.
        host.call("com.velnedex.android.social.facebook.ane.FacebookExtension fb dialog.feed [\"1\", \"Win\"]");
        Map<String, String> hit = last(hits("UA-27-2"));
        assertEquals("timing", hit.get("&t"));
        assertEquals("FBShareDialogFunction", hit.get("&utv"));
        assertEquals("fb", hit.get("&utc"));
    }

    @Test
    public void a_crash_is_reported_then_handed_on() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before start, so the extension's handler finds this recorder as the handler to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        host.call(GA + "analytics.google.start [\"UA-28-1\"]");
        try {
            // This function throws a NullPointerException; the test then hands it to the current
            // default handler, which after start must report it and pass it on.
            host.call(GA + "analytics.google.uncaught_exception.npe");
            fail("the function must throw");
        } catch (NullPointerException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            assertSame(e, handedOn.get(0));
        }
        // The reported crash shows up as the tracker's last hit, of type exception.
        assertEquals("exception", last(hits("UA-28-1")).get("&t"));
    }
}
