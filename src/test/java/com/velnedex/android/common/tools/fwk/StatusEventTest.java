/*
 * Checks how AbstractContext.dispatchStatusEvent routes events: registered listeners hear every
 * event, while the host gets neither those at LEVEL_INTERNAL nor those with a null code.
 */
package com.velnedex.android.common.tools.fwk;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREContext;
import com.velnedex.android.googleanalytics.ane.GoogleAnalyticsExtension;

import host.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusEventTest {
    @Test
    public void events_reach_the_host_and_the_listeners_but_internal_ones_stay_native() throws Exception {
        // The Google Analytics extension's context is used here only as a way to get an
        // AbstractContext.
        AbstractContext context = (AbstractContext) new AirHost().start()
                .context(GoogleAnalyticsExtension.class.getName(), "ga");
        final List<String> heard = new ArrayList<String>();
        context.addStatusEventListnener(new IStatusEventListener() {
            @Override
            public void onEvent(String code, String level) {
                heard.add(code + " | " + level);
            }
        });
        // Cleared after the context is created, so only the three dispatches below are compared.
        FREContext.EVENTS.clear();
        context.dispatchStatusEvent("done", "some.LEVEL");
        context.dispatchStatusEvent("quiet", AbstractExtension.LEVEL_INTERNAL);
        context.dispatchStatusEvent(null, "some.LEVEL");

        assertEquals(Arrays.asList("done | some.LEVEL"), FREContext.EVENTS);
        // Listeners get the null code unchanged; it shows as "null" here because of string
        // concatenation.
        assertEquals(Arrays.asList("done | some.LEVEL", "quiet | " + AbstractExtension.LEVEL_INTERNAL,
                "null | some.LEVEL"), heard);
    }
}
