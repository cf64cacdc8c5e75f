/*
 * Holds the in-memory state shared by the Amazon purchasing callbacks: the current Amazon user id
 * and marketplace, product details cached by SKU, and purchases waiting for a response keyed by
 * the RequestId of their purchase call. Entries are added by callers and read back when Amazon
 * answers.
 */
package com.velnedex.android.billing.amazon.fwk;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.RequestId;
import com.velnedex.android.billing.amazon.util.IapPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppV2Model
{
    private String _amazonMarketplace;
    private String _amazonUserId;

    private Map<String, Product> _productData = new HashMap();
    private Map<RequestId, IapPurchase> _pendingPurchaseRequests = new HashMap<>();
    private ArrayList<RequestId> _pendingRequests = new ArrayList();


    public void setAmazonUserData(String userId, String marketplace) {
        _amazonUserId = userId;
        _amazonMarketplace = marketplace;
    }

    public String getAmazonUserId() {
        return _amazonUserId;
    }

    public String getAmazonMarketplace() {
        return _amazonMarketplace;
    }

    /**
     * Returns the live map rather than a copy, so callers such as the purchasing listener add
     * products to it directly.
     */
    public Map<String, Product> getProductData() {
        return _productData;
    }

    /**
     * Must be called with the RequestId returned for the purchase before Amazon's response
     * arrives, or the response cannot be matched.
     */
    public void putPurchaseRequest(IapPurchase purchase, RequestId requestId) {
        _pendingPurchaseRequests.put(requestId, purchase);
    }

    public IapPurchase getPurchaseRequest(RequestId requestId) {
        return _pendingPurchaseRequests.get(requestId);
    }

    /**
     * Clears only the user id and marketplace; cached products and pending purchase requests are
     * kept.
     */
    public void flush() {
        _amazonUserId = null;
        _amazonMarketplace = null;
    }

}
