package com.velnedex.android.billing.google.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message becomes the code's description. Otherwise the description is
        // appended, e.g. "Timeout" gives "Timeout (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * Only response 0 is success. Every other code, including the negative cancel code, counts as
     * failure.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    private static final int RESPONSE_USER_CANCEL = -1005;
    private static final int RESPONSE_USER_ALREADY_OWN_ITEM = 7;
    private static final int RESPONSE_USER_NOT_OWN_ITEM = 8;
    public boolean hasUserCancelled() {return mResponse == RESPONSE_USER_CANCEL;}
    public boolean isUserOwnItem() {return mResponse == RESPONSE_USER_ALREADY_OWN_ITEM;}
    public boolean isUserNotOwningItem() {return mResponse == RESPONSE_USER_NOT_OWN_ITEM;}
    public String toString() { return "IabResult: " + getMessage(); }
}
