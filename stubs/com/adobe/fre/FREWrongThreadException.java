/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an error the runtime reports to Java code. */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException() {
        super();
    }

    public FREWrongThreadException(String message) {
        super(message);
    }
}
