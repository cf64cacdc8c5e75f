/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an error the runtime reports to Java code. */
package com.adobe.fre;

public class FREASErrorException extends Exception {
    public FREASErrorException() {
        super();
    }

    public FREASErrorException(String message) {
        super(message);
    }
}
