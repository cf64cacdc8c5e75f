/*
 * Holds static state shared by the billing extension: a registry of native contexts keyed by
 * context name, a debug-log switch, and a lazily created fixed-size thread pool for worker tasks.
 * Subclasses fill contextMap in createContext, and activities read it through the static
 * getContext. dispose shuts the pool down.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.velnedex.android.billing.common.facade.INativeBillingExtension;
import com.velnedex.android.billing.common.fwk.multithread.FutureTaskAutoRetry;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AbstractBillingExtension extends AbstractExtension implements INativeBillingExtension
{
    protected static String TAG = AbstractBillingExtension.class.getSimpleName();

    private static boolean mDebugEnabled = true;

	public static final String BILLING_CONTEXT_NAME_AUTO = "com.android.velnedex.billing.ane.context.AUTO";
	public static final String BILLING_CONTEXT_NAME_GOOGLE_PLAY = "com.android.velnedex.billing.ane.context.GOOGLE_PLAY";
	public static final String BILLING_CONTEXT_NAME_AMAZON_STORE = "com.android.velnedex.billing.ane.context.AMAZONE_STORE";
	public static final String BILLING_CONTEXT_NAME_APPLE_STORE = "com.android.velnedex.billing.ane.context.APPLE_STORE";

	public static final String PLATFORM_NAME_GOOGLE_PLAY = "GooglePlay";
	public static final String PLATFORM_NAME_AMAZON = "Amazon";

    /**
     * Capacity 2 with load factor 1 holds both store contexts without resizing.
     */
    protected static Map<String,AbstractBillingNativeContext> contextMap = new HashMap<String,AbstractBillingNativeContext>(2, 1f);

	private static ExecutorService executorService = null;
	private static int MAX_THREAD = 5; // Max number of threads allowed at the same time

	public static boolean USE_GAME_CONTROL = false;
	
	@Override
	public void dispose()
	{
		// shutdown lets tasks already submitted finish, but the pool accepts no new ones; the
		// field still refers to that same pool afterwards.
		if(executorService != null)
			executorService.shutdown();

		Log.d(TAG, "dispose");
	}

    @Override
	public void initialize()
    {
        Log.d(TAG, "initialize");
    }

    /**
     * Returns null for any name never stored by createContext.
     */
    public static final AbstractBillingNativeContext getContext(String contextName)
	{
		return contextMap.get(contextName);
	}
	
	public static void logDebug(String tag, String message)
    {
        // mDebugEnabled starts true, so debug and verbose logs appear until enableDebug(false) is
        // called.
        if(mDebugEnabled)
            Log.d(tag, message);
    }
	
	public static void logVerbose(String tag, String message)
    {
        if(mDebugEnabled)
            Log.v(tag, message);
    }

	public static void enableDebug(boolean isEnabled)
	{
		mDebugEnabled = isEnabled;
	}
	
	public static boolean isDebugEnabled()
	{
		return mDebugEnabled;
	}

	public static ExecutorService getExecutorService()
	{
		// The pool is built on first use with a fixed MAX_THREAD threads, so at most five workers
		// run at once and the rest queue.
		if(executorService == null)
			executorService  = Executors.newFixedThreadPool(MAX_THREAD);

		return executorService;
	}

	public static Future<?> submitWorker(FutureTaskAutoRetry worker)
	{
		return getExecutorService().submit(worker);
	}
}
