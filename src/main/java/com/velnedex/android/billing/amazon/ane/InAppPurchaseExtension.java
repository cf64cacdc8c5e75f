/*
 * Creates the Amazon billing context for the AIR runtime and registers it in the inherited
 * contextMap under a fixed key, where other parts of the billing extension can look it up.
 * createContext also sets the inherited TAG that getTAG returns.
 */
package com.velnedex.android.billing.amazon.ane;

import com.adobe.fre.FREContext;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;

public class InAppPurchaseExtension extends AbstractBillingExtension {

	// --------------------------------
	// CONSTANTS
	// --------------------------------

	public static final String LEVEL_BUY_ITEM_ERROR_REVOKED_ITEM = "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE_ERROR_REVOKED_ITEM";

	// --------------------------------
	// INTERFACE
	// --------------------------------

	@Override
	public FREContext createContext(String extensionIdentifier) {

		// TAG is assigned here rather than at declaration, so getTAG reports this class name only
		// after createContext has run.
		TAG = InAppPurchaseExtension.class.getSimpleName();

		AbstractBillingNativeContext context = new  InAppPurchaseContext(extensionIdentifier);
		contextMap.put("com.android.velnedex.billing.ane.context.AMAZONE_STORE", context);
		return context;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
