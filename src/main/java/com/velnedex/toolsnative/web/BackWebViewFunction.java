/*
 * Steps the shared current web view fragment back one entry in its history when ActionScript calls
 * this function. It returns true only when a current fragment exists and goBack() was issued. With
 * no fragment, or on any exception, the result is null.
 */
package com.velnedex.toolsnative.web;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragment;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * BackWebViewFunction is an implementation of the
 * AIR Function class
 */
public class BackWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = BackWebViewFunction.class.getName();

	/*
  The constructor for the BackWebViewFunction
  */
	public BackWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		WebViewFragment webViewFragment;
		
		FREObject result=null;
		try 
		{
			// Skips the call when no fragment was opened or the last one was closed.
			if(WebViewFragmentManager.hasCurrentFragment())
			{
				Log.i(TAG, "Executing goBack()");
				
				webViewFragment = WebViewFragmentManager.getCurrentFragment();
				webViewFragment.getWebView().goBack();
				
				result = FREObject.newObject(true);
			}
		} 
		catch (Exception e) 
		{
		}		
		return result;
	}
}
