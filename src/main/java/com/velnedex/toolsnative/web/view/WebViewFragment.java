/*
 * Hosts an Android WebView inside a fragment and sizes and places it from a view-port rectangle.
 * newInstance stores the URL and debug flag in the argument bundle, which onCreate reads back.
 * onAttach fills in a full-screen view port if none was given. onCreateView then configures the
 * WebView, attaches the client set through setWebViewClient, loads the URL and applies the view
 * port. onDestroy blanks and clears the WebView and drops the references to it and to the client.
 */
package com.velnedex.toolsnative.web.view;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velnedex.android.tools.ane.R;

/**
 * A fragment that contains an Android WebView.
 */
public class WebViewFragment extends Fragment
{
	private final static String		TAG			= WebViewFragment.class.getName();

	/**
	 * Status-event names that UrlMonitoringWebViewClient passes to dispatchStatusEvent to tag page
	 * start, page finish, monitored-scheme hits and load errors.
	 */
	public class WebViewEventLevels{
		public static final String ON_PAGE_FINISHED = "WebViewEventLevels.onPageFinished";
		public static final String ON_PAGE_STARTED = "WebViewEventLevels.onPageStarted";
		public static final String ON_MONITORED_SCHEME = "WebViewEventLevels.onMonitoredScheme";
		public static final String ON_ERROR = "WebViewEventLevels.onError";
	}

	// Factory creation arguments.
	private static final String	ARG_URL		= "url";
	private static final String	ARG_DEBUG	= "debug";

	// Parameters.
	private String				mUrl;
	private boolean				mDebug;

	// The web view.
	private WebView				mWebView	= null;

	// The web view client for handling web view callbacks.
	private WebViewClient		mWebViewClient	= null;

	// The current view port.
	private Rect				mViewPort	= null;

	/**
	 * Arguments travel in a Bundle rather than fields, so onCreate can read them back through
	 * getArguments.
	 */
	public static WebViewFragment newInstance(final String url, final Boolean debug)
	{
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putBoolean(ARG_DEBUG, debug);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the WebViewClient.
	 * 
	 * @param client
	 * 		The client.
	 */
	public void setWebViewClient(WebViewClient client)
	{
		mWebViewClient = client;
	}

	/**
	 * Sets the view port.
	 * @param viewPort	The view port.
	 */
	public void setViewPort(final Rect viewPort)
	{
		// The rectangle is kept even before the view exists so onCreateView can apply it; once the
		// WebView exists it is applied at once.
		mViewPort = viewPort;
		if(mWebView != null)
		{
			setWebViewPortal(mViewPort);
		}
	}

	/**
	 * Gets the view port.
	 * @return	The view port, or an empty rectangle if none is set.
	 */
	public Rect getViewPort()
	{
		// A fresh empty rectangle is returned and not stored, so callers get zero width and height
		// instead of null.
		return mViewPort != null ? mViewPort : new Rect(0, 0, 0, 0);
	}
	
	/**
	 * Gets the web view.
	 * @return	The web view.
	 */
	public WebView getWebView()
	{
		 return mWebView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null)
		{
			mUrl = getArguments().getString(ARG_URL);
			// getBoolean yields false when the key is absent, so debugging stays off by default.
			mDebug = getArguments().getBoolean(ARG_DEBUG);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// setWebContentsDebuggingEnabled exists only from KitKat, so older devices just log a
		// warning.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			WebView.setWebContentsDebuggingEnabled(mDebug);
		}
		else
		{
			Log.w(TAG, "WebView.setWebContentsDebuggingEnabled not enabled on this device");
		}
		
		View rootView = inflater.inflate(R.layout.fragment_velnedex_web_view, container, false);
		mWebView = rootView.findViewById(R.id.webView);

		// no cache
		mWebView.getSettings().setAppCacheEnabled(false);
		// Together with the disabled app cache, this makes every load bypass cached content.
		mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		// The client must be set before this runs; a later setWebViewClient call only updates the
		// field and never reaches the WebView.
		if(mWebViewClient != null)
		{
			mWebView.setWebViewClient(mWebViewClient);
		}
		else
		{
			Log.e(TAG, "No web view client");
		}
		if(mDebug)
		{
			// In debug mode JavaScript console output goes to logcat, and returning true marks
			// each message as handled.
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm)
				{
					Log.d("SuperSlickWebView: ", cm.message());
					return true;
				}
			});
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Stops pages loaded from file URLs from reading other files or other origins.
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		Log.i(TAG, "Load url: " + mUrl);
		mWebView.loadUrl(mUrl);
		// mViewPort is normally non-null here because onAttach runs before onCreateView and fills
		// it when unset.
		setWebViewPortal(mViewPort);
		return rootView;
	}

	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		if(mViewPort == null)
		{
			// For example, a 1080 by 1920 display gives Rect(0, 0, 1080, 1920), so the WebView
			// covers the whole screen.
			final Display display = getActivity().getWindowManager().getDefaultDisplay();
			final Point dimensions = new Point();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				display.getSize(dimensions);
			}
			else
			{
				dimensions.set(display.getWidth(), display.getHeight());
			}
			mViewPort = new Rect(0, 0, dimensions.x, dimensions.y);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mWebView.restoreState(savedInstanceState);
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy");

		// Stop scripts, unload the page and flush the cache before releasing the web view.
		mWebView.getSettings().setJavaScriptEnabled(false);
		// Scripts are switched off first, then the blank page replaces the content, then cached
		// data is deleted.
		mWebView.loadUrl( "about:blank");
		mWebView.clearCache(true);

		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
		{
			Log.i(TAG, "Destroying web view in KITKAT or lower");
			mWebView.destroy();
		}

		// Both references are cleared, so setViewPort skips layout work until a new view is
		// created.
		mWebView= null;
		mWebViewClient = null;

		super.onDestroy();
	}

	private void setWebViewPortal(final Rect viewPort)
	{
		// The cast needs a FrameLayout parent. For example, Rect(10, 20, 110, 220) gives width
		// 100, height 200, left margin 10 and top margin 20.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mWebView.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.START;
		params.width = viewPort.width();
		params.height = viewPort.height();
		params.leftMargin = viewPort.left;
		params.topMargin = viewPort.top;
		mWebView.setLayoutParams(params);
		mWebView.invalidate();
	}
}
