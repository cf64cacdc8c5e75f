package com.velnedex.toolsnative.web;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * CloseWebViewFunction is an implementation of the
 * AIR Function class
 */
public class CloseWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = CloseWebViewFunction.class.getName();

	/*
  The constructor for the CloseWebViewFunction
  */
	public CloseWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		Activity activity;
		android.app.FragmentManager fragmentManager;

		FragmentTransaction fragmentTransaction;
		
		FREObject result=null;
		try 
		{
			// With no open fragment nothing is removed, yet the call still returns true below.
			if(WebViewFragmentManager.hasCurrentFragment())
			{
				Log.i(TAG, "Closing the web view 2");

				activity = c.getActivity();				

				fragmentManager = activity.getFragmentManager();
				
				// commit() only schedules the removal, while the registry is cleared right away,
				// so an open call can follow at once.
				fragmentTransaction = fragmentManager.beginTransaction();	
				
				/**
				 * remove the current WebView fragment
				 */
				fragmentTransaction.remove(WebViewFragmentManager.getCurrentFragment());

				/**
				 * commit the fragment transition
				 */
				fragmentTransaction.commit();
				
				/**
				 * set the current WebView fragment to null
				 */
				WebViewFragmentManager.setCurrentFragment(null);
			}

			result = FREObject.newObject(true);
		} 
		catch (Exception e) 
		{
			// If even the false result cannot be built, the error is logged and null is returned.
			try
			{
				Log.e(TAG, e.getMessage());
				result = FREObject.newObject(false);
			}
			catch(Exception e2)
			{
				Log.e(TAG, e2.getMessage());
			}			
		}
		return result;
	}
}
