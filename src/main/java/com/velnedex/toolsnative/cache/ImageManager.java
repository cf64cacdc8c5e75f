package com.velnedex.toolsnative.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.velnedex.toolsnative.ToolsExtension;
import com.google.android.imageloader.ImageLoader;

/**
 * Class which handles caching of online bitmap images for android devices.  It uses the google imageloader class.
 * @see ImageLoader
 */
public class ImageManager {

	private static final String TAG = ImageManager.class.getSimpleName();

	/**
	 * Download and create a bitmap from an online URL.
	 * @param context Android context used to get the image loader
	 * @param url The url pointing to the Bitmap object on the network
	 * @param isMemoryBitmapViaJNI Flag passed on to the image loader
	 * @param listener Listener object to receive the Bitmap when ready.
	 * @see IBitmapCreation
	 */
	public static void getImageFromUrl(final Context context, final String url, final boolean isMemoryBitmapViaJNI, 
			final IBitmapCreation listener) {

		final ImageLoader imageLoader = ToolsExtension.getImageLoader(context);

		// The ImageView variant does nothing here. The listener hears only of a bitmap or an
		// error.
		ImageLoader.Callback callback = new ImageLoader.Callback(){

			@Override
			public void onImageLoaded(ImageView imageView, String url) {

			}

			@Override
			public void onImageError(ImageView imageView, String url,
					Throwable error) {
				Log.v(TAG, "ImageError: " + url + " Error: " + error.getMessage());
				// listener may be null, and the load still runs without one.
				if (listener != null) {
					listener.onError(error);
				}

			}

			@Override
			public void onImageLoaded(Bitmap imageBitmap, String url) {
				Log.v(TAG, "ImageLoaded Bitmap: " + url);
				if (listener != null) {
					listener.onBitmapCreated(imageBitmap, url);
				}
			}

		};

		try {
			Log.v(TAG, "Retrieving this picture: " + url);
			imageLoader.bind(url, callback, isMemoryBitmapViaJNI);
		} catch (NullPointerException e) {
			Log.e(TAG, "Unable to bind " + url, e);
			callback.onImageError(null, url, e);
		}

	}
}
