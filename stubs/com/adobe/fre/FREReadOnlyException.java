/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an error the runtime reports to Java code. */
package com.adobe.fre;

public class FREReadOnlyException extends Exception {
    public FREReadOnlyException() {
        super();
    }

    public FREReadOnlyException(String message) {
        super(message);
    }
}
