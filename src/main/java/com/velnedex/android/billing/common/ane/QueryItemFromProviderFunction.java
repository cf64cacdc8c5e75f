/*
 * Reads positional ActionScript arguments that describe the player, plus a content server URL,
 * packs them into a keyed map and asks the billing context to query the content server. At least
 * eight arguments must be present, but each may be null and then keeps its Java default (null or
 * 0); a ninth (ThirdPartyId) and a tenth (Platform) are optional. getParams and
 * performQueryToContentServer are public static, so Java callers can build the map and start the
 * query without going through ActionScript. A conversion failure on any argument dispatches a
 * provider error event, and no query is sent.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

import java.util.HashMap;
import java.util.Map;

public class QueryItemFromProviderFunction extends AbstractAneFunction {

	public static final String CONTENT_SERVER_URL_JSON_KEY = "contentServerUrl";
	
	private static final String TAG = QueryItemFromProviderFunction.class.getSimpleName();
	
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		Log.d(TAG, "call");
		if (context != null) {
			AbstractBillingNativeContext contextImpl = (AbstractBillingNativeContext) context;
			String Country = null;
			String Created = null;
			int Level = 0;
			String LocaleCode = null;
			String UserId = null;
			int UtcTimeOffset = 0;
			String AppVersion = null;
			String contentServerUrl = null;
			String ThirdPartyId = null;
			String Platform = null;

			// Arguments past the tenth are ignored. With nine arguments, ThirdPartyId is set and
			// Platform stays null, which getParams then logs as an error.
			if (args != null && args.length >= 8) {
				try {
					if (args[0] != null) {
						Country = args[0].getAsString();
					} 
					if (args[1] != null) {
						Created = args[1].getAsString();
					} 
					if (args[2] != null) {
						Level = args[2].getAsInt();
					} 
					if (args[3] != null) {
						LocaleCode = args[3].getAsString();
					} 
					if (args[4] != null) {
						UserId = args[4].getAsString();
					} 
					if (args[5] != null) {
						UtcTimeOffset = args[5].getAsInt();
					} 
					if (args[6] != null) {
						AppVersion = args[6].getAsString();
					} 
					if (args[7] != null) {
						contentServerUrl = args[7].getAsString();
					}
					if (args.length >= 9) {
						if (args[8] != null) {
							ThirdPartyId = args[8].getAsString();
						}
					}
					if (args.length >= 10) {
						if (args[9] != null) {
							Platform = args[9].getAsString();
						}
					}

					// The parameter order differs from the argument order: Platform comes before
					// AppVersion here. Both are Strings, so swapping them would still compile.
					performQueryToContentServer(contextImpl, Country,
							Created,
							Level,
							LocaleCode,
							UserId,
							UtcTimeOffset,
							contentServerUrl,
							ThirdPartyId,
							Platform, 
							AppVersion);

				} catch (FRETypeMismatchException e) {
					Log.e(TAG, "Unable to retrieve action script parameter", e);
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER");
				} catch (FREInvalidObjectException e) {
					Log.e(TAG, "Unable to retrieve action script parameter", e);
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER");
				} catch (FREWrongThreadException e) {
					Log.e(TAG, "Unable to retrieve action script parameter", e);
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER");
				} 
			} else {
				Log.e(TAG, "Unable to retrieve context no in-app billing operations are possible");
				// Having fewer than eight arguments is reported with the wrong-argument-count
				// event, not the provider error event.
				contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_PROVIDER_ERROR_WRONG_ARG_COUNT", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER");
			}
		} 
		return null;
	}
	
	/**
	 * Builds the request parameters under fixed key names and stores null values as they are,
	 * since HashMap accepts them. A null Platform is only logged; the map is still built and
	 * returned.
	 */
	public static Map<String, Object> getParams(String Country,
			String Created,
			int Level,
			String LocaleCode,
			String UserId,
			int UtcTimeOffset,
			String contentServerUrl,
			String ThirdPartyId,
			String Platform,
			String AppVersion) {
		
		Map<String, Object> result = null;
		if (Platform == null) {
			Log.e(TAG, "Platform MUST NOT be null.");
		}
		
		// Ten entries are stored. HashMap rounds the requested capacity of 13 up to 16, which
		// gives a resize threshold of 12, so the map never needs to grow.
		result = new HashMap<String, Object>(13);
		result.put("LocaleCode", LocaleCode); 
		result.put("Level", Level); 
		result.put("Created", Created); 
		result.put("Country", Country); 
		result.put("UtcTimeOffset", UtcTimeOffset); 
		result.put("UserId", UserId); 
		result.put("ThirdPartyId", ThirdPartyId); 
		result.put("Platform", Platform); 
		result.put(QueryItemFromProviderFunction.CONTENT_SERVER_URL_JSON_KEY, contentServerUrl);
		result.put("AppVersion", AppVersion); 

		return result;
	}
	
	public static void performQueryToContentServer(
			AbstractBillingNativeContext contextImpl, String Country,
			String Created,
			int Level,
			String LocaleCode,
			String UserId,
			int UtcTimeOffset,
			String contentServerUrl,
			String ThirdPartyId,
			String Platform,
			String AppVersion) {
		
		Map<String, Object> params = getParams(Country,
				Created,
				Level,
				LocaleCode,
				UserId,
				UtcTimeOffset,
				contentServerUrl,
				ThirdPartyId,
				Platform,
				AppVersion);
		// contextImpl must not be null; callIntern checks the context before it gets here.
		contextImpl.performQueryContentServer(params);
	}

	@Override
	public boolean trackMe() {
		return true;
	}

}
