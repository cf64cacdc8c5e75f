/*
 * Reads the advertising ID and the limit-ad-tracking flag from the device's secure settings and
 * reports them through ToolsContext status events, with a SUCCESS payload built by getJsonString.
 * An empty advertisingID is used as the "no result" marker. It starts empty, is reset to empty
 * when the setting is missing, and a SUCCESS event is sent only when it is non-empty.
 */
package com.velnedex.toolsnative.advertiserid;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.velnedex.toolsnative.ToolsContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAmazonAdvertiserId {
	
	private final static String TAG = GetAmazonAdvertiserId.class.getSimpleName();

	public GetAmazonAdvertiserId() {

	}
	
	/**
	 * Reads both values from secure settings. If limit_ad_tracking is missing, getInt throws
	 * before the ID is read, so only ERROR is dispatched; a missing advertising_id does the same.
	 */
	public void getIdThread(FREContext context, Context acontext ) {
		Log.i(TAG, "getIdThread executed");

		ToolsContext toolsContext = (ToolsContext) context;
	
		String advertisingID="";
		boolean limitAdTracking = false;
		try {
			ContentResolver contentResolver = acontext.getContentResolver();
			Log.i(TAG, "get ContentResolver");
	
			// Any nonzero stored value means tracking is limited; for example, 1 gives true and 0
			// gives false.
			int limitAdTrackingSetting =
			Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
			if(limitAdTrackingSetting == 0){
			    limitAdTracking=false;
			}else{
			    limitAdTracking=true;
			}
			Log.i(TAG, "limitAdTracking: "+limitAdTracking);
	
			advertisingID =
			Settings.Secure.getString(contentResolver, "advertising_id");
			Log.i(TAG, "advertisingID: "+advertisingID);
			// A missing setting reads as null.
			if (advertisingID == null) {
				advertisingID = "";
				// Throwing here sends a missing ID through the same catch as a missing tracking
				// flag, so both give one ERROR event.
				throw new Settings.SettingNotFoundException("advertising_id");
			}
	
		} catch (Settings.SettingNotFoundException e) {
			Log.i(TAG, "Caught Setting not found exception: "+e.getMessage());
			e.printStackTrace();
			toolsContext.dispatchStatusEvent(e.getMessage(), "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_ERROR");
		}
		
		// After an ERROR, advertisingID is still "", so SUCCESS is skipped. A setting that exists
		// but holds an empty string dispatches neither event.
		if(!"".equals(advertisingID)){
			Log.i(TAG, "All is good. Got app id: "+advertisingID);
			String json = getJsonString(advertisingID, limitAdTracking);
			toolsContext.dispatchStatusEvent(json, "com.velnedex.android.ane.tools.LEVEL_ADVERTISER_INFO_SUCCESS");
			
		}
	}
	
	String getJsonString(String advertisingID, boolean limitAdTracking) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", advertisingID);
			jsonObj.put("limitAdTracking", limitAdTracking);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonObj.toString();
	}

}
