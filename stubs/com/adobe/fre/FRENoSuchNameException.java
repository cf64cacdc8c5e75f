/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an error the runtime reports to Java code. */
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
    public FRENoSuchNameException() {
        super();
    }

    public FRENoSuchNameException(String message) {
        super(message);
    }
}
