/*
 * Receives Amazon in-app purchasing callbacks, updates the shared InAppV2Model, and turns each
 * result into a status event on the InAppPurchaseContext. Product data responses fill the model's
 * SKU cache and send the available items to the caller. Purchase responses are matched to the
 * IapPurchase registered under their request id and then sent for server verification. Purchase
 * update responses replay receipts, recovering stored purchase details and rebuilding the
 * IapPurchase from the cached product. Each path that ends an action calls notifyActionDone;
 * verification paths leave that to the verification step.
 */
package com.velnedex.android.billing.amazon.fwk;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.velnedex.android.billing.amazon.ane.InAppPurchaseContext;
import com.velnedex.android.billing.amazon.util.IapPurchase;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppV2PurchasingListener implements PurchasingListener {

    private static String TAG = InAppV2PurchasingListener.class.getName();

    private InAppV2Model mModel;
    private InAppPurchaseContext mContext;


    /**
     * The model and context are kept for the listener's lifetime and shared by every callback.
     */
    public InAppV2PurchasingListener(InAppV2Model model, InAppPurchaseContext context) {
        mModel = model;
        mContext = context;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {

        // On any status other than SUCCESSFUL the stored user id and marketplace are reset to
        // null, so later reads do not return a stale account.
        if (userDataResponse.getRequestStatus().equals(UserDataResponse.RequestStatus.SUCCESSFUL)) {
            mModel.setAmazonUserData(
                    userDataResponse.getUserData().getUserId(),
                    userDataResponse.getUserData().getMarketplace());
        } else {
            mModel.setAmazonUserData(null, null);
        }
    }


    /**
     * To get item data, call {@link PurchasingService#getProductData(Set)} which will send item data back.
     * Once the response has been received onProductDataResponse should be called.
     *
     *
     * @see PurchasingService#getProductData(Set)
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus().equals(ProductDataResponse.RequestStatus.SUCCESSFUL)) {
            Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
            // Unavailable SKUs are kept only to filter them out of the JSON sent to the caller;
            // their products are still cached below.
            final Set<String> unavailableSkus = response.getUnavailableSkus();
            Log.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
            final Map<String, Product> productData = response.getProductData();
            // Merges into the cache rather than replacing it, so SKUs from earlier queries stay
            // available to onPurchaseUpdatesResponse, which cancels receipts whose SKU is not
            // cached.
            mModel.getProductData().putAll(productData);

            JSONArray json = getSuccessJson(productData, unavailableSkus);

            final String dataToReturn = json.toString();

            AbstractBillingExtension.logDebug(TAG, "Formatted store info :" + dataToReturn);

            mContext.dispatchStatusEvent(dataToReturn, "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE_SUCCESS");

        } else {
            Log.d(TAG, "onProductDataResponse: failed, should retry request");
            mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
        }

        // Called on both the success and failure branches, so every product query ends its action
        // here.
        mContext.notifyActionDone();

    }

    /**
     * Once the purchase response has been received onPurchaseResponse should be called.
     * On a successful purchase the developer should fulfill the item and then let Amazon know that the item has
     * been delivered by calling notifyFulfillment().
     */

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        // Read before the status switch, so the user data must be present even for failed
        // purchases.
        final String amazonUserId =  purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + amazonUserId
                + ") purchaseRequestStatus (" + status + ")"
        );

        // A null result means no purchase was registered with putPurchaseRequest under this
        // request id.
        IapPurchase purchase = mModel.getPurchaseRequest(purchaseResponse.getRequestId());
        if (purchase != null) {
            PurchaseItemDetails purchaseDetails = purchase.getPurchaseDetails();

            switch (status) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    // Grab the amazon user id and marketplace.
                    mModel.setAmazonUserData(purchaseResponse.getUserData().getUserId(),
                            purchaseResponse.getUserData().getMarketplace());

                    Log.i(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());

                    // Details are needed because they are stored under the receipt id for later
                    // lookup by onPurchaseUpdatesResponse.
                    if (purchaseDetails != null) {
                        // Storing under the receipt id lets a replayed receipt find its details
                        // even after the client-token entry is removed below.
                        mContext.storeCompletePurchaseDetails(receipt.getReceiptId(), purchaseDetails);
                        // Now try to verify the receipt server side.
                        mContext.verifyPurchaseSignatureAndConsume(receipt, purchase, amazonUserId, false, false);

                    } else {
                        // Without details the receipt cannot be verified, so the purchase is
                        // reported as a buy error and the action ends.
                        Log.e(TAG, "No purchase details found for receipt: '" + receipt.getReceiptId() + "'");
                        mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                        mContext.notifyActionDone();
                    }
                    break;
                // FAILED and NOT_SUPPORTED share this branch and, like ALREADY_PURCHASED and
                // INVALID_SKU, report the user-cancel code; only the log text differs.
                case FAILED:
                case NOT_SUPPORTED:
                    //handle unavailable the same manner, no exceptions
                    Log.e(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                    Log.e(TAG, "onPurchaseUpdatesResponse: Not Supported. Cancelling purchase.");
                    mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_USER_CANCEL", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                    mContext.notifyActionDone();
                    break;
                case ALREADY_PURCHASED:
                    Log.e(TAG, "onPurchaseResponse: Already purchased, should never get here for a consumable.");
                    mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_USER_CANCEL", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                    mContext.notifyActionDone();
                    break;
                case INVALID_SKU:
                    Log.e(TAG, "onPurchaseResponse: Invalid SKU!.");
                    mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_USER_CANCEL", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                    mContext.notifyActionDone();
            }

            // Runs after every handled status: the entry under the client token is dropped, while
            // a successful purchase keeps its copy under the receipt id.
            if (purchaseDetails != null) {
                mContext.removeCompletePurchaseDetails(PurchaseItemDetails.getClientTokenForPurchase(purchaseDetails));
            }

        } else {
            // A response with no registered purchase is reported as a buy error and no details are
            // removed.
            Log.e(TAG, "onPurchaseResponse: Could not find IapPurchase that corresponds to requestId");
            mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
            mContext.notifyActionDone();
            return;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                        + ") purchaseUpdatesResponseStatus ("
                        + response.getRequestStatus()
                        + ") userId (" + response.getUserData().getUserId() + ")");

        // Statuses not listed in the switch do nothing, and no action is ended for them.
        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // The user data is refreshed once per successful page, before any of its receipts
                // are processed.
                mModel.setAmazonUserData(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                for (final Receipt receipt : response.getReceipts()) {
                    final String sku = receipt.getSku();
                    final String amazonUserId = response.getUserData().getUserId();
                    // The product must already be cached by an earlier product data response, or
                    // the receipt is cancelled below.
                    final Product purchasedProduct = mModel.getProductData().get(sku);

                    // Look up the purchase details stored under the receipt id.
                    PurchaseItemDetails purchaseDetails = mContext.getCompletePurchaseDetails(receipt.getReceiptId());
                    // Otherwise fall back to the token built from the division profile and the sku,
                    // and move the details under the receipt id.
                    if (purchaseDetails == null && mContext.getDivisionProfileId() != null) {
                        // The fallback token is built from the current division profile id and the
                        // receipt's SKU; a hit is moved under the receipt id so later lookups take
                        // the direct path.
                        String clientToken = PurchaseItemDetails.getClientTokenForPurchase(mContext.getDivisionProfileId(), sku);
                        purchaseDetails = mContext.getCompletePurchaseDetails(clientToken);
                        if (purchaseDetails != null) {
                            mContext.storeCompletePurchaseDetails(receipt.getReceiptId(), purchaseDetails);
                            mContext.removeCompletePurchaseDetails(clientToken);
                        }
                    }

                    // Either lookup failing cancels the receipt, which covers SKUs never queried
                    // and receipts with no stored details.
                    if (purchasedProduct == null || purchaseDetails == null) {
                        // If null we don't know where this purchase came from, so it has to be cancelled.

                        Log.e(TAG, "onPurchaseUpdatesResponse: Failed, PurchaseDetails for receipt'" + receipt.getReceiptId() + "' does not exist. Cancelling purchase.");
                        // Purchase canceled so remove any the local receipt.
                        mContext.removeCompletePurchaseDetails(receipt.getReceiptId());

                        // Reports the receipt to Amazon as unavailable, so the purchase is not
                        // fulfilled.
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                        // This event and notifyActionDone end the action, and the return leaves
                        // the method at once.
                        mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_INVALID_SKU", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                        mContext.notifyActionDone();
                        return;
                    }

                    // The purchase is rebuilt from the cached product and recovered details, not
                    // taken from the pending-request map.
                    final IapPurchase purchase = new IapPurchase(purchasedProduct, purchaseDetails);
                    // Unlike the direct purchase path, the last argument is true here.
                    mContext.verifyPurchaseSignatureAndConsume(receipt, purchase, amazonUserId, false, true);
                }

                // Asks for the next page of updates; each page arrives through this same method,
                // so receipts are handled page by page.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Both statuses report the query-store error code at the buy level and end the
                // action.
                Log.e(TAG, "onPurchaseUpdatesResponse: Not Supported. Cancelling purchase.");
                mContext.dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                mContext.notifyActionDone();
                break;
        }
    }

    /**
     * Turns the store's product map into a JSON array for the caller, skipping null products and
     * SKUs in the unavailable set. Each product goes through formatItemDetailFromStore with 0L and
     * null as its last two arguments. A product that fails to format is logged and left out, but
     * it still gets the verbose log entry.
     */
    private JSONArray getSuccessJson(Map<String, Product> products, Set<String> unavailableSkus)
    {
        JSONArray array = new JSONArray();

        for(String key : products.keySet())
        {
            Product product = products.get(key);
            if (product == null) {
                Log.w(TAG, "Unable to find product detail for item: " + key);
                continue;
            }

            if (unavailableSkus.contains(key)) {
                Log.w(TAG, "Product status is unavailable: " + key);
                continue;
            }

            try {
                JSONObject o = VelnedexCobraServerInterface.formatItemDetailFromStore(product.getSku(),
                                                                                     product.getPrice(),
                                                                                     product.getTitle(),
                                                                                     product.getDescription(),
                                                                                     0L,
                                                                                     null);
                array.put(o);
            } catch (Exception e) {
                Log.w(TAG, "Unable to create JSON for " + product.toString());
            }

            // Logs every product that passed both filters, including one whose formatting failed
            // above.
            AbstractBillingExtension.logVerbose(TAG, String.format( "Item: %s\n" +
                            " Type: %s\n" +
                            " SKU: %s\n" +
                            " Price: %s\n" +
                            " Description: %s\n",
                    product.getTitle(),
                    product.getProductType(),
                    product.getSku(),
                    product.getPrice(),
                    product.getDescription())
            );
        }

        return array;
    }
}
