/*
 * Tells ActionScript whether the current web view fragment can navigate back in its history. The
 * answer comes straight from WebView.canGoBack(). With no current fragment, or if anything throws,
 * the result is null rather than false, so the caller gets no Boolean at all.
 */
package com.velnedex.toolsnative.web;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragment;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * GetIsBackEnabledWebViewFunction is an implementation of the
 * AIR Function class
 */
public class GetIsBackEnabledWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = GetIsBackEnabledWebViewFunction.class.getName();

	/*
  The constructor for the GetIsBackEnabledWebViewFunction
  */
	public GetIsBackEnabledWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		WebViewFragment webViewFragment;
		
		// Stays null unless a fragment exists and the whole call succeeds.
		FREObject result=null;
		try 
		{
			if(WebViewFragmentManager.hasCurrentFragment())
			{
				Log.i(TAG, "Executing canGoBack()");
				
				webViewFragment = WebViewFragmentManager.getCurrentFragment();
				
				result = FREObject.newObject(webViewFragment.getWebView().canGoBack());
			}
		} 
		catch (Exception e) 
		{
		}
		
		return result;
	}
}
