/*
 * Carries the player data attached to a purchase as serializable fields fixed at construction, and
 * converts most of them into a JSON object with capitalised keys on each call to toJson.
 */
package com.velnedex.android.billing.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bag to hold player profile information for a purchase
 */
public class PurchasePlayerProfile implements Serializable {
    public final String divisionProfileId;
    public final String thirdPartyId;
    public final int level;
    public final String platform;
    public final String appVersion;
    public final String created;
    public final String country;
    public final String localeCode;
    public final String regionCode;
    public final int utcTimeOffset;

    public PurchasePlayerProfile(String divisionProfileId, String thirdPartyId, int level, String platform, String appVersion, String created, String country, String localeCode, String regionCode, int utcTimeOffset) {
        this.divisionProfileId = divisionProfileId;
        this.thirdPartyId = thirdPartyId;
        this.level = level;
        this.platform = platform;
        this.appVersion = appVersion;
        this.created = created;
        this.country = country;
        this.localeCode = localeCode;
        this.regionCode = regionCode;
        this.utcTimeOffset = utcTimeOffset;
    }

    /**
     * Builds a new object per call; thirdPartyId is not written, and divisionProfileId goes out
     * under the key UserId.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            // With org.json, putting a null string value removes the key instead of storing it, so
            // null fields are absent from the result.
            data.put("UserId", divisionProfileId);
            data.put("Country", country);
            data.put("Created", created);
            data.put("Platform", platform);
            data.put("AppVersion", appVersion);
            data.put("LocaleCode", localeCode);
            // UtcTimeOffset and Level are stored as JSON numbers; the other keys hold strings.
            data.put("UtcTimeOffset", utcTimeOffset);
            data.put("Level", level);
            data.put("RegionCode", regionCode);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the object is still returned, holding only
            // the keys put before the failing one.
            e.printStackTrace();
        }

        return data;
    }
}
