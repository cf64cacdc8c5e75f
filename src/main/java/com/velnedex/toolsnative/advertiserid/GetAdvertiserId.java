/*
 * Fetches the Google Play advertising ID and the limit-ad-tracking flag for an Android context and
 * reports the outcome to ActionScript as status events on the ToolsContext. getIdThread makes a
 * blocking Play services call, which AdvertiserIdFunction runs on its own background thread. Each
 * caught failure sends an ERROR event carrying the exception message. A successful lookup is
 * turned into JSON by getJsonString and sent as a SUCCESS event.
 */
package com.velnedex.toolsnative.advertiserid;

import com.adobe.fre.FREContext;
import com.velnedex.toolsnative.ToolsContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvertiserId {

	private final static String TAG = GetAdvertiserId.class.getSimpleName();

	public GetAdvertiserId() {

	}

	public void getIdThread(FREContext context, android.content.Context acontext) {
		android.util.Log.i(TAG, "getIdThread executed");
		AdvertisingIdClient.Info ainfo = null;
		ToolsContext toolsContext = (ToolsContext) context;

		try {
			
			ainfo = AdvertisingIdClient.getAdvertisingIdInfo(acontext);

		} catch (IOException e) {
			e.printStackTrace();
			toolsContext.dispatchStatusEvent(e.getMessage(), "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR");
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			toolsContext.dispatchStatusEvent(e.getMessage(), "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			toolsContext.dispatchStatusEvent(e.getMessage(), "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR");
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			toolsContext.dispatchStatusEvent(e.getMessage(), "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR");
		}
		
	
		
		// ainfo stays null after any caught exception, so a failed lookup sends only the ERROR
		// event and never a SUCCESS as well.
		if (ainfo != null) {
			
			String json = getJsonString(ainfo);
			toolsContext.dispatchStatusEvent(json, "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_SUCCESS");
		}
	}

	/**
	 * Produces an object with "id" and "limitAdTracking" keys; if a put fails, the empty string is
	 * returned and the caller still dispatches it as SUCCESS data.
	 */
	String getJsonString(AdvertisingIdClient.Info ainfo) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", ainfo.getId());
			jsonObj.put("limitAdTracking", ainfo.isLimitAdTrackingEnabled());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonObj.toString();
	}
}
