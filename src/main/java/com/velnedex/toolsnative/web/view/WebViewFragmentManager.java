package com.velnedex.toolsnative.web.view;

/**
 * A class that manages the web view fragment.
 *
 * Only a single fragment is tracked at one time.
 */
public class WebViewFragmentManager {
	private final static String TAG = WebViewFragmentManager.class.getName();
	// The fragment.
	private static WebViewFragment _CURRENT_FRAGMENT = null;

	/**
	 * Returns true if there is a current fragment.
	 * @return  True or false.
	 */
	public static boolean hasCurrentFragment() {
		return (_CURRENT_FRAGMENT != null);
	}

	/**
	 * Gets the current fragment.
	 * @return	The fragment.
	 */
	public static WebViewFragment getCurrentFragment()
	{
		return _CURRENT_FRAGMENT;
	}

	/**
	 * Sets the current fragment.
	 * @param fragment    The fragment.
	 */
	public static void setCurrentFragment(WebViewFragment fragment)
	{
		_CURRENT_FRAGMENT = fragment;
	}
}
