package com.velnedex.android.billing.common.fwk.multithread;

import java.util.concurrent.Callable;

/**
 * run() reads isFinishedWithError before isFinishedWithSuccess after each call(). getResult() is
 * returned both after success and when attempts run out.
 */
public interface ICallableForAutoRetry extends Callable<Object> {
	
	/**
	 * Obtain the result of the request to return on success
	 */
	public Object getResult();
	
	/**
	 * Operation was ok
	 */
	public boolean isFinishedWithSuccess(); 

	/**
	 * Operation ended by an error
	 */
	public boolean isFinishedWithError();

	/**
	 * Error recipient, if error is critic or can be retried
	 */
	public boolean isRetryValid();
	
	/** 
	 * Called by FutureTask when all background operation are over
	 * This is called from a background thread so UI edit SHOULD NOT BE done here
	 */
	public void backgroundOperationsOver(Object result);
}
