package com.velnedex.toolsnative.cache;

import android.graphics.Bitmap;

/**
 * Interface implemented by classes which receive Bitmap related callback from the IMageManager class
 * @see ImageManager
 */
public interface IBitmapCreation {
	
	/**
	 * When the getImageFromurl is called, the bitmap either exists in a local cache, or it is downloaded and created from an online source. 
	 * If the bitmap is returned to this function, then it has been created already.
	 * @param bitmap A newly created bitmap object
	 * @param url The url storing this bitmap
	 */
	public void onBitmapCreated(Bitmap bitmap, String url);
	
	/**
	 * An error occurred during the retrieval of the relevant bitmap object for the given url.
	 */
	public void onError(Throwable th);

}
