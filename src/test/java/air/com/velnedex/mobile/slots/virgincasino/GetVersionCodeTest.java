/*
 * Checks that GetVersionCode.main prints the version followed by the platform line separator, by
 * capturing System.out in a byte buffer while main runs.
 */
package air.com.velnedex.mobile.slots.virgincasino;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {
    @Test
    public void prints_the_version() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // The original stream is restored in finally, so a throwing main cannot leave later
            // tests writing into the buffer.
            System.setOut(out);
        }
        assertEquals("5.22.0" + System.lineSeparator(), printed.toString());
    }
}
