/*
 * Drives the ads extension through an AIR host under Robolectric and reads the status events it
 * raises from FREContext.EVENTS. Each call string names the extension class and a context id, then
 * a function key and JSON-like arguments. The tests check the result codes of AppLovin and
 * Chartboost start and show calls. They also check that an interstitial dialog stays up until
 * simulated time passes and then raises a close event, and that Chartboost gets the back key and
 * activity lifecycle calls only once it has been started.
 */
package com.velnedex.android.advertisers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class AdvertisersJobsTest {
    /**
     * Prefix of every call: the extension class and the context id "ads"; call appends the
     * function key and arguments.
     */
    private static final String ADS = "com.velnedex.android.advertisers.AdvertisersExtension ads ";
    /**
     * Events are recorded as "code | level", so this matches a close event whose code part is
     * empty and whose level is INTERSTITIAL_CLOSED.
     */
    private static final String CLOSED = " | " + AdvertisersExtension.INTERSTITIAL_CLOSED;
    private final AirHost host = new AirHost();

    @Before
    public void setUp() {
        host.start();
        // EVENTS is static, so it is cleared before each test to keep earlier events out of the
        // assertions.
        FREContext.EVENTS.clear();
    }

    private String call(String keyAndArgs) throws Exception {
        return host.call(ADS + keyAndArgs).getAsString();
    }

    /** The interstitial is up until the stand-in closes it 5 s later, then the close event comes. */
    private void shownThenClosed() throws Exception {
        // Lets queued work run so the dialog exists before it is looked up.
        host.settle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // No event yet: the close event must not arrive while the dialog still shows.
        assertEquals(Collections.emptyList(), FREContext.EVENTS);
        // Advances the device clock by 5 seconds, the time at which the dialog is expected to
        // close.
        host.device("@time 5");
        assertFalse(ad.isShowing());
        assertEquals(Collections.singletonList(CLOSED), FREContext.EVENTS);
        // Cleared so that later checks in the same test see only new events.
        FREContext.EVENTS.clear();
    }

    @Test
    public void applovin_starts_once_then_shows_an_interstitial_that_closes() throws Exception {
        // Showing before start gives the not-initialized code, and a second start gives the
        // already-instantiated code instead of starting again.
        assertEquals(AdvertisersExtension.RESULT_ERROR_API_NOT_INITIALIZED, call("applovin.show.interstitial"));
        assertEquals(AdvertisersExtension.RESULT_SUCCESS, call("applovin.start"));
        assertEquals(AdvertisersExtension.RESULT_SUCCESS_ALREADY_INSTANTIATED, call("applovin.start"));
        assertEquals(AdvertisersExtension.RESULT_SUCCESS, call("applovin.show.interstitial"));
        shownThenClosed();
    }

    @Test
    public void chartboost_shows_interstitials_and_gets_the_back_key_and_lifecycle() throws Exception {
        // With no interstitial on screen the back key is not taken, so back.button returns false.
        assertFalse(host.call(ADS + "back.button").getAsBool());
        // A pause before Chartboost is started must leave nothing under the Chartboost log tag.
        host.device("@activity pause");
        assertTrue(ShadowLog.getLogsForTag("Chartboost").isEmpty());
        // Start needs three arguments; with one it returns the error text as its result.
        assertEquals("Incorrect number of arguments supplied", call("chartboost.start [\"app\"]"));
        assertEquals(AdvertisersExtension.RESULT_SUCCESS, call("chartboost.start [\"app\", \"signature\", \"false\"]"));
        assertEquals(AdvertisersExtension.RESULT_SUCCESS, call("chartboost.show.interstitial"));
        shownThenClosed();

        // This interstitial is dismissed by the back key instead of the timer: back.button returns
        // true, the close event follows, and a further press returns false because nothing is
        // showing.
        call("chartboost.show.interstitial");
        host.settle();
        assertTrue(host.call(ADS + "back.button").getAsBool());
        host.settle();
        assertEquals(Collections.singletonList(CLOSED), FREContext.EVENTS);
        assertFalse(host.call(ADS + "back.button").getAsBool());

        // The log is cleared so that only the lifecycle calls below are compared, each expected to
        // log one Chartboost entry in the same order.
        ShadowLog.clear();
        for (String state : new String[] {"resume", "pause", "stop", "start", "destroy"}) {
            host.device("@activity " + state);
        }
        List<String> handed = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
            handed.add(item.msg);
        }
        assertEquals("[onResume AppEntry, onPause AppEntry, onStop AppEntry, onStart AppEntry, onDestroy AppEntry]",
                handed.toString());
    }
}
