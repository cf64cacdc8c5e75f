/*
 * Operations a native billing context must provide: setup with a base64-encoded public key and
 * extra parameters, shutdown, content server and store queries, buying an item or subscription,
 * consuming an item, and querying purchases from the store.
 */
package com.velnedex.android.billing.common.facade;

import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.common.tools.fwk.INativeContext;

import java.util.Map;
import java.util.Set;

public interface INativeBillingContext extends INativeContext {
	
	public void performSetup(String base64EncodedPublicKey, Map<String, Object> additionalParameters);

	public void performShutdown();

	public void performQueryContentServer(Map<String, Object> additionalParameters);

	public void performQueryFromStore(Set<String> products);

	public void performBuyItem(PurchaseItemDetails details, boolean subscription);

	public void performConsumeItem(Map<String, Object> additionalParameters);

	public void performQueryPruchasesFromStore();
}
