/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an error the runtime reports to Java code. */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException() {
        super();
    }

    public FREInvalidObjectException(String message) {
        super(message);
    }
}
