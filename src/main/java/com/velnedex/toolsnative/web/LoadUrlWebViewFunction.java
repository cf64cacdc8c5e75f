/*
 * Loads a URL passed from ActionScript into the current web view fragment. The result is true
 * whenever the argument could be read, even when no fragment is open and nothing was loaded. It is
 * false when reading or loading threw, and null if even the false value could not be created.
 */
package com.velnedex.toolsnative.web;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragment;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * LoadUrlWebViewFunction is an implementation of the
 * AIR Function class
 */
public class LoadUrlWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = LoadUrlWebViewFunction.class.getName();

	/*
  The constructor for the LoadUrlWebViewFunction
  */
	public LoadUrlWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		Log.i(TAG, "call");
		
		FREObject result;
		
		String urlToLoad="";
		
		WebViewFragment webViewFragment;
		
		try 
		{
			// With no argument this throws, which lands in the false branch.
			urlToLoad = args[0].getAsString();
			Log.i(TAG, urlToLoad);
			
			if(WebViewFragmentManager.hasCurrentFragment())
			{
				Log.i(TAG, "Web loadUrl");

				webViewFragment = WebViewFragmentManager.getCurrentFragment();
				webViewFragment.getWebView().loadUrl(urlToLoad);
			}
			
			result = FREObject.newObject(true);			
		} 
		catch (Exception e) 
		{
			try
			{
				result = FREObject.newObject(false);
			}
			catch(Exception e2)
			{
				result = null;
			}
		}		
		return result;		
	}
}
