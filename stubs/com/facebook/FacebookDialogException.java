/* Stand-in for the Facebook SDK 4 (see README). */
package com.facebook;

public class FacebookDialogException extends FacebookException {
    private final int errorCode;

    public FacebookDialogException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
