/*
 * Performs one blocking HTTP request described by a ClientUri and returns the content from a
 * shared VelnedexContentHandler, or null on any failure. ClientUri.isPost picks GET or POST; a
 * POST body is the JSON object sent with JSON headers, otherwise the form-encoded parameters. Any
 * opened connection is disconnected in the finally block.
 */
package com.velnedex.android.billing.common.fwk;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VelnedexHttpRequest {

	private final static String TAG = VelnedexHttpRequest.class.getSimpleName();

	/**
	 * Ensures that there is only one instance of VelnedexContentHandler
	 * <p>Might not be thread safe</p>
	 */
	private static VelnedexContentHandler classicContentHandler = null;
	
				

	public static Object performHttpRequest(ClientUri uri) {
		Object data = null;
		HttpURLConnection conn = null;

		// Disable keep-alive on pre-Froyo devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}

		try {
			String strUri =  uri.generateUri();
			URL url = new URL(strUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (uri.getUserAgent() != null) {
				conn.setRequestProperty("User-Agent", uri.getUserAgent());
			} else {
				Log.w(TAG, "User-Agent null for :" + strUri);
			}
			conn.setRequestProperty("Connection", "Keep-Alive");

			String logMessage = strUri;
			if (uri.isPost()) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				String postParameters;
				if (uri.getPostJson() != null) {
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Accept", "application/json");
					postParameters = uri.getPostJson().toString();
				} else {
					postParameters = uri.generateParameters();

				}
				logMessage = "[POST] : " + logMessage;

				conn.setDoOutput(true);
				// A chunk length of 0 asks for the default chunk size, so the body streams without
				// a Content-Length.
				conn.setChunkedStreamingMode(0);

				OutputStream out = null;
				// An empty or null body writes nothing, yet the request is still sent as POST.
				if (postParameters != null && postParameters.length() > 0) {
					try {
						out = conn.getOutputStream();

						out.write(postParameters.getBytes("UTF-8"));
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								// nop
							}
						}
					}
				}
			} else {
				logMessage = "[GET ] : " + logMessage;
			}

			Log.d(TAG, logMessage);

			// Built on the first request and reused by later ones.
			if (classicContentHandler == null) {
				classicContentHandler = new VelnedexContentHandler();
			}
			int responseCode = conn.getResponseCode();
			// Only codes above 300 count as failures: 200 or 300 reach the content handler, while
			// 404 throws and is caught below.
			if (responseCode > 300) {
				String responseMsg = conn.getResponseMessage();
				throw new IOException("Failed with code " + String.valueOf(responseCode) + " and message " + responseMsg);
			} else {
				data = classicContentHandler.getContent(conn);
			}

		} catch (Exception ioe) {
			// Every exception, the status failure included, is logged here and leaves data null
			// for the caller.
			Log.e(TAG, "Request " + uri.generateUri() + " call failed", ioe);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return data;
	}
}
