package com.velnedex.toolsnative.web.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.web.view.WebViewFragment.WebViewEventLevels;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebViewClient that turns navigations to the monitored scheme into ON_MONITORED_SCHEME status
 * events instead of page loads, and reports page start, finish and errors to the context.
 */
public class UrlMonitoringWebViewClient extends WebViewClient {
	public static final String TAG = UrlMonitoringWebViewClient.class.getName();
	private ToolsContext mContext;
	private Boolean mDebug;
	private String mMonitoredScheme;


	public UrlMonitoringWebViewClient(ToolsContext context, String monitoredScheme,  Boolean debug) {
		super();
		mContext = context;
		mMonitoredScheme = monitoredScheme;
		mDebug = debug;

	}

	/*
	*  When the web view attempts to load a URL this callback comes into play
 	*/
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (mDebug){
			Log.i(TAG, "shouldOverrideUrlLoading: " + url);
		}
		URI uri = null;

		try{
			// A URL that fails to parse is loaded into the view directly; uri stays null, so the
			// scheme check below is skipped.
			uri = new URI(url);
		}catch( URISyntaxException e){
			view.loadUrl(url);
		}

		// The scheme comparison is exact and case-sensitive, so "App" does not match a monitored
		// scheme of "app".
		if(uri != null){
			//we only can handle our monitored scheme that the client web app specifies.
			if(uri.getScheme().equals(mMonitoredScheme)){
				if (mDebug){
					Log.i(TAG, "Client URL. Need to handle this. Do now allow the page to try navigate here.");
				}
				Log.i(TAG, uri.toString());

				mContext.dispatchStatusEvent(url, WebViewEventLevels.ON_MONITORED_SCHEME);

			}else{		//any other URL is loaded by the web view itself
				view.loadUrl(url);
			}
		}

		// Returning true means the WebView never navigates by itself; every load here goes through
		// the explicit loadUrl calls above.
		return true;
	}

	/*
	*	When the web view loads a remote resource this callback comes into play.  It is not used for detecting
	*   client URLs.
	*/
	@Override
	public void onLoadResource(WebView view, String url) {
		if (mDebug){
			Log.i(TAG, "onLoadResource: " + url);
		}
	}

	/*
	 *	The web view is starting to load the page.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (mDebug){
			Log.i(TAG, "onPageStarted: " + url);
		}
		mContext.dispatchStatusEvent(url, WebViewEventLevels.ON_PAGE_STARTED);
	}

	/*
	 *	The web view has finished loading the page, random resources may still be loading.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		if (mDebug){
			Log.i(TAG, "onPageFinished: " + url);
		}
		mContext.dispatchStatusEvent(url, WebViewEventLevels.ON_PAGE_FINISHED);
	}

	/*
	* Some part of the page did not load. For example a CSS, JS or image file that was referenced in
	* HTML may not be available so an error is reported.
 	*/
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Log.w(TAG, "onReceivedError: " + error.getErrorCode() + " " + error.getDescription());
		mContext.dispatchStatusEvent(String.valueOf(error.getDescription()), WebViewEventLevels.ON_ERROR);
	}

	/*
 	* Catch an SSL error. Loading is cancelled so broken certificates are never accepted.
 	*/
	@Override
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
	{
		Log.w(TAG, "[Overriding] onReceivedSslError: " + error.toString());
		handler.cancel();
	}

}
