/*
 * Connects an AIR native extension context to Google Play in-app billing through one lazily
 * created IabHelper, and runs queued actions (setup, buy, query store or purchases, consume,
 * shutdown) whose outcomes go back to the caller as status events. A buy stores the purchase
 * details under a client token and starts the AndroidIABInterface activity.
 * verifyPurchaseSignatureAndConsume sends the receipt to a server, and a success, or a failure
 * reply that allows it, leads to updateConsumeInfoAndConsume, which enqueues a CONSUME_ITEM
 * action. Store queries refresh the shared mInventory, send every owned purchase they find back
 * through verification as outstanding, and dispatch the SKU details as a JSON array.
 */
package com.velnedex.android.billing.google.ane;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREFunction;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;
import com.velnedex.android.billing.common.facade.BillingInterfaceAction;
import com.velnedex.android.billing.common.fwk.GameControlResponseParser;
import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.google.AndroidIABInterface;
import com.velnedex.android.billing.google.fwk.IServerAsyncCheckPurchase;
import com.velnedex.android.billing.google.fwk.IabCobraServerInterface;
import com.velnedex.android.billing.google.util.IabHelper;
import com.velnedex.android.billing.google.util.IabResult;
import com.velnedex.android.billing.google.util.Inventory;
import com.velnedex.android.billing.google.util.Purchase;
import com.velnedex.android.billing.google.util.SkuDetails;
import com.velnedex.android.billing.util.SerializableUtil;
import com.velnedex.android.common.tools.fwk.TrackingEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native context wrapping the Google Play In-App Billing helper.
 */
public class InAppBillingContext extends AbstractBillingNativeContext {

    private static final String TAG = InAppBillingContext.class.getSimpleName();

    /**
     * Static, so it is shared by every instance for the life of the process. It is set to true in
     * only one place: after the first successful dispatch of store details. From then on the
     * OFFERS_SETUP_ANDROID tracking events are no longer sent.
     */
    private static Boolean TRACKED_QUERY_STORE = false;
    
    /**
     * Created on the first getHelper call and reused after that. dispose sets it to null, so the
     * next getHelper call builds a new helper.
     */
    private IabHelper mHelper;

    /**
     * Holds the inventory from the last store query. The query callback replaces it or merges into
     * it, updateConsumeInfoAndConsume adds purchases to it, executeActionConsume reads it, and
     * shutdown sets it to null.
     */
    private Inventory mInventory = null;
    
    public InAppBillingContext(String contextType) {
        super(contextType);
    }

    /**
     * The outstanding flag picks which success code is sent. It is also forwarded to the consume
     * step so the consume callback reports the matching consumed code. The store query callback
     * calls this with outstanding set to true for each owned purchase that has stored details.
     */
    public void verifyPurchaseSignatureAndConsume(final Purchase purchase, final PurchaseItemDetails purchaseDetails, final boolean outstanding) {

        closeAndroidInterfaceActivity();

        // Precondition: a verification URL, a purchase and a division profile id must all be
        // present. If any is missing, a signature error is reported and the action is marked done
        // without contacting the server.
        if(mReceiptVerificationUrl == null || purchase == null || purchaseDetails.playerProfile.divisionProfileId == null) {
            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
            notifyActionDone();
            return;
        }

        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

        // Pauses the calling thread for 200 ms before tracking and verification. If the thread is
        // interrupted, the exception is ignored and the method carries on.
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex1) {

        }

