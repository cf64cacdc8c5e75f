/*
 * Picks a store-specific billing native context for a requested name, stores it in the shared
 * static context map and returns it from there. The auto and Apple names are resolved by install
 * source: Google Play when installed from Google, Amazon otherwise. A name matching neither store
 * creates nothing and returns whatever the map already holds under that name, possibly null.
 */
package com.velnedex.android.billing.ane;

import com.adobe.fre.FREContext;
import com.velnedex.android.billing.amazon.ane.InAppPurchaseContext;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;
import com.velnedex.android.billing.google.ane.InAppBillingContext;
import com.velnedex.android.common.tools.ToolsBox;

public class BillingExtension extends AbstractBillingExtension
{
    @Override
    public FREContext createContext(String contextName)
    {
    	// TAG is a static of the base class, so this assignment renames the tag for every later
    	// log call that reads it.
    	TAG = BillingExtension.class.getSimpleName();

    	String actualCtxName = contextName;
    	AbstractBillingNativeContext ctx = null;

    	// Only store keys end up in the map, so after an AUTO request on a Google install,
    	// getContext(AUTO) still returns null while getContext(GOOGLE_PLAY) returns the new
    	// context.
    	if(BILLING_CONTEXT_NAME_AUTO.equals(contextName) || BILLING_CONTEXT_NAME_APPLE_STORE.equals(contextName))
    	{
    		if(!ToolsBox.isInstalledFromGoogle())
    			actualCtxName = BILLING_CONTEXT_NAME_AMAZON_STORE;
    		else
    			actualCtxName= BILLING_CONTEXT_NAME_GOOGLE_PLAY;
    	}
    	
    	if(BILLING_CONTEXT_NAME_GOOGLE_PLAY.equals(actualCtxName))
    	{
	    	if(ctx == null)
	    		ctx = new InAppBillingContext(actualCtxName);

	    	// Each call puts a fresh context, replacing any earlier one for that store.
	    	contextMap.put(BILLING_CONTEXT_NAME_GOOGLE_PLAY, ctx);
    	}
    	else if(BILLING_CONTEXT_NAME_AMAZON_STORE.equals(actualCtxName))
	    	contextMap.put(BILLING_CONTEXT_NAME_AMAZON_STORE, new InAppPurchaseContext(actualCtxName));

    	logVerbose(TAG, "Context choosen: "+actualCtxName);
    	// Reading back from the map means the caller receives exactly what later getContext
    	// lookups will see.
    	return getContext(actualCtxName);
    }

    @Override
	public String getTAG() {
		return TAG;
	}
}
