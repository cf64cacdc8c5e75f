/* Stand-in for the AppLovin SDK (see README): an ad that was shown. */
package com.applovin.sdk;

public interface AppLovinAd {
}
