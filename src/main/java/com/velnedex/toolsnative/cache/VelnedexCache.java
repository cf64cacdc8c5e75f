package com.velnedex.toolsnative.cache;

import android.content.Context;
import android.util.Log;

import com.google.android.filecache.FileResponseCache;

import java.io.File;
import java.net.ResponseCache;
import java.net.URI;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * File response cache of the downloaded images, kept in the application's cache directory.
 */
public class VelnedexCache extends FileResponseCache {

	private static final String TAG = VelnedexCache.class.getSimpleName();

	private final File directory;

	private VelnedexCache(File directory) {
		this.directory = directory;
	}

	/**
	 * Installs the cache as the default response cache, once.
	 */
	public static void install(Context context) {
		if (!(ResponseCache.getDefault() instanceof VelnedexCache)) {
			File directory = new File(context.getCacheDir(), "images");
			Log.d(TAG, "Installing the response cache in " + directory);
			ResponseCache.setDefault(new VelnedexCache(directory));
		}
	}

	@Override
	protected File getFile(URI uri, String requestMethod, Map<String, List<String>> requestHeaders, Object cookie) {
		// Only the content of GET requests is cached, one file a URI.
		if (!"GET".equals(requestMethod)) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return new File(directory, name.toString());
		} catch (Exception e) {
			Log.w(TAG, "No cache file for " + uri, e);
			return null;
		}
	}
}
