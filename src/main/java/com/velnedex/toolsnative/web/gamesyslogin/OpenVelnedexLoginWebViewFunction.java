/*
 * Creates the one shared web view fragment, points it at a login URL and attaches it to the AIR
 * activity's view tree. The fragment is stored in WebViewFragmentManager so the other web view
 * functions can reach it as the current fragment. A UrlMonitoringWebViewClient gets the context
 * and a scheme to watch. getViewIdToUse chooses the container by searching the window's decor
 * view.
 */
package com.velnedex.toolsnative.web.gamesyslogin;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.utils.FREUtils;
import com.velnedex.toolsnative.web.view.UrlMonitoringWebViewClient;
import com.velnedex.toolsnative.web.view.WebViewFragment;
import com.velnedex.toolsnative.web.view.WebViewFragmentManager;

/**
 * OpenVelnedexLoginWebViewFunction is an implementation of the
 * AIR Function class
 */
public class OpenVelnedexLoginWebViewFunction implements FREFunction 
{
	/*
	  The log.i tag
	*/
	public static final String TAG = OpenVelnedexLoginWebViewFunction.class.getName();

	/*
	  The constructor for the OpenVelnedexLoginWebViewFunction
	*/
	public OpenVelnedexLoginWebViewFunction(){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FREObject call(FREContext c, FREObject[] args) 
	{	
		String loginUrl="";		
		String monitoredScheme;
		Boolean enableLogging;

		FREObject result;
		try 
		{
			// Only one fragment may exist at a time; the else branch turns a second open into a
			// false result.
			if(!WebViewFragmentManager.hasCurrentFragment())
			{
				ToolsContext toolsContext = (ToolsContext)c;
				// Arguments in order: URL, scheme, rectangle, logging flag. A missing one throws
				// and returns false.
				loginUrl = args[0].getAsString();
				monitoredScheme = args[1].getAsString();
				Rect viewPort = FREUtils.processFreRect(args[2]);
				enableLogging = args[3].getAsBool();

				Log.i(TAG, loginUrl);
				Log.i(TAG, monitoredScheme);
				Log.i(TAG, viewPort.toString());

				Log.i(TAG, "Creating WebViewFragment");

				///////////////////    Create the WebView fragment			START		///////////
				WebViewFragment webViewFragment = WebViewFragment.newInstance(loginUrl, enableLogging);
				
				// Registered before being added, so query and close calls find it even before the
				// transaction runs.
				WebViewFragmentManager.setCurrentFragment(webViewFragment);
		        
				webViewFragment.setWebViewClient(new UrlMonitoringWebViewClient(toolsContext, monitoredScheme, enableLogging));
		        
				//Set the default ViewPort
				webViewFragment.setViewPort(viewPort);
				///////////////////    Create the WebView fragment			END		///////////


				///////////////////    Add the WebView fragment to the activity			START		///////////

				Activity activity = c.getActivity();

				View view;

				int viewIdToUse;		
				android.app.FragmentManager fragmentManager;
				FragmentTransaction fragmentTransaction;
				
				/**
				 * attempt to add the WebView fragment
				 */				
				view = activity.getWindow().getDecorView();
				viewIdToUse = getViewIdToUse(view);
				Log.i(TAG, "Using view id: " + viewIdToUse);
				// -1 means no FrameLayout with an id exists anywhere under the decor view.
				if(viewIdToUse == -1)
				{
					Log.e(TAG, "Unable to retrieve a valid view Id to attach the Web View to");
					throw new Exception("Unable to retrieve a valid view Id to attach the Web View to");
				}
				fragmentManager = activity.getFragmentManager();				
				fragmentTransaction = fragmentManager.beginTransaction();					
				fragmentTransaction.add(viewIdToUse, webViewFragment);
				// commit() only schedules the add; the fragment attaches later on the main thread.
				fragmentTransaction.commit();
				
				result = FREObject.newObject(true);
			}
			else
			{
				throw new Exception("Cannot create more than one instance of a web view at a time.");
			}
		} 
		catch (Exception e) 
		{		
			try
			{
				Log.e(TAG, e.getMessage());
				result = FREObject.newObject(false);
			}
			catch(Exception e2)
			{
				Log.e(TAG, e2.getMessage());
				result = null;
			}
		}		
		return result;		
	}

	/*
	  Returns the id of the first FrameLayout with an id in the view hierarchy, or -1
	*/
	int getViewIdToUse(View view)
	{
		// Searches depth-first. A FrameLayout with an id wins at once; otherwise children are
		// tried in index order, and the first match ends the loop. For example, a decor view with
		// no id holding a LinearLayout and then a FrameLayout with id 5 returns 5.
		int viewIdToUse = -1;
		if(view instanceof FrameLayout && view.getId() != View.NO_ID)
		{
			viewIdToUse = view.getId();
		}
		else if(view instanceof ViewGroup)
		{
			for(int i = 0 ; i < ((ViewGroup)view).getChildCount() ; i++)
			{
				int childViewId = getViewIdToUse(((ViewGroup)view).getChildAt(i));

				if(childViewId > -1)
				{
					viewIdToUse = childViewId;
					break;
				}
			}			
		}
		
		return viewIdToUse;
	}
}
