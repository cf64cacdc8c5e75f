/*
 * Supplies the Google Play billing context to the ANE runtime and records it in the inherited
 * context map.
 */
package com.velnedex.android.billing.google.ane;

import com.adobe.fre.FREContext;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;

/**
 * Google Play ANE extension.
 */
public class InAppBillingExtension extends AbstractBillingExtension {

	@Override
	public FREContext createContext(String contextType) {
		TAG = InAppBillingExtension.class.getSimpleName();
		AbstractBillingNativeContext context = new InAppBillingContext(contextType);
		// Stored under one fixed key whatever contextType is, so a later call replaces the earlier
		// entry.
		contextMap.put("com.android.velnedex.billing.ane.context.GOOGLE_PLAY", context);
		return context;
	}

	@Override
	public String getTAG() {		
		return TAG;
	}

}
