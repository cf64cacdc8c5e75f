/*
 * Holds two flags, set once in the constructor with no setters, telling whether a response failed
 * and whether it should be retried.
 */
package com.velnedex.android.billing.common.fwk;

public class ResponseOutcome {
    private boolean mError;
    private boolean mRetry;

    public ResponseOutcome(boolean error, boolean retry) {
        mError = error;
        mRetry = retry;
    }

    public boolean getError() {
        return mError;
    }

    public boolean getRetry() {
        return mRetry;
    }
}
