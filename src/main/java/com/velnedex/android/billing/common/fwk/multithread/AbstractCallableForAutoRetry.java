package com.velnedex.android.billing.common.fwk.multithread;

/**
 * Implements all methods to make it easier to implement a non UI task that can be automatically retried.
 */
public abstract class AbstractCallableForAutoRetry implements ICallableForAutoRetry {

    // this should be set by subclasses, it represents the result of the operation
    protected Object internalResult = null;
    // This should be set by subclasses in the call() method when the operation fails
    protected boolean error = false;
    // By default, all errors should trigger a retry attempt, but this allows to cancel it based on the outcome
    protected boolean retryAfterError = true;

    @Override
    public boolean isFinishedWithError() {
        return error;
    }

    @Override
    public boolean isRetryValid() {
        // A retry is requested only for a failure, so clearing error also stops any retry.
        return error && retryAfterError;
    }


    @Override
    public boolean isFinishedWithSuccess() {
        // Success is just the absence of error, so exactly one of the two checks is true.
        return !error;
    }

    @Override
    public Object getResult() {
        return internalResult;
    }
}
