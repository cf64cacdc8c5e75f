package com.velnedex.android.googleanalytics.ane;

/**
 * Extension for google analytic sdk.
 */
public class GAExtension extends GoogleAnalyticsExtension {

}
