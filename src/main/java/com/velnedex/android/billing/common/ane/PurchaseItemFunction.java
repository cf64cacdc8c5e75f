/*
 * Handles an ActionScript purchase request by reading one request object and its nested
 * "playerProfile" object, building a PurchasePlayerProfile and a PurchaseItemDetails from them,
 * and passing them to the billing context's performBuyItem. Four private readers fetch the
 * properties and turn every FRE exception into a logged warning plus a default value (null, 0 or
 * false), so one bad property does not stop the others from being read. A required-field check
 * then decides between starting the purchase and dispatching the buy-item error event. Empty
 * strings are read as null, so they fail that check too.
 */
package com.velnedex.android.billing.common.ane;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.common.model.PurchasePlayerProfile;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

public class PurchaseItemFunction extends AbstractAneFunction {
	private static final String TAG = PurchaseItemFunction.class.getSimpleName();	
	
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {
		Log.d(TAG, "PurchaseItemFunction");
		String productID = null;
		String signedItem = null;
		String productType = null;
		String productPayload = null;
		String countryCode = null;
		String thirdPartyId= null;
		String divisionProfileId = null;
		int playerLevel = 0;
		String playerPlatform = null;
		String appVersion = null;
		String created = null;
		String localeCode = null;
		String advertKey = null;
		int utcTimeOffset = 0;
		boolean debug = false;
		PurchaseItemDetails purchaseDetails = null;
		if (context != null) {
			// The cast expects the context passed to this function to be an
			// AbstractBillingNativeContext; any other FREContext type throws ClassCastException
			// here.
			AbstractBillingNativeContext contextImpl = (AbstractBillingNativeContext) context;
			// Exactly one argument is accepted; zero arguments, two arguments and a null array all
			// lead to the same error event as a bad request.
			if (args != null && args.length == 1) {
				try {
					if (args[0] == null) {
						contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
						return null;
					}
					FREObject purchaseRequest = args[0];
					// When the request has no "playerProfile", source is null. getStringProperty
					// and getIntProperty check for a null source, so every profile field then
					// becomes null or 0 and is caught by the required-field check.
					FREObject source = getObjectProperty(purchaseRequest, "playerProfile");
					productID = getStringProperty(purchaseRequest, "productId");
					signedItem = getStringProperty(purchaseRequest, "signedItem");
					productType = getStringProperty(purchaseRequest, "productType");
					productPayload = getStringProperty(purchaseRequest, "productPayload");
					
					divisionProfileId = getStringProperty(source, "UserId");
					thirdPartyId= getStringProperty(source, "ThirdPartyId");
					playerLevel  = getIntProperty(source, "Level");
					playerPlatform = getStringProperty(source, "Platform");
					appVersion = getStringProperty(source, "AppVersion");
					created = getStringProperty(source, "Created");
					countryCode = getStringProperty(source, "Country");
					localeCode = getStringProperty(source, "LocaleCode");
					// advertKey is always sent as an empty string and is not read from the
					// request.
					advertKey = "";
					utcTimeOffset = getIntProperty(source, "UtcTimeOffset");
					PurchasePlayerProfile playerProfile = new PurchasePlayerProfile(divisionProfileId, thirdPartyId, playerLevel, playerPlatform, appVersion, created, countryCode, localeCode, advertKey, utcTimeOffset);
					purchaseDetails = new PurchaseItemDetails(productID, signedItem, productType, productPayload, playerProfile);
					// A missing or non-boolean "debug" property gives false.
					debug = getBooleanProperty(purchaseRequest, "debug");
					
				} catch (IllegalStateException e) {
					Log.w(TAG, "Unable to retrieve action script parameters", e);
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
					return null;
				} 
				
				// Only productId, signedItem, productType, divisionProfileId and thirdPartyId are
				// required; productPayload and the other profile fields may be null. For example,
				// productPayload "" becomes null and the purchase still starts, but ThirdPartyId
				// "" becomes null and the error event is sent.
				if (purchaseDetails.productId != null && purchaseDetails.signedItem != null && purchaseDetails.productType != null && purchaseDetails.playerProfile.divisionProfileId != null && purchaseDetails.playerProfile.thirdPartyId != null) {
					// The division profile id is stored on the context before the purchase starts,
					// so the context holds the id of the profile making this purchase.
					contextImpl.setDivisionProfileId(purchaseDetails.playerProfile.divisionProfileId);
					contextImpl.performBuyItem(purchaseDetails, debug);
				} else {
					Log.w(TAG, "Required parameter missing\n" +
																						"productID : " + purchaseDetails.productId + 
																						"\nsignedItem : " + purchaseDetails.signedItem +
																						"\nproductType : " + purchaseDetails.productType +
																						"\ndivisionProfileId : " + purchaseDetails.playerProfile.divisionProfileId +
																						"\nthirdPartyId : " + purchaseDetails.playerProfile.thirdPartyId);
					contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
				}
			} else {
				Log.w(TAG, "Incorrect number of arguments passed to Java function");
				contextImpl.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
			}
		} else {
			// With no context there is nothing to dispatch an event through, so the failure is
			// only logged.
			Log.w(TAG, "Unable to retrieve context no in-app billing operations are possible");
		}
		// The function always returns null to ActionScript; results are reported through context
		// status events.
		return null;
	}

	/**
	 * Returns null when the source is null, the property is absent, or the value is the empty
	 * string; for example "" and a missing key give the same result. When an FRE exception occurs,
	 * the value is logged and null is returned.
	 */
	private String getStringProperty(FREObject source, String parameterName) {
		String result = null;
		try {
			FREObject property = source == null ? null : source.getProperty(parameterName);
			result = property == null ? null : property.getAsString();
			if ("".equals(result)) {
				result = null;
			}
		} catch (FRETypeMismatchException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREInvalidObjectException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREWrongThreadException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FRENoSuchNameException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREASErrorException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns 0 when the source or property is null or when conversion fails, so a missing Level
	 * or UtcTimeOffset cannot be told apart from a real 0.
	 */
	private int getIntProperty(FREObject source, String parameterName) {
		int result = 0;
		try {
			FREObject property = source == null ? null : source.getProperty(parameterName);
			result = property == null ? 0 : property.getAsInt();
		} catch (FRETypeMismatchException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREInvalidObjectException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREWrongThreadException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FRENoSuchNameException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREASErrorException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Unlike the string and int readers, this one does not check source for null; its only caller
	 * passes args[0], which has already been checked to be non-null.
	 */
	private FREObject getObjectProperty(FREObject source, String parameterName) {
		FREObject result = null;
		try {
			result = source.getProperty(parameterName);
		} catch (FRETypeMismatchException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREInvalidObjectException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREWrongThreadException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FRENoSuchNameException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREASErrorException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Called only with the non-null request object; a missing property or a conversion failure
	 * gives false.
	 */
	private boolean getBooleanProperty (FREObject source, String parameterName) {
		boolean result = false;
		try {
			FREObject property = source.getProperty(parameterName);
			result = property != null && property.getAsBool();
		} catch (FRETypeMismatchException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREInvalidObjectException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREWrongThreadException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FRENoSuchNameException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		} catch (FREASErrorException e) {
			Log.w(TAG, "Unable to parse parameter '" + parameterName + "' Error: " + e.getMessage());
		}
		return result;
	}
	
	@Override
	public boolean trackMe() {
		return true;
	}
}
