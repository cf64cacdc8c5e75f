/*
 * Holds one purchase request's product data together with the buyer's profile, and derives a
 * client token from them by joining the profile's division id and the product id with a
 * triple-pipe separator.
 */
package com.velnedex.android.billing.common.model;

import java.io.Serializable;

public class PurchaseItemDetails implements Serializable {

    public final String productId;
    public final String signedItem;
    public final String productType;
    public final String productPayload;
    public final PurchasePlayerProfile playerProfile;

    public PurchaseItemDetails(String productId, String signedItem, String productType,
        String productPayload, PurchasePlayerProfile playerProfile) {
        this.productId = productId;
        this.signedItem = signedItem;
        this.productType = productType;
        this.productPayload = productPayload;
        this.playerProfile = playerProfile;
    }

    /**
     * builds the client token joining the player's division profile id and the product id
     */
    public static String getClientTokenForPurchase(PurchaseItemDetails req) {
        // Reads req.playerProfile, so a request built with a null profile throws
        // NullPointerException here.
        return getClientTokenForPurchase(req.playerProfile.divisionProfileId, req.productId);
    }

    public static String getClientTokenForPurchase(String divisionProfileId, String productId) {
        // For example, profile "p1" and product "gem" give "p1|||gem"; a null argument is
        // concatenated as the text "null".
        return divisionProfileId + "|||" + productId;
    }
}
