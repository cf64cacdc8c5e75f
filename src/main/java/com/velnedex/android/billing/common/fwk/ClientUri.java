package com.velnedex.android.billing.common.fwk;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One HTTP request: a URL plus either form parameters, a JSON body, or neither. A request holds a
 * Bundle or a JSONObject, never both.
 */
public class ClientUri {

	private final String userAgent;

	/**
	 * The parameters for doing the post (if null, the request will be a GET).
	 */
	private final Bundle params;

	/**
	 * Same but as a json object, for Json Post.
	 */
	private final JSONObject json;

	/**
	 * The url to call.
	 */
	private final Uri uri;

	private final boolean useParamsAsGET;

	public ClientUri(String uri) {
		this((Bundle) null, uri, null, false);
	}

	public ClientUri(Bundle params, String uri) {
		this(params, uri, null, false);
	}

	public ClientUri(Bundle params, String uri, boolean useParamsForGET) {
		this(params, uri, null, useParamsForGET);
	}

	public ClientUri(JSONObject json, String uri) {
		this(json, uri, null);
	}

	public ClientUri(Bundle params, String uri, String userAgent, boolean useParamsForGET) {
		this.userAgent = userAgent;
		this.params = params;
		this.json = null;
		this.uri = Uri.parse(uri);
		this.useParamsAsGET = useParamsForGET;
	}

	public ClientUri(JSONObject json, String uri, String userAgent) {
		this.userAgent = userAgent;
		this.json = json;
		this.params = null;
		this.uri = Uri.parse(uri);
		this.useParamsAsGET = false;
	}

	public String generateUri() {
		if (useParamsAsGET && this.params != null && this.params.size() > 0) {
			return uri.toString() + (uri.getQuery() == null ? "?" : "&") + encodeUrl(this.params);
		}
		return uri.toString();
	}

	public Uri getUri() {
		return uri;
	}

	public boolean isPost() {
		// POST only when there is a body source and useParamsAsGET is off; with neither params nor
		// json, the request is a GET.
		return (!useParamsAsGET) && ((this.params != null) || (this.json != null));
	}

	public String generateParameters() {
		// Null for a JSON request, because the JSON text is the body; an empty string when the
		// bundle is null or empty.
		return (this.json != null) ? null : (this.params == null || this.params.size() == 0) ? "" : encodeUrl(this.params);
	}

	public Bundle getPostParam() {
		return this.params;
	}

	public JSONObject getPostJson() {
		return this.json;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public boolean useParamsForGET() {
		return this.useParamsAsGET;
	}

	/**
	 * Encodes the String entries of the bundle as URL parameters.
	 *
	 * @param parameters bundle to generate the parameters from
	 * @return the encoded parameters, or an empty string if the bundle is null
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();
		boolean first = true;

		String key;
		for (Iterator<String> it = parameters.keySet().iterator(); it.hasNext(); ) {
			key = it.next();
			Object parameter = parameters.get(key);
			// Only String values are encoded; entries of other types are skipped and add no
			// separator.
			if (!(parameter instanceof String)) {
				continue;
			}

			if (first) {
				first = false;
			} else {
				// The separator goes before every entry except the first, e.g. a=1&b=2.
				sb.append("&");
			}

			try {
				sb.append(URLEncoder.encode(key, "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java runtime must support, so this branch is not
				// expected to run.
				Log.e("", "Unable to encode URL parameter", e);
			}
		}

		return sb.toString();
	}
}
