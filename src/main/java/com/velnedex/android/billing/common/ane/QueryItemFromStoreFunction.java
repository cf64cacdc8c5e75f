/*
 * Takes one ActionScript array of product ids, copies its entries into a HashSet, and passes the
 * set to the context's performQueryFromStore. Duplicate ids collapse into one entry. An entry that
 * fails to convert is logged and left out, while a failure to read the array length dispatches the
 * wrong-argument-count event.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.HashSet;
import java.util.Set;

public class QueryItemFromStoreFunction extends AbstractAneFunction {
	private static final String TAG = QueryItemFromStoreFunction.class.getSimpleName();	

	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		if (context != null) {
			AbstractBillingNativeContext contextImpl = (AbstractBillingNativeContext) context;
			Set<String> skuSet = null;
			if (args != null && args.length == 1) {
				// The single argument is expected to be an ActionScript Array; any other object
				// type throws ClassCastException here.
				FREArray skus = (FREArray) args[0];
				int skuCount = 0;
				try {
					skuCount = (int) skus.getLength();
					skuSet = new HashSet<String>(skuCount);
				} catch (FREInvalidObjectException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
				} catch (FREWrongThreadException e) {
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
				} 
				String productID = null;
				// The length is read once, and the loop runs from 0 to skuCount - 1. If reading
				// the length failed, skuCount stays 0 and the loop does not run.
				for (int i = 0; i < skuCount; i++) {
					try {
						FREObject skuObject = skus.getObjectAt(i);
						if (skuObject != null) {
							productID = skuObject.getAsString();
						} else {
							// A null array element is added as a null id. HashSet allows one null,
							// so several null entries end up as a single null in the set.
							productID = null;
						}
						skuSet.add(productID);
					} catch (IllegalStateException e) {
						Log.e(TAG, "Unable to retrieve product id #" + i, e);
					} catch (FRETypeMismatchException e) {
						Log.e(TAG, "Unable to retrieve product id #" + i, e);
					} catch (FREInvalidObjectException e) {
						Log.e(TAG, "Unable to retrieve product id #" + i, e);
					} catch (FREWrongThreadException e) {
						Log.e(TAG, "Unable to retrieve product id #" + i, e);
					}
				}
				// The logged count is the number of distinct ids, which can be smaller than the
				// array length when ids repeat or entries fail to convert.
				AbstractBillingExtension.logVerbose(TAG, skuSet.size() + " product ID");
				AbstractBillingExtension.logVerbose(TAG, skuSet.toString());
				contextImpl.performQueryFromStore(skuSet);
			} else {
				contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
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
