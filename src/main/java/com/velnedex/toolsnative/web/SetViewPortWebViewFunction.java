/*
 * Moves or resizes the current web view fragment to a rectangle passed from ActionScript. The
 * argument is parsed before the fragment check. So an exception while parsing returns false even
 * when no fragment is open, while a parsed rectangle returns true whether or not a fragment
 * received it.
 */
package com.velnedex.toolsnative.web;

import android.graphics.Rect;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.utils.FREUtils;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * SetViewPortWebViewFunction is an implementation of the
 * AIR Function class
 */
public class SetViewPortWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = SetViewPortWebViewFunction.class.getName();

	/*
  The constructor for the SetViewPortWebViewFunction
  */
	public SetViewPortWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		Rect viewPort;
		
		FREObject result;

		try 
		{
			viewPort = FREUtils.processFreRect(args[0]);
			
			Log.i(TAG, viewPort.toString());
			
			if(WebViewFragmentManager.hasCurrentFragment())
			{		
				Log.i(TAG, "Setting web ViewPort");

				WebViewFragmentManager.getCurrentFragment().setViewPort(viewPort);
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
				// Reached only if creating the false FREObject itself fails; the caller then gets
				// null.
				result = null;
			}			
		}
		return result;
	}
}
