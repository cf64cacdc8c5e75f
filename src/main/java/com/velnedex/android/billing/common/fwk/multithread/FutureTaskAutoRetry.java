package com.velnedex.android.billing.common.fwk.multithread;

import com.velnedex.android.billing.common.ane.AbstractBillingExtension;

import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class FutureTaskAutoRetry extends FutureTask<Object> {
	
	// DEFAULTS
	private static final int DEFAULT_BACKOFF_TIME_MILLISECONDS = 5000;
	/**
	 * Per task: the value passed to the constructor sets the attempt limit for this task only.
	 */
	private int maxAttempt = 5;

	private static final Random random = new Random();
	private long currentBackoff = 0;
	private int currentAttempt = 0;
	private String tag = null;
	private String threadName = null;

	protected int attemptsLeft = 0;

	private ICallableForAutoRetry run = null;

	/**
	 * @param maxAttempts Number of attempts, replacing the maxAttempt value
	 * @param aTag Tag to use within logs for this runnable execution
	 * @param threadNameStr Name you want to give for the main thread
	 * @param runnable ICallableForAutoRetry implementation 
	 */
	public FutureTaskAutoRetry(final int maxAttempts, final String aTag, final String threadNameStr,
			ICallableForAutoRetry runnable) {
		super(runnable);
		tag = aTag;
		maxAttempt = maxAttempts;
		threadName = threadNameStr;
		this.run = runnable;
	}

	/** 
	 * Inheritance to provide the tail of your logic
	 * The given ICallableForAutoRetry implementation does the work in call().
	 * Once call() is executed, you can consider two cases:
	 * - the execution was successful ('finishedWithSuccess' is true):
	 * 		the backoff is reset to immediately finish the loop and the result of getResult() is set
	 * - the execution was not successful ('finishedWithError' is true):
	 * 		the run will consider the nature of the error through 'retryValid': 
	 *			- true : retry possible with backoff time based on DEFAULT_BACKOFF_TIME_MILLISECONDS + random number, doubled after each wait
	 *			- false : retry is useless, the backoff is reset to finish the loop
	 */
	@Override
	public void run() {

		Object retVal = null;

		// With no callable there is nothing to retry, so the task completes at once with a null
		// result.
		if(run == null) {
			set(retVal);
			return;
		}
		
		// set the name if provided with the public constructor
		if(threadName != null) {
			Thread.currentThread().setName(threadName);
		}

		// Used only in log messages, so a missing thread name logs as an empty string.
		final String threadNameStr = threadName == null ? "" : threadName;

		// loop through the max attempts
		do {
			
			// one more attempt consumed
			currentAttempt++;
			
			// if cancelled, complete with null as a result
			if(this.isCancelled()){
				set(retVal);
				return;
			}

			// if waiting required due to a previous trial failed
			if (currentBackoff > 0) {
				// sleep until the currentBackoff time is exceeded
				try {
					AbstractBillingExtension.logDebug(tag, "Sleeping for "+currentBackoff+" ms before retrying "+threadNameStr);
					Thread.sleep(currentBackoff);

					// increase the waiting delay for the next trial
					currentBackoff *= 2;

				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws. The task still
					// completes normally, with null, so get() returns null rather than throwing.
					AbstractBillingExtension.logDebug(tag, "Thread interrupted: abort!");
					// something special happened, return null
					attemptsLeft = 0;
					set(retVal);
					return;
				}
			}

			// if cancelled, complete with null as a result
			if(this.isCancelled()){
				set(retVal);
				return;
			}

			AbstractBillingExtension.logDebug(tag, "Attempt "+currentAttempt+" / "+ maxAttempt);

			// Execute the ICallableForAutoRetry call method
			try {
				run.call();
				
				// if cancelled, complete with null as a result
				if(this.isCancelled()){
					set(retVal);
					return;
				}
				
				// the operation ended with an error
				if (run.isFinishedWithError()) {
					// Error is checked before success, so if both flags are true the error path
					// wins. If neither is true, currentBackoff stays 0 and the loop ends after
					// this attempt.
					notifyError(run.isRetryValid());
				}
				// the operation ended successfully
				else if(run.isFinishedWithSuccess()){
					notifySuccess();
				}
				
				// if an error or a success was notified, you should check cancel().
				// if the task was cancelled, get() will throw a CancellationException 
				if(this.isCancelled()){
					set(retVal);
					return;
				} 

			} catch (Exception e) {
				// consider any exception as an error that can be reprocessed;
				// anything that should properly interrupt the loop has to be caught in call()
				notifyError(true);
			}
			
			// no more backoff, we exit!
			if (currentBackoff == 0) {
				attemptsLeft = 0;
				set(run.getResult());
				return;
			}
			attemptsLeft = maxAttempt - currentAttempt;

		} while ( currentBackoff > 0 && currentAttempt < maxAttempt );
		
		// if cancelled, complete with null as a result
		if(this.isCancelled()){
			set(retVal);
			return;
		}
		
		set(run.getResult());
	}
	
	/* (non-Javadoc)
	 * @see java.util.concurrent.FutureTask#done()
	 * Inheritance to get result when the task is completed
	 */
	@Override
	protected void done() {
		super.done();
		if(!this.isCancelled() && run != null) {
			try {
				// done() runs only after the task has completed, so get() returns without
				// blocking. A cancelled task never reaches backgroundOperationsOver.
				run.backgroundOperationsOver(this.get());
			} catch (InterruptedException e) {
				run.backgroundOperationsOver(null);
			} catch (ExecutionException e) {
				run.backgroundOperationsOver(null);
			}
		}
	}
	
	/** 
	 * Inheritance to update current attempts and get a 'reset' to execute again if needed
	 */
	@Override
	protected boolean runAndReset() {
		// Counters are cleared first so a re-run starts from attempt 1 with no pending sleep.
		currentAttempt = 0;
		currentBackoff = 0;
		attemptsLeft = 0;
		return super.runAndReset();
	}

	/**
	 * Update the backoff time as this current run was an error
	 */
	private void updateBackoffTime() {
		// if no backoff set yet, set to the default value
		if (currentBackoff == 0) {
			// The random part spreads retries out: for example 5000 + 347 = 5347 ms, then 10694
			// and 21388 after each doubling in run().
			currentBackoff = DEFAULT_BACKOFF_TIME_MILLISECONDS + random.nextInt(1000); // 5+ sec
		}
		// Computed from the attempt just consumed: with maxAttempt 5 after attempt 2, this is 3.
		attemptsLeft = maxAttempt - currentAttempt;
	}

	/**
	 * Clear the backoff so that the loop finishes
	 */
	private void resetBackoffToFinish() {
		currentBackoff = 0;
		attemptsLeft = 0;
	}

	private void notifyError(final boolean canRetry) {
		AbstractBillingExtension.logDebug(tag, "ERROR, backoff and consume any attempt left");

		if (canRetry) {
			updateBackoffTime();
		} else {
			// skip this
			resetBackoffToFinish();
		}
	}

	private void notifySuccess() {
		AbstractBillingExtension.logDebug(tag, "SUCCESS, Exiting the loop");

		// success, go out of the loop
		resetBackoffToFinish();
	}


	 
}
