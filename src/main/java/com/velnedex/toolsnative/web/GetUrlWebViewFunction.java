/*
 * Returns the URL the shared web view fragment is showing, as an ActionScript String. With no
 * current fragment, or on any exception, the result is null.
 */
package com.velnedex.toolsnative.web;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * GetUrlWebViewFunction is an implementation of the
 * AIR Function class
 */
public class GetUrlWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = GetUrlWebViewFunction.class.getName();

	/*
  The constructor for the GetUrlWebViewFunction
  */
	public GetUrlWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		String webUrl;
		
		FREObject result=null;
		try 
		{
			if(WebViewFragmentManager.hasCurrentFragment())
			{
				Log.i(TAG, "Getting web url");

				// Reads the URL from the WebView itself, so it reflects redirects and links
				// followed since the first load.
				webUrl = WebViewFragmentManager.getCurrentFragment().getWebView().getUrl();
				
				result = FREObject.newObject(webUrl);
			}
		} 
		catch (Exception e) 
		{
		}
		
		return result;
	}
}
