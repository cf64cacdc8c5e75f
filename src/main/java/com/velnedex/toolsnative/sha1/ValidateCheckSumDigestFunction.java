/*
 * Native-extension function that checks a whole asset digest without blocking the caller. It reads
 * the digest path and the asset root from its two arguments, starts a new background thread that
 * runs Sha1CheckSumValidator.validateChecksumDigest, and reports the outcome as a status event.
 * The call itself returns null straight away, so the result is only available through the event.
 */
package com.velnedex.toolsnative.sha1;

import android.os.Process;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.toolsnative.ToolsContext;

import java.io.File;

public class ValidateCheckSumDigestFunction implements FREFunction {

	public static final String TAG = ValidateCheckSumDigestFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] freObjects) {

		// The cast requires the extension to be registered with a ToolsContext, which is what can
		// dispatch the status events.
		final ToolsContext toolsContext = (ToolsContext)context;

		try
		{
			// Argument order matters: the first is the digest file path, the second is the asset
			// root directory.
			String checksumFileUri = freObjects[0].getAsString();
			String assetsRootUri = freObjects[1].getAsString();

			final File checksumFile = new File(checksumFileUri);
			final File assetRoot = new File(assetsRootUri);

			Log.i(TAG, "ValidateCheckSumDigestFunction {checksum: "+checksumFileUri+", root: "+assetsRootUri+"}");

			// The runnable captures the final Files and context, because the work finishes after
			// call has returned.
			Runnable runnable = new Runnable() {
                public void run()
                {
            	    // validate at background priority
            	    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					
                	Boolean isValid = Sha1CheckSumValidator.validateChecksumDigest(checksumFile,assetRoot);
		        	
                	Log.i(TAG, "ValidateCheckSumDigestFunction {isValid: "+isValid+"}");

                    // Exactly one of the two event codes is sent per validation, and the level
                    // argument is empty.
                    if (isValid)
                	{
                		toolsContext.dispatchStatusEvent("", "com.velnedex.android.ane.tools.LEVEL_CHECKSUM_DIGEST_VALID");
                	}
                	else
                	{
                		toolsContext.dispatchStatusEvent("", "com.velnedex.android.ane.tools.LEVEL_CHECKSUM_DIGEST_INVALID");	
                	}
                }
			};

			Log.i(TAG, "Starting digest validation");
			// Each call starts its own thread, so concurrent calls validate in parallel.
			Thread processDigestThread = new Thread(runnable);
	    	processDigestThread.start();
		}
		catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException  e) 
		{
			Log.w(TAG, "Error: " + e.getMessage());
			// Bad or unreadable arguments report the invalid event synchronously, so listeners
			// handle both paths alike.
			toolsContext.dispatchStatusEvent("", "com.velnedex.android.ane.tools.LEVEL_CHECKSUM_DIGEST_INVALID");
		}

		return null;
	}
}
