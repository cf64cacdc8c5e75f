package com.velnedex.android.billing.common.fwk;

/**
 * Called from the query task's backgroundOperationsOver with that task's result.
 */
public interface IServerAsyncListener {
	/** A method which will be call when an async is done **/
	public void onAyncOperationDone(Object result);
}
