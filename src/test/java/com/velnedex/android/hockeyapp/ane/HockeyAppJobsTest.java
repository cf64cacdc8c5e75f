/*
 * Drives the HockeyApp extension through an AirHost by calling its update-check, crash-check and
 * dispose keys, and checks two things: each call's boolean result and the order of the lines
 * logged under the HockeyApp tag. setUp starts the host before each test, because every call goes
 * through host.call. Bad argument lists must return false and must add nothing to that log.
 */
package com.velnedex.android.hockeyapp.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppJobsTest {
    /**
     * Prefix for host.call: the extension class, then the name the context is opened under, then
     * the key; JSON args come after the key.
     */
    private static final String HOCKEY = "com.velnedex.android.hockeyapp.ane.HockeyAppExtension hockey ";
    private static final String ID = "0123456789abcdef0123456789abcdef";
    private final AirHost host = new AirHost();

    @Before
    public void setUp() {
        host.start();
    }

    @Test
    public void registers_with_an_app_id_only_then_unregisters() throws Exception {
        assertTrue(host.call(HOCKEY + "hockey.check.updates [\"" + ID + "\"]").getAsBool());
        assertTrue(host.call(HOCKEY + "hockey.check.crashes [\"" + ID + "\"]").getAsBool());
        // Only a single app ID registers: a call with no args and a call with an extra arg both
        // return false.
        assertFalse(host.call(HOCKEY + "hockey.check.updates").getAsBool());
        assertFalse(host.call(HOCKEY + "hockey.check.crashes [\"" + ID + "\", \"x\"]").getAsBool());
        assertTrue(host.call(HOCKEY + "hockey.dispose").getAsBool());

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HockeyApp")) {
            // Splitting at " in " keeps only the text before it, so the comparison covers the
            // fixed part of each message and ignores the rest.
            logged.add(item.msg.split(" in ")[0]);
        }
        // Exactly three lines are expected: the two failed calls log nothing, and dispose adds
        // only the UpdateManager line.
        assertEquals("[UpdateManager registered for " + ID + ", CrashManager registered for " + ID
                + ", UpdateManager unregistered from " + ID + "]", logged.toString());
    }
}
