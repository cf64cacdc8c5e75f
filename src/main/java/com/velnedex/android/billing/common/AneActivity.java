/*
 * Base activity for billing screens: it fetches the shared billing context by the
 * subclass-supplied name, builds a horizontal progress dialog and closes itself on an auto-close
 * broadcast. The receiver is registered with the context in onResume and removed in onPause, so it
 * is active only while the activity is in the foreground. Progress is driven by messages to
 * progressHandler: a max-attempt message sizes the bar, then each current-attempt message animates
 * one attempt's share of it.
 */
package com.velnedex.android.billing.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;

public abstract class AneActivity extends Activity
{
    public static final int MESSAGE_UPDATE_DIALOG_PERCENT_CURRENT = 0x000043a0;
    public static final int MESSAGE_UPDATE_DIALOG_PERCENT_MAX_ATTEMPT = 0x000043a1;
    public static final int MESSAGE_UPDATE_DIALOG_PERCENT_COMPLETE = 0x000043a2;

    /**
     * Static, so each newly created activity overwrites the context seen by all instances.
     */
    protected static AbstractBillingNativeContext asContext = null;
    protected ProgressDialog spinner;

    private int currentAttempt = 0;
    private int currentProgressValue = 0;
    
    private AndroidInterfaceBroadcastReceiver receiver;

    private class AndroidInterfaceBroadcastReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) {
            if ("com.velnedex.android.billing.common.ane.INTENT_ACTION_AUTO_CLOSE".equals(intent.getAction()))
            {
            	asContext.autoCloseBroadcastProcessed();

    			// The dialog is dismissed before finish so it does not outlive the activity's
    			// window.
    			if(spinner != null && spinner.isShowing())
    				spinner.dismiss();

    			finish();
            }
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // context retrieved from the billing extension
        asContext = AbstractBillingExtension.getContext(getContextName());
        
        receiver = new AndroidInterfaceBroadcastReceiver();
        
        spinner = new ProgressDialog(this);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage("Loading...");
        spinner.setIndeterminate(false);
        spinner.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog, for example with back, closes the whole activity.
        spinner.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(final DialogInterface dialogInterface)
            {
                finish();
            }
        });
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Null when no context is registered under getContextName(), in which case no receiver is
        // registered.
        if (asContext != null)
        	asContext.registerAutoCloseReceiver(receiver);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	if (asContext != null)
    		asContext.unregisterReceiver(receiver);
    }

    private void initProgressDialog(int maxAttempt)
    {
    	// The cast binds before the multiply: maxAttempt 3 gives (8-1)*10000 = 70000, the sum of
    	// the attempt shares 10000+20000+40000 that setAutoProgress adds.
    	int maxValue = (int)(Math.pow(2f, maxAttempt)-1)*10000;
        if(spinner != null)
        {
	    	spinner.setMax(maxValue);
	        spinner.setProgress(0);
        }

    	// Only the accumulated value is reset here; currentAttempt keeps counting.
    	currentProgressValue = 0;
    }

    private void setAutoProgress(int maxForAttempt)
    {
    	// Attempt k owns 2^k*10000 units of the bar, so each share is twice the previous one.
    	final int pmax = (int) Math.pow(2f, currentAttempt)*10000;

    	// Trace with maxForAttempt 2000 on attempt 1: pmax is 20000, and a tick with 1000 ms left
    	// gives ratio 0.5, so the bar shows currentProgressValue+10000.
    	CountDownTimer t = new CountDownTimer(maxForAttempt-30, 100)
		{
			public void onTick(long remainigTime)
			{
				if(spinner != null){
		    		float ratio = (maxForAttempt-(float)remainigTime)/(float)maxForAttempt;
		    		spinner.setProgress((int)(currentProgressValue+(pmax*ratio)));
		    	}
			}

			public void onFinish()
			{
				// Adding the full pmax lands the bar exactly on the attempt boundary whatever the
				// last tick showed.
				currentProgressValue += pmax;
	    		if(spinner != null)
					spinner.setProgress(currentProgressValue);
			}
		};

		t.start();

    	// pmax was captured as a final local, so this increment does not affect the running timer.
    	currentAttempt++;
    }

	/**
	 * msg.obj must be a Long for the current message and an Integer for the max message, or the
	 * cast throws; other what values, including the complete constant, are ignored.
	 */
	private Handler progressHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);

    		if(msg.what == MESSAGE_UPDATE_DIALOG_PERCENT_CURRENT)
    		{
    			Long percent = (Long)msg.obj;
    			setAutoProgress(percent.intValue());
    		}
    		else if(msg.what == MESSAGE_UPDATE_DIALOG_PERCENT_MAX_ATTEMPT)
    		{
    			Integer max = (Integer)msg.obj;
    			initProgressDialog(max.intValue());
    		}
    	}
    };

    /**
     * Subclasses call this when asContext is null; it logs and closes the activity.
     */
    protected void handleNullAsContext(String TAG, String methodName)
    {
    	Log.e(TAG, "AS context is null in "+methodName+", please restart the app");
    	finish();
    }
    
    /**
     * Must return a key the extension actually stored, such as a store name, or asContext stays
     * null.
     */
    protected abstract String getContextName();
}
