package com.velnedex.toolsnative.advertiserid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.ToolsContext;

public class AdvertiserIdFunction implements FREFunction {

	
	@Override
	public FREObject call(final FREContext context, FREObject[] args) {

		final android.content.Context acontext = getAndroidContext((ToolsContext)context);
		
		Runnable runnable = new Runnable() {  	
			
			@Override  
			public void run(){  
				// Background priority keeps the blocking lookup from competing with the runtime
				// thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				GetAdvertiserId goId = new GetAdvertiserId();
				goId.getIdThread(context, acontext);

			}  
		};  

		// The lookup runs on a new thread, so call returns null at once. The ID or the error
		// reaches ActionScript only as a status event.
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