        // Track the attempt for purchase and reception of the receipt
        TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "RECEIPT_VERIFICATION_BEGIN", new String[]{
                purchaseDetails.signedItem,
                purchase.getOrderId()
        });


        // The URL actually used is looked up per product type. mReceiptVerificationUrl is only
        // checked for null above.
        String receiptVerificationUrl = getContentServerUrl(purchaseDetails.productType);

        IabCobraServerInterface.verifyPurchaseSignature(getActivity(), receiptVerificationUrl, purchase, purchaseDetails, isBuyItemForDebug(), new IServerAsyncCheckPurchase() {

            @Override
            public void onSuccess(Purchase p, Object extraInfo) {
                TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "RECEIPT_VERIFICATION_COMPLETE", new String[]{
                        purchaseDetails.signedItem,
                        purchase.getOrderId(),
                        (String) extraInfo
                });

                // Reported before the extra info and before consumption, so the caller learns of
                // success even if consuming fails later.
                if(outstanding) {
                    dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_OUTSTANDING_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                } else {
                    dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                }

                // The server reply is parsed as JSON and the order id is added to it. For example,
                // {"Status":1} becomes {"Status":1,"OrderId":"<order>"}. A reply that is not JSON
                // is forwarded unchanged. The reply text is then dispatched as the event code at
                // the extra-info level.
                if(extraInfo != null && extraInfo instanceof String) {
                    String reply;

                    try{
                        JSONObject res = new JSONObject((String)extraInfo);
                        res.put("OrderId", p.getOrderId());
                        reply = res.toString();
                    } catch(JSONException ex) {
                        Log.w(TAG, "Unable to decode the resulting Json from the verification endpoint");
                        reply = (String)extraInfo;
                    }

                    dispatchStatusEvent(reply, "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_EXTRA_INFO");
                }

                Log.i(TAG, "Purchase successful, item owned, now consuming : " + String.valueOf(purchase));
                // The stored details keyed by order id are removed before consuming, so a later
                // store query no longer finds them under this order id.
                removeCompletePurchaseDetails(purchase.getOrderId());
                // This path does not call notifyActionDone itself. updateConsumeInfoAndConsume
                // enqueues the consume and then calls executeNextAction.
                updateConsumeInfoAndConsume(purchase, outstanding);
            }

            @Override
            public void onError(Purchase p, Object extraInfo, boolean autoclose) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed :" + String.valueOf(purchase));

                TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "RECEIPT_VERIFICATION_FAILED", new String[]{
                        purchaseDetails.signedItem,
                        purchase.getOrderId(),
                        (String) extraInfo
                });

                // Even on failure, the server reply can ask for the item to be consumed. The
                // parser is chosen by USE_GAME_CONTROL. A consume started from here is always
                // flagged as outstanding, whatever the outstanding argument was.
                if(extraInfo != null && extraInfo instanceof String) {
                    try {
                        JSONObject res = new JSONObject((String)extraInfo);

                        boolean shouldConsume = false;

                        if (AbstractBillingExtension.USE_GAME_CONTROL) {
                            shouldConsume = GameControlResponseParser.shouldConsumeAfterPaymentVerificationError(res);
                        } else {
                            shouldConsume = VelnedexCobraServerInterface.shouldConsumeAfterPaymentVerificationError(res);
                        }

                        if(shouldConsume) {
                            Log.w(TAG, "Server responded with '" + extraInfo + "'. Removing GooglePlay ConsumableItem");
                            removeCompletePurchaseDetails(purchase.getOrderId());
                            updateConsumeInfoAndConsume(purchase, true);
                        }
                    } catch(JSONException ex) {
                        // If the reply is not JSON, nothing is consumed, but the raw reply is
                        // still dispatched below.
                        Log.w(TAG, "Unable to decode extraInfo in response '" + extraInfo.toString() + "' Error: " + ex.getMessage());
                    }

                    dispatchStatusEvent((String)extraInfo, "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_EXTRA_INFO");
                } else {
                    // No string reply means there is no server verdict, so this case is reported
                    // the same way as a missing precondition.
                    Log.w(TAG, "No extraInfo in response. Assuming verification failed");
                    dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                }

                // Every error branch ends here, whether or not a consume was enqueued above.
                notifyActionDone();
            }
        });

    }

    /**
     * Records the purchase in mInventory (creating the inventory if needed) so that the consume
     * action can find it. It then enqueues a consume whose parameters carry the outstanding flag.
     * Given a null purchase, it enqueues a query of store purchases instead. In both cases it then
     * runs the next queued action.
     */
    private void updateConsumeInfoAndConsume(Purchase purchase, boolean outstanding) {
        TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "CONSUME_CALLED", new String[]{
                purchase.getOrderId(),
                outstanding ? "OUTSTANDING":"REGULAR_PURCHASE_FLOW",
        });

        if (mInventory == null) {
            mInventory = new Inventory();
        }

        if (purchase != null) {
            mInventory.addPurchaseDetails(purchase);
            Map<String, Object> params = new HashMap<>();
            if(outstanding) {
                // The consume callback reads this key back to choose between the outstanding and
                // the regular consumed code.
                params.put("com.velnedex.android.billing.google.ane.PARAMS_KEY_OUSTANDING_CONSUMPTION", true);
            }
            enqueueConsumeItem(params);
        } else {
            enqueueQueryPurchasesFromStore();
        }
        executeNextAction();
    }

    // Release the helper reference when the context is disposed.
    @Override
    public void dispose() {

        super.dispose();

        AbstractBillingExtension.logVerbose(TAG, "dispose");
        // Only the reference is dropped here. helper.dispose is called in executeActionShutdown,
        // not here.
        mHelper = null;

    }

    /**
     * Returns the functions that this context exposes.
     */
    @Override
    public Map<String, FREFunction> getFunctionsExposed() {
        AbstractBillingExtension.logVerbose(TAG, "getFunctions");

        // The map has a single entry, for bi.shutdown.
        Map<String, FREFunction> map = new HashMap<>();

        map.put("bi.shutdown", new InAppBillingShutdownFunction());

        return map;
    }

    public IabHelper getHelper(String base64EncodedPublicKey) {
        return getHelper(base64EncodedPublicKey, null);
    }

    /**
     * Only the arguments of the call that creates the helper matter. Later calls return the cached
     * helper and ignore both the key and the set. A null key falls back to the application id in
     * the manifest meta-data. The consumableSku argument fills mNonConsumableSku, and
     * executeActionConsume skips every SKU in that set.
     */
    public IabHelper getHelper(String base64EncodedPublicKey, Set<String> consumableSku) {
        if (mHelper == null) {
            String key = base64EncodedPublicKey;
            if (base64EncodedPublicKey == null) {
                key = getMetadataBase64ApplicationId(getActivity());
            }
            // Create the helper, passing it our context and the public key to
            // verify signatures with
            AbstractBillingExtension.logDebug(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(getActivity(), key);

            // enable debug logging (for a production application, you should
            // set this to false).
            mHelper.enableDebugLogging(true);
            // This set is rebuilt only when a new helper is created.
            mNonConsumableSku = new HashSet<>();
            if (consumableSku != null) {
                mNonConsumableSku.addAll(consumableSku);
            }
        }
        return mHelper;
    }

    public IabHelper getHelper() {
        return getHelper(null, null);
    }

    @Override
    public boolean enableDebug(boolean isEnabled) {
        super.enableDebug(isEnabled);
        // May create the helper as a side effect. It applies the global debug state left by
        // super.enableDebug rather than the argument, and it returns the argument unchanged.
        getHelper().enableDebugLogging(AbstractBillingExtension.isDebugEnabled());
        return isEnabled;
    }

    /**
     * Reads the application's public key from manifest meta-data through the inherited
     * getMetadata.
     */
    public static String getMetadataBase64ApplicationId(Context context) {
        return getMetadata(context, "com.velnedex.android.billing.google.ane.APP_ID_BASE_64");
    }

    /**
     * Stores the purchase details and starts the purchase activity for the requested item.
     */
    @Override
    protected void executeActionBuyItem(Map<String, Object> params) {
        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_IN_PROGRESS", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

        // params must hold a PurchaseItemDetails under this key. The tracking call below reads its
        // fields and its player profile without a null check.
        PurchaseItemDetails purchaseDetails = (PurchaseItemDetails) params
                .get("INTENT_KEY_PURCHASE_DETAILS");

        TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "PAYMENT_INITIALISED", new String[]{
                purchaseDetails.signedItem,
                purchaseDetails.productId,
                purchaseDetails.productType,
                purchaseDetails.playerProfile.divisionProfileId,
                purchaseDetails.playerProfile.platform
        });

        // The details are serialised to a String so they can travel in the Intent extras. If
        // serialisation fails, a signature error is reported and the method returns without
        // starting the activity and without calling notifyActionDone.
        String serialisedPurchase = null;
        try {
            serialisedPurchase = SerializableUtil.toString(purchaseDetails);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to serialise the purchase details. Error: " + ex.toString());
            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
            return;
        }

        String clientToken = PurchaseItemDetails.getClientTokenForPurchase(purchaseDetails);

        // Details are stored only if none exist for this token yet, so a repeated buy with the
        // same token keeps the first details stored.
        if(getCompletePurchaseDetails(clientToken) == null) {
            storeCompletePurchaseDetails(clientToken, purchaseDetails);
        }

        Intent i = new Intent(getActivity(), AndroidIABInterface.class);
        i.putExtra("INTENT_KEY_PURCHASE_DETAILS", serialisedPurchase);
        i.putExtra("INTENT_KEY_CLIENT_TOKEN", clientToken);
        i.putExtra("INTENT_ACTION_BUY_ITEM", true);

        // Set before startActivity, so the flag is already raised when the purchase activity
        // starts.
        activityIsStarted = true;
        getActivity().startActivity(i);
    }

    @Override
    protected void enqueueConsumeItem(Map<String, Object> parameters) {

        // A null map is replaced so the SKU list can always be attached.
        Map<String, Object> params = parameters;
        if(params == null) {
            params = new HashMap<>();
        }

        // Attaches a snapshot of the owned SKUs taken at enqueue time, or null when there is no
        // inventory. executeActionConsume reads mInventory again rather than using this entry.
        params.put("com.velnedex.android.billing.common.ane.SKU_LIST_FOR_CONSUMPTION", mInventory != null ? mInventory.getAllOwnedItems() : null);

        enqueueAction(params, BillingInterfaceAction.CONSUME_ITEM);
    }

    @Override
    protected void executeActionConsume(final Map<String, Object> params) {
        // Goes through the owned SKUs, skips those in mNonConsumableSku, and starts consumeAsync
        // for each one whose purchase is missing or of type "inapp". Each callback calls
        // notifyActionDone. For example, two consumable SKUs give two consumeAsync calls and two
        // notifyActionDone calls. If no consume starts, notifyActionDone is called once at the
        // end.
        List<String> skus = mInventory.getAllOwnedItems();
        boolean waitForAsync = false;

        if (skus != null) {
            for (final String pId : skus) {
                if (mNonConsumableSku.contains(pId)) {
                    continue;
                }
                Purchase purchase = mInventory.getPurchaseDetails(pId);
                if (purchase == null || "inapp".equals(purchase.getItemType())) {
                    waitForAsync = true;
                    getHelper().consumeAsync(purchase,
                            new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase,
                                        IabResult result) {
                                    AbstractBillingExtension.logVerbose(TAG, "Consumption finished for purchase: " + purchase + ", result: " + result);

                                    if (result.isSuccess()) {
                                        Log.i(TAG, "Consumption successful. Purchase: "
                                                + purchase);

                                        TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "CONSUMED", new String[]{
                                                purchase.getOrderId(),
                                        });


                                        // params is the map captured when the action ran. A
                                        // missing key counts as a regular purchase flow.
                                        boolean outstanding = false;
                                        if(params != null && params.get("com.velnedex.android.billing.google.ane.PARAMS_KEY_OUSTANDING_CONSUMPTION") != null) {
                                            outstanding = (Boolean) params.get("com.velnedex.android.billing.google.ane.PARAMS_KEY_OUSTANDING_CONSUMPTION");
                                        }

                                        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_CONSUME_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_CONSUME_ITEM");
                                        if(outstanding) {
                                            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_CONSUMED_OUTSTANDING_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                                        } else {
                                            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_CONSUMED_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
                                        }

                                        // Removes by pId, the SKU from the loop that was captured
                                        // for this listener, not by the purchase passed to the
                                        // callback.
                                        mInventory.removePurchase(pId);

                                    } else {
                                        // handle error
                                        Log.w(TAG, "Unable to consume purchase: " + purchase);
                                        // Failures are split into the item not being owned and all
                                        // other errors.
                                        if(result.isUserNotOwningItem()) {
                                            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_CONSUME_ITEM_NOT_OWNED", "com.velnedex.android.billing.common.ane.LEVEL_CONSUME_ITEM");
                                        } else {
                                            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_CONSUME_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_CONSUME_ITEM");
                                        }
                                    }
                                    notifyActionDone();
                                } // end onConsumeFinish
                            });// end consumeAsync
                } // end if
                else {
                    // Reached only when purchase is non-null and its type is not "inapp".
                    Log.i(TAG, "This item in not consumable : " + purchase.getSku());
                }
            } // end for
            if (!waitForAsync) {
                notifyActionDone();
            }
        } else {
            // No owned items to consume
            notifyActionDone();
        }
    }

    @Override
    protected void executeActionSetup(Map<String, Object> params) {
        // Like every setup and query tracking call, this is sent only until the first store
        // details dispatch sets TRACKED_QUERY_STORE.
        if(!TRACKED_QUERY_STORE) {
            TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "SETUP_CALLED", new String[0]);
        }

        IabHelper helper = null;
        boolean minimalSetup = false;
        String appId = null;
        if(params != null) {
            // The key is removed, so the map passed on to super.executeActionSetup no longer holds
            // it. The key only takes effect if the helper does not exist yet.
            appId = (String) params.remove("com.velnedex.android.billing.google.ane.APP_ID_BASE_64");
        }
        helper = getHelper(appId);

        if(params != null) {
            // A minimal setup only prepares the helper and skips super.executeActionSetup. The
            // flag is also removed from params.
            if(params.get("com.velnedex.android.billing.google.ane.PARAMS_KEY_ACTION_SETUP_MINIMAL") != null) {
                minimalSetup = (Boolean) params.remove("com.velnedex.android.billing.google.ane.PARAMS_KEY_ACTION_SETUP_MINIMAL");
            }
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean minimalSetupForListener = minimalSetup;
        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_IN_PROGESS", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
        if (helper != null) {
            // If the helper is already set up, the action finishes at once without starting setup
            // again.
            if (helper.isSetup()) {
                if(!minimalSetup) {
                    super.executeActionSetup(params);
                }
                notifyActionDone();
            } else {
                AbstractBillingExtension.logDebug(TAG, "Starting setup.");
                try {
                    // Setup finishes asynchronously. On failure the callback reports an error and
                    // marks the action done without running the base setup.
                    helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            AbstractBillingExtension.logDebug(TAG, "Setup finished.");
                            if(!TRACKED_QUERY_STORE) {
                                TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "SETUP_COMPLETE", new String[]{result.toString()});
                            }

                            if (!result.isSuccess()) {
                                // Oh no, there was a problem.
                                Log.e(TAG, "Problem setting up in-app billing: " + result);
                                dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
                                notifyActionDone();
                                return;
                            }
                            if(!minimalSetupForListener) {
                                
                                // The qualified super call is needed to reach the base class
                                // method from inside the anonymous listener.
                                InAppBillingContext.super.executeActionSetup(params);
                            }

                            notifyActionDone();
                        }
                    });
                } catch(IllegalStateException ex) {
                    if(!TRACKED_QUERY_STORE) {
                        TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "SETUP_ERROR", new String[] {ex.toString()});
                    }

                    super.executeActionSetup(params);
                    notifyActionDone();
                }
            }
        } else {
            // Unlike the other setup errors, this branch uses the error level rather than the
            // setup level.
            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SETUP_RESULT_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_ERROR");
            notifyActionDone();
        }
    }

    @Override
    protected void executeActionShutdown() {
        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_IN_PROGRESS", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
        // getHelper creates a helper if none exists, so there is always one to dispose here.
        IabHelper helper = getHelper();
        if(helper != null) {
            helper.dispose();
        }

        mInventory = null;

        // Both the cached inventory and the non-consumable set are cleared.
        mNonConsumableSku = null;

        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_SUCCESS", "com.velnedex.android.billing.common.ane.LEVEL_SETUP");
        notifyActionDone();
    }

    @Override
    protected void executeActionQueryPurchases() {
        // A map with capacity 1 and load factor 1.0, sized for its single entry.
        Map<String, Object> map = new HashMap<>(1,1f);
        // Setting this to false turns the store query into a purchases-only refresh. The key must
        // match the one read in executeActionQueryStore character for character, including its
        // leading space.
        map.put(" com.velnedex.android.billing.google.PARAMS_KEY_QUERY_SKU_DETAILS", false);
        executeActionQueryStore(map);
    }

    @Override
    protected void executeActionQueryStore(Map<String, Object> parameters) {
        if(!TRACKED_QUERY_STORE) {
            TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_CALLED", new String[0]);
        }

        // If the flag is missing, it defaults to true, which means a full SKU-details query.
        // parameters must not be null, because it is read here without a check.
        boolean querySkusDetail = parameters.get(" com.velnedex.android.billing.google.PARAMS_KEY_QUERY_SKU_DETAILS") != null ? (Boolean)parameters.get(" com.velnedex.android.billing.google.PARAMS_KEY_QUERY_SKU_DETAILS") : true;

        if(querySkusDetail) {
            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_IN_PROGESS", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
        }

        IabHelper helper = getHelper();
        // The requested SKU list. It may be null, and it is passed to the helper as given.
        final Set<String> skus = (Set<String>) parameters.get("com.velnedex.android.billing.common.ane.SKU_LIST");
        if (helper != null) {
            AbstractBillingExtension.logDebug(TAG, "Starting querying Google Play.");
            try {
                if(!TRACKED_QUERY_STORE) {
                    TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_SENDING", new String[0]);
                }

                final boolean performDetailsQuery = querySkusDetail;
                helper.queryInventoryAsync(querySkusDetail, skus,
                        new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        if(!TRACKED_QUERY_STORE) {
                            TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_COMPLETE", new String[0]);
                        }

                        AbstractBillingExtension.logVerbose(TAG, "Querying Google Play finished");

                        // A null result is not treated as a failure, so processing continues with
                        // whatever inventory was returned.
                        if (result != null && result.isFailure()) {
                            if(!TRACKED_QUERY_STORE) {
                                TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_ERROR_RESPONSE", new String[]{result.toString()});
                            }

                            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
                            notifyActionDone();
                            return;
                        }

                        Map<String, Purchase> newPurchases = null;
                        if (inventory != null) {
                            newPurchases = inventory.getPurchases();
                        }

                        // A details query replaces the cached inventory outright. A purchases-only
                        // query merges the new purchases into the existing inventory, keeping the
                        // SKU details cached earlier, and adopts the returned inventory only when
                        // nothing was cached.
                        if (performDetailsQuery) {
                            mInventory = inventory;
                        } else {
                            if (mInventory != null) {
                                mInventory.updatePurchases(newPurchases);
                            } else {
                                mInventory = inventory;
                            }
                        }

                        // Every owned purchase is treated as outstanding. Its details are first
                        // looked up by order id. If none are found, the lookup falls back to the
                        // ClientToken in the developer payload JSON. For example, a buy stored
                        // under token T comes back as order O with payload {"ClientToken":"T"}:
                        // the details are moved from key T to key O and then verified.
                        if(newPurchases != null && newPurchases.size() > 0) {
                            Log.v(TAG, "Outstanding purchases found, verifying signatures");

                            TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "OUTSTANDING_PURCHASES_EXIST", new String[]{
                                    String.valueOf(newPurchases.size())
                            });

                            for(Purchase p : newPurchases.values()) {
                                PurchaseItemDetails purchaseDetails = getCompletePurchaseDetails(p.getOrderId());


                                if(purchaseDetails == null) {
                                    TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "OUTSTANDING_PURCHASES_TRYING_CLIENT_TOKEN_MATCH", new String[]{
                                            p.getOrderId()
                                    });

                                    // Fall back to the client token stored in the developer payload
                                    try {

                                        Log.i(TAG, "Unable to find purchase stored against recept, checking client token");

                                        JSONObject developerPayload = new JSONObject(p.getDeveloperPayload());

                                        String clientToken = developerPayload.getString("ClientToken");

                                        Log.i(TAG, "clientToken: " + clientToken);

                                        purchaseDetails = getCompletePurchaseDetails(clientToken);

                                        if(purchaseDetails != null) {
                                            storeCompletePurchaseDetails(p.getOrderId(), purchaseDetails);
                                            removeCompletePurchaseDetails(clientToken);
                                        }

                                    } catch(JSONException ex) {
                                        Log.w(TAG, "Failure to parse client token", ex);

                                        TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "OUTSTANDING_PURCHASES_ERROR_RETRIEVING_CLIENT_TOKEN", new String[]{
                                                p.getOrderId(),
                                                p.getDeveloperPayload(),
                                                ex.getMessage()
                                        });
                                    }

                                }

                                if(purchaseDetails != null) {

                                    TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "OUTSTANDING_PURCHASES_MATCH_FOUND", new String[]{
                                            purchaseDetails.signedItem,
                                            p.getOrderId()
                                    });
                                    // Each match goes back through server verification, flagged as
                                    // outstanding.
                                    verifyPurchaseSignatureAndConsume(p, purchaseDetails, true);
                                } else {
                                    Log.w(TAG, "Consuming item as no stored data has been found for '" + p.getOrderId() + "'");
                                    TrackingEvent.trackSessionEvent("PURCHASE_ANDROID", "OUTSTANDING_PURCHASES_NO_MATCH_FOUND", new String[]{
                                            p.getOrderId()
                                    });
                                    // With no stored details, the purchase is consumed without
                                    // server verification.
                                    updateConsumeInfoAndConsume(p, true);
                                }
                            }

                        }

                        AbstractBillingExtension.logDebug(TAG, "Querying Google Play was successful. Inventory up to date");

                        // Store details are dispatched only after a details query, never after a
                        // purchases-only refresh.
                        if(performDetailsQuery && mInventory != null) {
                            if(!TRACKED_QUERY_STORE) {
                                TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_INSPECTING_SKUS", new String[0]);
                            }


                            List<String> buyable = mInventory.getAllBuyableItems();

                            AbstractBillingExtension.logVerbose(TAG, "Buyable: " + buyable.toString());

                            JSONArray array = new JSONArray();

                            for(String sku : buyable) {
                                SkuDetails detail = mInventory.getSkuDetails(sku);
                                if(detail != null) {

                                    try{
                                        // Both the display price and the price in micros with its currency are supplied
                                        JSONObject o = VelnedexCobraServerInterface.formatItemDetailFromStore(detail.getSku(), detail.getPrice(), detail.getTitle(), detail.getDescription(), detail.getPriceMicros(), detail.getPriceCurrency());
                                        array.put(o);

                                    } catch(Exception ex) {
                                        Log.w(TAG, "Unable to get JSON for " + detail.getJSONStream());
                                        dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
                                        notifyActionDone();
                                        return;
                                    }

                                    AbstractBillingExtension.logVerbose(TAG,String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n PriceMicros: %s\n CurrencyCode: %s\n", detail.getTitle(), detail.getType(), detail.getSku(), detail.getPrice(), detail.getDescription(), String.valueOf(detail.getPriceMicros()), detail.getPriceCurrency()));

                                } else {

                                    // A buyable SKU without details is logged and left out of the
                                    // array.
                                    Log.w(TAG, "Unable to find sku detail for item : " + sku);

                                }
                            }

                            // The only place the flag is set, after the first successful store
                            // details dispatch.
                            if(!TRACKED_QUERY_STORE) {
                                TrackingEvent.trackSessionEvent("OFFERS_SETUP_ANDROID", "QUERY_DISPATCHING_RESPONSE", new String[0]);
                                TRACKED_QUERY_STORE = true;
                            }

                            AbstractBillingExtension.logDebug(TAG, "Formatted store info :" + array.toString());

                            // The JSON array text itself is sent as the event code, at the
                            // store-success level.
                            dispatchStatusEvent(array.toString(), "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE_SUCCESS");
                        }

                        notifyActionDone();
                    }
                });
            } catch(IllegalStateException ex) {
                Log.w(TAG, "Attempt to retrieve item list from Google Play but the context is not initialized yet");
                dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
                notifyActionDone();
            }
        } else {
            // As in setup, this branch handles a null helper.
            dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR", "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
            notifyActionDone();
        }
    }


    @Override
    public String getTAG() {
        return TAG;
    }

    
}
