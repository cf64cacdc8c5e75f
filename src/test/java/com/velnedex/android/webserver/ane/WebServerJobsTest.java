/*
 * Starts the web server extension on a temporary root folder, fetches a file from it over HTTP on
 * localhost port 8080, and checks the running flag before and after stop. A root path that does
 * not exist must leave the server stopped. Each test makes and starts its own AirHost.
 */
package com.velnedex.android.webserver.ane;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;

import host.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebServerJobsTest {
    /**
     * Built from the class name, so the prefix follows the class if it is renamed.
     */
    private static final String WEB = WebServerExtension.class.getName() + " web ";

    @Test
    public void serves_the_root_then_stops() throws Exception {
        AirHost host = new AirHost().start();
        File root = Files.createTempDirectory("www").toFile();
        Files.write(new File(root, "page.html").toPath(), "<p>lobby</p>".getBytes(StandardCharsets.UTF_8));

        host.call(WEB + "webserver.start [\"" + root.getPath() + "\"]");
        try (InputStream in = new URL("http://localhost:8080/page.html").openStream()) {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token.
            assertEquals("<p>lobby</p>", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals(true, host.call(WEB + "webserver.is.running").getAsBool());
        host.call(WEB + "webserver.stop");
        FREObject running = host.call(WEB + "webserver.is.running");
        assertEquals(false, running.getAsBool());
    }

    @Test
    public void a_root_that_does_not_exist_starts_nothing() throws Exception {
        AirHost host = new AirHost().start();
        // The path sits under the working directory and is never created, so start has no root to
        // serve.
        host.call(WEB + "webserver.start [\"" + new File("target/no-such-root").getAbsolutePath() + "\"]");
        assertEquals(false, host.call(WEB + "webserver.is.running").getAsBool());
    }
}
