/*
 * Reads the setup arguments — a game-control flag, a license key, a flat array of product id and
 * item info pairs, a division profile id, and one or two receipt-checking endpoints — and
 * configures the billing context with them. The steps run in a fixed order: the static
 * USE_GAME_CONTROL flag, the division profile id, the receipt URLs, and then performSetup with the
 * license key and the product map. A conversion error dispatches the setup error event but does
 * not skip setup; values read before the error are applied and the rest keep their defaults. With
 * fewer than five arguments, only the error event is sent.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.billing.common.model.BuyableItem;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.HashMap;
import java.util.Map;

public class SetupFunction extends AbstractAneFunction {
	private static final String TAG = SetupFunction.class.getSimpleName();
	
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		if (context != null) {
			AbstractBillingNativeContext contextImpl = (AbstractBillingNativeContext) context;
			String licenseKey = null;
			Map<String, Object> productIds = new HashMap<String, Object>();
			String divisionProfileIdSetup = null;
			String defaultReceiptCheckingEndpoint = null;
			String ptuReceiptCheckingEndPoint = null;
			boolean pUseGameControl = false;
			if (args != null && args.length >= 5) {
				try {
					pUseGameControl = args[0].getAsBool();
					if (args[1] != null) {
						licenseKey = args[1].getAsString();
					} else {
						licenseKey = null;
					}
					FREArray items = (FREArray) args[2];
					int itemCount = (int) items.getLength();
					// entries come in pairs: product id followed by its item info
					for (int loop=0; loop + 1 < itemCount; loop += 2) {
						FREObject skuObject = items.getObjectAt(loop);
						FREObject signedItemObject = items.getObjectAt(loop + 1);
						String sku = null;
						String signedItem = null;
						if (skuObject != null) {
							sku = skuObject.getAsString();
						} else {
							sku = null;
						}
						if (signedItemObject != null) {
							signedItem = signedItemObject.getAsString();
						} else {
							signedItem = null;
						}
						// Pairs whose product id is null are skipped. If a product id appears
						// twice, the later pair replaces the earlier one in the map. The item info
						// may be null.
						if (sku != null) {
							BuyableItem currentItem = new BuyableItem(sku, signedItem);
							productIds.put(sku, currentItem);
						}
					}
					
					if (args[3] != null) {
						divisionProfileIdSetup = args[3].getAsString();
					} else {
						divisionProfileIdSetup = null;
					}
					
					if (args[4] != null) {
						defaultReceiptCheckingEndpoint = args[4].getAsString();
					} else {
						defaultReceiptCheckingEndpoint = null;
					}
					
					// The sixth argument is optional; when it is missing or null, the second
					// endpoint is null.
					if (args.length >= 6 && args[5] != null) {
						ptuReceiptCheckingEndPoint = args[5].getAsString();
					} else {
						ptuReceiptCheckingEndPoint = null;
					}
				} catch (FREInvalidObjectException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
				} catch (FREWrongThreadException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
				} catch (IllegalStateException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
				} catch (FRETypeMismatchException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
				}
				
				// This is a static field, so the flag is shared across contexts. It is set even
				// after a conversion error, keeping whatever value was read, or false.
				AbstractBillingExtension.USE_GAME_CONTROL = pUseGameControl;
				
				contextImpl.setDivisionProfileId(divisionProfileIdSetup);
				contextImpl.setReceipVerificationUrls(defaultReceiptCheckingEndpoint, ptuReceiptCheckingEndPoint);
				
				contextImpl.performSetup(licenseKey, productIds);
				// The loaded item info is read back from the context after performSetup, so the
				// logged count reflects what setup stored.
				AbstractBillingExtension.logVerbose(TAG, contextImpl.getAllItemsInfo().size() + " products info loaded");
				AbstractBillingExtension.logVerbose(TAG, contextImpl.getAllItemsInfo().toString());
				
			} else {
				contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
			}
		} else {
			Log.e(TAG, "Unable to retrieve context no in-app billing operations are possible");
		}
		return null;
	}
	
	@Override
	public boolean trackMe() {
		return true;
	}
}
