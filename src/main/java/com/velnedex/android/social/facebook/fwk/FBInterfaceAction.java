/*
 * Lists the actions the Facebook interface can carry out. Each action has a string identifier and
 * a flag saying whether a logged-in session is needed. Every constant that uses the one-argument
 * constructor gets true. So all actions except LOGIN and AUTO_CLOSE require login before they run.
 */
package com.velnedex.android.social.facebook.fwk;

public enum FBInterfaceAction
{
	FEED_DIALOG("com.velnedex.android.facebook.ane.ACTION_FEED_DIALOG"),
	REQUEST_DIALOG("com.velnedex.android.facebook.ane.ACTION_REQUEST_DIALOG"),
	REQUEST_READ_PERMISSIONS("com.velnedex.android.facebook.ane.ACTION_REQUEST_READ_PERMISSIONS"),
	REQUEST_PUBLISH_PERMISSIONS("com.velnedex.android.facebook.ane.ACTION_REQUEST_PUBLISH_PERMISSIONS"),
	GET_PERMISSIONS("com.velnedex.android.facebook.ane.ACTION_GET_PERMISSIONS"),
	LOGIN("com.velnedex.android.facebook.ane.ACTION_LOGIN", false),
	AUTO_CLOSE("com.velnedex.android.facebook.ane.ACTION_AUTO_CLOSE", false),
	REFRESH_TOKEN("com.velnedex.android.facebook.ane.REFRESH_TOKEN"),
	
	;
	public final String value;
	public final boolean loginRequired;
	
	FBInterfaceAction(final String value)
	{
		this(value, true);
	}
	FBInterfaceAction(final String value, final boolean loginRequired)
	{
		this.value = value;
		this.loginRequired = loginRequired;
	}
	
}
