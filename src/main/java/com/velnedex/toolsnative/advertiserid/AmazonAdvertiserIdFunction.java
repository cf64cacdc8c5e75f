package com.velnedex.toolsnative.advertiserid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.ToolsContext;

public class AmazonAdvertiserIdFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] freObjects) {
		final android.content.Context acontext = getAndroidContext((ToolsContext)context);
		
		Runnable runnable = new Runnable() {  	
			
			@Override  
			public void run(){  
				// Background priority keeps the settings read from competing with the runtime
				// thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				GetAmazonAdvertiserId goId = new GetAmazonAdvertiserId();
				goId.getIdThread(context, acontext);

			}  
		};  

		// Each call starts its own thread and returns null at once. The result arrives later as a
		// status event.
		Thread getIdThread =  new Thread(runnable);  
		getIdThread.start();

		return null;
	}
	
	/**
	 * Get the Android context used by this ANE Function.
	 * @param context The FREContext object passed to the frefunction.  This must be of type ToolsContext
	 * @return The Android context for this system.
	 */
	android.content.Context getAndroidContext(ToolsContext context) {
		return context.getAndroidContext();
	}


}
