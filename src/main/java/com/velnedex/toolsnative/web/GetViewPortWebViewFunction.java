/*
 * Reads the rectangle the current web view fragment occupies and returns it to ActionScript as a
 * new flash.geom.Rectangle. The edges of the Android Rect are converted into the x, y, width and
 * height arguments that the Rectangle constructor takes. With no current fragment, or on any
 * exception, the result is null.
 */
package com.velnedex.toolsnative.web;

import android.graphics.Rect;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * GetViewPortWebViewFunction is an implementation of the
 * AIR Function class
 */
public class GetViewPortWebViewFunction implements FREFunction 
{
	/*
  The log.i tag
   */
	public static final String TAG = GetViewPortWebViewFunction.class.getName();

	/*
  The constructor for the GetViewPortWebViewFunction
  */
	public GetViewPortWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		Rect viewPort;
		
		FREObject freXObject;
		FREObject freYObject;
		FREObject freWidthObject;
		FREObject freHeightObject;

		//flash.geom.Rectangle
		FREObject freRectangleObject;		
		
		FREObject result=null;
		try 
		{
			if(WebViewFragmentManager.hasCurrentFragment())
			{				
				Log.i(TAG, "Getting web ViewPort");

				viewPort = WebViewFragmentManager.getCurrentFragment().getViewPort();
				
				// Rect stores edges, so width and height are derived. For example, left 10, top
				// 20, right 110, bottom 70 becomes x 10, y 20, width 100, height 50.
				freXObject = FREObject.newObject(viewPort.left);
				freYObject = FREObject.newObject(viewPort.top);
				freWidthObject = FREObject.newObject(viewPort.width());
				freHeightObject = FREObject.newObject(viewPort.height());
				
				freRectangleObject = FREObject.newObject("flash.geom.Rectangle", new FREObject[]{freXObject, freYObject, freWidthObject, freHeightObject});
				
				result = freRectangleObject;				
			}
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}
}
