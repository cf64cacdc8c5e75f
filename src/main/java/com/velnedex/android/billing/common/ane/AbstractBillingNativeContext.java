/*
 * Exposes billing operations to an AIR native extension and runs them one at a time through a FIFO
 * queue of BillingAction entries. Each perform method enqueues an action, inserting a minimal
 * setup ahead of it when the action type requires one, and then calls checkAndExecuteIfNeeded.
 * executeNextAction dispatches the head entry to an execute method, and notifyActionDone starts
 * the next one. The base class handles the content-server query itself: it parses signed offers
 * into the sku-to-BuyableItem map. Store queries, purchases, consumption and shutdown are left to
 * subclasses. It also keeps completed purchase details in private shared preferences and closes
 * the interface activity through local broadcasts once the queue runs dry.
 */
package com.velnedex.android.billing.common.ane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adobe.fre.FREFunction;
import com.velnedex.android.billing.common.facade.BillingAction;
import com.velnedex.android.billing.common.facade.BillingInterfaceAction;
import com.velnedex.android.billing.common.facade.INativeBillingContext;
import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.fwk.IServerAsyncListener;
import com.velnedex.android.billing.common.model.BuyableItem;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;
import com.velnedex.android.billing.util.Base64DecoderException;
import com.velnedex.android.billing.util.SerializableUtil;
import com.velnedex.android.common.tools.NotImplementedFunctionException;
import com.velnedex.android.common.tools.ane.StoreInstallerFunction;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.common.tools.fwk.IStatusEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBillingNativeContext extends AbstractContext implements INativeBillingContext
{
    private static final String TAG = AbstractBillingNativeContext.class.getSimpleName();

    protected Set<String> mNonConsumableSku = null;

    public static final String BILLING_FUNCTION_NAME_BUY = "bi.buy.item";
    public static final String BILLING_FUNCTION_NAME_QUERY_CONTENT_SERVER = "bi.query.provider";
    public static final String BILLING_FUNCTION_NAME_QUERY_STORE = "bi.query.store";
    public static final String BILLING_FUNCTION_NAME_SETUP = "bi.setup";
    public static final String BILLING_FUNCTION_NAME_SHUTDOWN = "bi.shutdown";

    /**
     * Function names that getFunctions requires to be present after the defaults are added. Only
     * the shutdown name has no default here, so a subclass must supply it.
     */
    private static final String[] REQUIRED_FUNCTION = { BILLING_FUNCTION_NAME_SETUP,BILLING_FUNCTION_NAME_SHUTDOWN,BILLING_FUNCTION_NAME_QUERY_CONTENT_SERVER,BILLING_FUNCTION_NAME_QUERY_STORE,BILLING_FUNCTION_NAME_BUY};

    // kind of shared prefs
    public static final String SHARED_PREFS = "com.velnedex.android.billing.common.ane.BILLING_SHARED_PREFS";
    /**
     * Assigned only in performSetup, so the store, get and remove purchase methods below need
     * performSetup to have run first.
     */
    private SharedPreferences mStoredPurchasesPref;

    public static final int MAX_ATTEMPT_GOOGLE_PLAY_CONSUME_ITEM = 3;
    public static final int MAX_ATTEMPT_GOOGLE_PLAY_ITEM_LIST = 3;

    protected static final String PARAMS_KEY_ACTION_SETUP_MINIMAL = "com.velnedex.android.billing.google.ane.PARAMS_KEY_ACTION_SETUP_MINIMAL";
    public static final String INTENT_KEY_PURCHASE_DETAILS = "INTENT_KEY_PURCHASE_DETAILS";
    public static final String INTENT_KEY_CLIENT_TOKEN = "INTENT_KEY_CLIENT_TOKEN";
    public static final String PAYLOAD_KEY_CLIENT_TOKEN = "ClientToken";
    public static final String INTENT_ACTION_BUY_ITEM = "INTENT_ACTION_BUY_ITEM";

    protected static final String PARAMS_KEY_QUERY_SKU_DETAILS = " com.velnedex.android.billing.google.PARAMS_KEY_QUERY_SKU_DETAILS";

    protected static final String SKU_LIST = "com.velnedex.android.billing.common.ane.SKU_LIST";
    protected static final String SKU_LIST_FOR_CONSUMPTION = "com.velnedex.android.billing.common.ane.SKU_LIST_FOR_CONSUMPTION";

    protected static final String PARAMS_KEY_OUSTANDING_CONSUMPTION = "com.velnedex.android.billing.google.ane.PARAMS_KEY_OUSTANDING_CONSUMPTION";
    protected static final String APP_ID_BASE_64_METADATA_NAME = "com.velnedex.android.billing.google.ane.APP_ID_BASE_64";

    private LocalBroadcastManager broadcastManager;
    public static final String INTENT_ACTION_AUTO_CLOSE = "com.velnedex.android.billing.common.ane.INTENT_ACTION_AUTO_CLOSE";

    private String mUserId = null;
    private boolean pendingAutoclose = false;
    protected boolean activityIsStarted = false;

    private final boolean unitTestingFlag;
    private boolean isBuyActionForDebug;
    /**
     * Counted down in notifyActionDone when set; this constructor leaves it null.
     */
    private final CountDownLatch cdl;
    /**
     * Pending actions in FIFO order; executeNextAction always takes index 0.
     */
    private Vector<BillingAction> actionsToDo;
    /**
     * Queue size at which checkAndExecuteIfNeeded starts the next action.
     */
    private int actionCountToCheckForAutoExecute;


    /**
     * Maps sku to its signed payload. It is filled by performSetup and by content-server responses
     * and read through getPayload.
     */
    private final Map<String,BuyableItem> itemInfo;

    /* ------------------------- Payload access methods -----------------------------------------*/
    public void addItemInfo(String sku,String payload)
    {
        // A repeated sku replaces the earlier entry, so the most recently received signed payload
        // wins.
        itemInfo.put(sku,new BuyableItem(sku,payload));
    }
    public BuyableItem getPayload(String sku)
    {
        return itemInfo.get(sku);
    }
    public Collection<BuyableItem> getAllItemsInfo()
    {
        return itemInfo.values();
    }
    /* --------------------------------End of Access Methods------------------------------------------------------------------*/


    public AbstractBillingNativeContext(String extIdentifier)
    {
        // No action runs here; the queue stays empty until a perform method enqueues something.
        super(extIdentifier);
        unitTestingFlag = false;
        isBuyActionForDebug = false;
        cdl = null;
        this.actionsToDo = new Vector<>(3);
        this.itemInfo = new HashMap<>();
        actionCountToCheckForAutoExecute = 0;
    }

    /**
     * Executes operation to get items from content server
     *
     * @param params
     *            : contentServerUrl and the request parameters
     */
    protected void executeActionQueryContentServer(Map<String, Object> params) {
        executeActionQueryContentServerInternal(params, null);
    }

    protected void executeActionQueryContentServer(Map<String,Object> params,final IServerAsyncListener listener)
    {
        executeActionQueryContentServerInternal(params, listener);
    }

    /**
     * With a listener, the result goes to it as a two-element array {msg, level}, and only the
     * success level is also sent as a status event. Without a listener, every result is sent as a
     * status event.
     */
    private void handleQueryContentResult(String msg,String level,IServerAsyncListener listener)
    {
        if(listener != null)
        {
            if(level == "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS")
            {
                dispatchStatusEvent(msg, level);
            }
            listener.onAyncOperationDone(new String[]{msg,level});
        }else
        {
            dispatchStatusEvent(msg, level);
        }
    }

    private void executeActionQueryContentServerInternal(Map<String, Object> params,final IServerAsyncListener listener)
    {
        // Reports in-progress before any validation, so callers always see this first, even when
        // the request then fails for lack of a URL.
        handleQueryContentResult("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_PROVIDER_IN_PROGESS",
                "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER", listener);

        // These removals change the caller's map. Only the keys left over are serialized into the
        // request body.
        params.remove(APP_ID_BASE_64_METADATA_NAME);

        String url = (String) params.remove("contentServerUrl");

        final JSONObject p = new JSONObject(params);

        if (url == null) {
            Log.e(TAG, "No content serverl url provided to request item from content server");
            handleQueryContentResult("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR",
                    "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER", listener);
        } else {
            // The response arrives later through the anonymous listener below, so this method
            // returns before the query finishes.
            VelnedexCobraServerInterface.queryInventoryAsync(url, p, getActivity(), new IServerAsyncListener()
            {
                @Override
                public void onAyncOperationDone(Object result)
                {
                    // A null result and an Exception result are both reported as a provider error;
                    // only an exception is logged.
                    if (result == null || result instanceof Exception)
                    {
                        if (result instanceof Exception)
                        {
                            Log.e(TAG, "Unable to query content server", (Exception) result);
                        }
                        handleQueryContentResult("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR",
                                "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER", listener);
                    } else {
                        // A response that lacks Data.OffersByType is reported as an error even
                        // though the request itself succeeded.
                        if (parseContentServerResult(result.toString()))
                        {
                            handleQueryContentResult(result.toString(),
                                    "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS", listener);
                        } else
                        {
                            handleQueryContentResult("com.velnedex.android.billing.common.ane.CODE_PROVIDER_ERROR",
                                    "com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER", listener);
                        }
                    }
                    // With a caller listener the queue is not advanced here, so that caller must
                    // move it on. Queued actions go through the one-argument overload and
                    // therefore always advance here.
                    if(listener == null)
                    {
                        notifyActionDone();
                    }
                }
            });
        }
    }

    protected void executeActionSetup(Map<String, Object> params) {
    }


    private boolean parseContentServerResult(String result)
    {
        /*
{"Data":{"OffersByType":
	{"Tickets":
	{"Items":[
				{"Sku":"Tickets.S20",
				"SignedItem":"shsghdjhsajdhjashdjhasd"
				},
				{"Sku":"Tickets.S30",
				"SignedItem":"shsghdjhsajdhdjhfdfd"
				}
]}
	,"Coins":{"Items":[
	{"Sku":"Coins.S1",
	"SignedItem":"shsghdjhsajdhjashdjhasd"
	},
	{"Sku":"Coins.S2",
	"SignedItem":"shsghdjhsadhjashdjhasd"
	}
 ]}
}}}


		 */

        JSONObject offersByType;
        JSONArray items;
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject data = obj.getJSONObject("Data");
            // Both Data and OffersByType are mandatory. If either is missing the whole response is
            // rejected and nothing is stored.
            offersByType = data.getJSONObject("OffersByType");
        } catch (JSONException ex) {
            Log.e(TAG,"Unable to find data or Offers "+result,ex);
            return false;
        }
        try {
            // Tickets and Coins are read independently. A missing category, or a bad entry, stops
            // only that loop, and entries already added before the failure stay in itemInfo.
            items = offersByType.getJSONObject(ProductType.TICKETS).getJSONArray("Items");
            for(int i = 0;i<items.length();i++)
            {
                JSONObject item = items.getJSONObject(i);
                String sku = item.getString("Sku");
                String payload = item.getString("SignedItem");
                addItemInfo(sku, payload);
            }
        } catch (JSONException ignored) {
            Log.w(TAG,"Unable to store signedItems: "+result,ignored);
        }
        try {
            items = offersByType.getJSONObject(ProductType.COINS).getJSONArray("Items");
            for(int i = 0;i<items.length();i++)
            {
                JSONObject item = items.getJSONObject(i);
                String sku = item.getString("Sku");
                String signedItem = item.getString("SignedItem");
                addItemInfo(sku, signedItem);
            }
        } catch (JSONException ignored) {
            Log.w(TAG,"Unable to store signedItems for Coins : "+result,ignored);
        }
        // Returns true even when neither category yielded any item, as long as OffersByType was
        // found.
        return true;
    }



    @Override
    public Map<String, FREFunction> getFunctions() {
        AbstractBillingExtension.logVerbose(TAG, "getFunctions");
        // Subclass functions come first. The defaults below are put afterwards, so they replace
        // any subclass entry with the same name.
        Map<String, FREFunction> fns = getFunctionsExposed();
        if (fns == null) {
            fns = new HashMap<String, FREFunction>(2, 1f);
        }
        // add the default functions
        fns.put(BILLING_FUNCTION_NAME_QUERY_CONTENT_SERVER, new QueryItemFromProviderFunction());
        fns.put(BILLING_FUNCTION_NAME_SETUP, new SetupFunction());
        fns.put(BILLING_FUNCTION_NAME_BUY, new PurchaseItemFunction());
        fns.put(BILLING_FUNCTION_NAME_QUERY_STORE,new QueryItemFromStoreFunction());
        fns.put("setDebug",new EnableDebugFunction());
        fns.put("id.platform.installer",new StoreInstallerFunction());

        // check for all mandatory function
        for (int i = 0; i < REQUIRED_FUNCTION.length; i++) {
            // Throws instead of returning a partial map, so a subclass that omits a required
            // function fails when the extension asks for its functions.
            if (!fns.containsKey(REQUIRED_FUNCTION[i])) {
                NotImplementedFunctionException ex = new NotImplementedFunctionException("The function: "
                        + REQUIRED_FUNCTION[i] + " must be defined");
                Log.e(TAG, "Missing functions definition", ex);
                throw ex;
            }
        }
        return fns;
    }

    /**
     * Add signedItem for futures requests
     *
     * @see BuyableItem
     *
     * start setup of billing connection<br>
     * when over, it make next action
     *
     * @param url
     * @param signedItemsForFutureUses
     */
    @Override
    public void performSetup(String url, Map<String, Object> signedItemsForFutureUses)
    {
        // Every value must be a BuyableItem or the cast throws. Each item is stored under its own
        // sku, so the map keys are ignored.
        for (Object obj : signedItemsForFutureUses.values())
        {
            BuyableItem b = (BuyableItem) obj;
            itemInfo.put(b.sku, b);
        }
        // The map is emptied before enqueueSetup, so the queued setup carries only the URL under
        // the metadata key.
        signedItemsForFutureUses.clear();
        if(mStoredPurchasesPref == null)
        {
            // The preferences are fetched once, from the current activity; later setups reuse the
            // same handle.
            mStoredPurchasesPref = getActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        }
        enqueueSetup(url, signedItemsForFutureUses);
        checkAndExecuteIfNeeded();
    }

    protected void enqueueSetup(String url, Map<String,Object> signedItemsForFutureUses)
    {
        Map<String, Object> b = new HashMap<>();
        b.put(APP_ID_BASE_64_METADATA_NAME, url);
        b.putAll(signedItemsForFutureUses);
        enqueueAction(b,BillingInterfaceAction.SETUP);
    }

    /**
     * Start shutdown of billing connexion<br>
     * if needed
     */
    @Override
    public void performShutdown() {
        enqueueShutdown();
        checkAndExecuteIfNeeded();
    }
    protected void enqueueShutdown()
    {
        enqueueAction(null,BillingInterfaceAction.SHUTDOWN);
    }

    @Override
    public void performQueryContentServer(Map<String, Object> params) {
        enqueueQueryContentServer(params);
        checkAndExecuteIfNeeded();
    }
    protected void enqueueQueryContentServer(Map<String, Object> params)
    {
        enqueueAction(params,BillingInterfaceAction.QUERY_CONTENT_SERVER);
    }

    @Override
    public void performQueryFromStore(Set<String> skus) {
        enqueueQueryFromStore(skus);
        checkAndExecuteIfNeeded();
    }
    protected void enqueueQueryFromStore(Set<String> skus)
    {
        Map<String, Object> p = new HashMap<>();
        p.put(SKU_LIST, skus);
        // Marks this store query as a request for sku details. The sku set itself is stored
        // unchanged and not copied.
        p.put(PARAMS_KEY_QUERY_SKU_DETAILS, true);
        enqueueAction(p, BillingInterfaceAction.QUERY_STORE);
    }

    @Override
    public void performQueryPruchasesFromStore() {
        enqueueQueryPurchasesFromStore();
        checkAndExecuteIfNeeded();
    }

    protected void enqueueQueryPurchasesFromStore()
    {
        enqueueAction(null, BillingInterfaceAction.QUERY_STORE_PURCHASES);
    }

    @Override
    public void performConsumeItem(Map<String, Object> params) {
        enqueueConsumeItem(params);
        checkAndExecuteIfNeeded();
    }
    protected abstract void enqueueConsumeItem(Map<String, Object> params);

    @Override
    public void performBuyItem(PurchaseItemDetails purchaseDetails,boolean isDebug)
    {
        enqueueBuyItem(purchaseDetails,isDebug);
        checkAndExecuteIfNeeded();
    }

    /**
     * Stores the isDebug flag, read back by isBuyItemForDebug.
     * @param purchaseDetails
     * @param isDebug
     */
    protected void enqueueBuyItem(PurchaseItemDetails purchaseDetails,boolean isDebug)
    {
        // A single field that each enqueued buy overwrites. With several buys queued,
        // isBuyItemForDebug reports the flag of the latest one.
        isBuyActionForDebug = isDebug;
        Map<String,Object> p = new HashMap<>();
        p.put(INTENT_KEY_PURCHASE_DETAILS,purchaseDetails);
        enqueueAction(p,BillingInterfaceAction.BUY_ITEM);
    }

    public boolean isBuyItemForDebug()
    {
        return isBuyActionForDebug;
    }

    public boolean enableDebug(boolean val)
    {
        // Returns its argument unchanged, so the result shows what was requested, not whether it
        // took effect.
        AbstractBillingExtension.enableDebug(val);
        return val;
    }

    /**
     * Close Android Interface Activity
     */
    protected void closeAndroidInterfaceActivity()
    {
        // Setting the pending flag before sending the broadcast means a second call stays a no-op
        // until autoCloseBroadcastProcessed or registerAutoCloseReceiver clears it.
        if(activityIsStarted && !pendingAutoclose)
        {
            Log.v(TAG,"Closing AndroidIABInterface...");
            Intent i = new Intent();
            i.setAction(INTENT_ACTION_AUTO_CLOSE);
            pendingAutoclose = true;
            getBroadcastManager().sendBroadcast(i);
        }else{
            Log.v(TAG,"No Need to close AneActivity :: { [opened = "+activityIsStarted+"],[pending auto close = "+pendingAutoclose+"] }");
        }
    }

    public void registerAutoCloseReceiver(BroadcastReceiver r)
    {
        IntentFilter i = new IntentFilter();
        i.addAction(INTENT_ACTION_AUTO_CLOSE);
        getBroadcastManager().registerReceiver(r, i);
        // A close requested before any receiver was registered may have gone unheard, so it is
        // sent again once a receiver exists.
        if(pendingAutoclose)
        {
            pendingAutoclose = false;
            closeAndroidInterfaceActivity();
        }
    }
    public void autoCloseBroadcastProcessed()
    {
        // The activity counts as closed only when a close was pending; the flag is cleared in
        // every case.
        if(pendingAutoclose)
        {
            activityIsStarted = false;
        }
        pendingAutoclose = false;

    }
    public void unregisterReceiver(BroadcastReceiver r)
    {
        getBroadcastManager().unregisterReceiver(r);
    }
    protected LocalBroadcastManager getBroadcastManager()
    {
        if(broadcastManager == null)
        {
            // Created lazily from the current activity and reused afterwards, so the same manager
            // is used to send, register and unregister.
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }
        return broadcastManager;
    }

    protected String mReceiptVerificationUrl = null;
    protected String mPTUReceiptVerificationUrl = null;

    public void setReceipVerificationUrls(String url,String ptuUrl)
    {
        mReceiptVerificationUrl = url;
        mPTUReceiptVerificationUrl = ptuUrl;
    }

    public String getContentServerUrl(String productType)
    {
        // PTU_SLOT selects the PTU verification URL and any other type selects the general one.
        // productType must not be null.
        if(productType.equals(ProductType.PTU_SLOT))
            return mPTUReceiptVerificationUrl;
        return mReceiptVerificationUrl;
    }

    public void setDivisionProfileId(String dpi)
    {
        mUserId = dpi;
    }

    public String getDivisionProfileId()
    {
        return mUserId;
    }

    protected abstract void executeActionQueryStore(Map<String, Object> p);

    protected abstract void executeActionConsume(Map<String, Object> p);

    @Override
    public void notifyActionDone()
    {
        Log.v(TAG, "Context notified : action is over");
        // Order matters: status event, then latch, then close request, then the next action. If
        // the queue is empty, the second close attempt from executeNextAction is a no-op because a
        // close is already pending.
        dispatchStatusEvent("com.velnedex.android.ane.CODE_INTERNAL_ACTION_DONE", "com.velnedex.android.ane.LEVEL_INTERNAL");
        if(cdl != null)
        {
            cdl.countDown();
        }
        closeAndroidInterfaceActivity();
        executeNextAction();
    }

    protected void checkAndExecuteIfNeeded()
    {
        // Starts an action only when the queue size equals the number of entries the last enqueue
        // added. Example: on an empty queue, a buy that requires setup leaves 2 entries and a
        // count of 2, so the setup starts at once. With one entry already waiting, the size is 3
        // against 2, so the new entries wait for notifyActionDone. The check looks only at the
        // queue, not at whether an action is still running.
        if((actionsToDo.size()) == actionCountToCheckForAutoExecute)
        {
            executeNextAction();
        }
    }

    protected void executeNextAction()
    {
        BillingAction a = null;
        if(actionsToDo.size() != 0)
        {
            // Removed before it is dispatched, so an execute method that finishes synchronously
            // and calls notifyActionDone sees the following entry.
            a = actionsToDo.remove(0);
        }
        if(a != null)
        {
            Log.v(TAG, "Performing : "+a.actionToDo.value);
            switch (a.actionToDo) {
                case CONSUME_ITEM:
                    executeActionConsume(a.parameters);
                    break;
                case QUERY_CONTENT_SERVER:
                    executeActionQueryContentServer(a.parameters);
                    break;
                case QUERY_STORE:
                    executeActionQueryStore(a.parameters);
                    break;
                case SETUP:
                    executeActionSetup(a.parameters);
                    break;
                case SHUTDOWN:
                    executeActionShutdown();
                    break;
                case BUY_ITEM:
                    executeActionBuyItem(a.parameters);
                    break;
                case QUERY_STORE_PURCHASES:
                    executeActionQueryPurchases();
                    break;
                default:
                    break;
            }
        }else
        {
            // An empty queue means no work is left, so the interface activity is asked to close.
            Log.v(TAG,"Performing : auto close... ");
            closeAndroidInterfaceActivity();
        }
    }

    protected abstract void executeActionQueryPurchases();

    /**
     * Add execution request in a queue.<br>
     * Which is processed at each callback for one time implementation.
     *
     * @param params
     * @param a
     */
    protected void enqueueAction(Map<String,Object>params,BillingInterfaceAction a)
    {
        Log.v(TAG, "Enqueuing : " + a.toString());
        // Restarted on each call, including the nested setup enqueue, so afterwards it holds what
        // this top-level call added: 1, or 2 when a setup was put in front.
        actionCountToCheckForAutoExecute = 0;
        if(a.setupRequired)
        {
            // The setup is queued before the action itself so that it runs first.
            addSetupIfNedded(params);
        }
        BillingAction o = new BillingAction(a,params);
        actionsToDo.add(o);
        actionCountToCheckForAutoExecute++;

    }

    protected abstract void executeActionBuyItem(Map<String,Object> params);

    /**
     * Enqueues a minimal Setup action ahead of the action being enqueued
     *
     * @param params
     */
    private void addSetupIfNedded(Map<String, Object> params)
    {
        // Marks the caller's own map, when there is one, as well as the setup built from it. A
        // null params map gets a fresh map for the setup only, and the action itself keeps null.
        Map<String, Object> p = params;
        if(p == null)
        {
            p = new HashMap<>();
        }
        p.put(PARAMS_KEY_ACTION_SETUP_MINIMAL,true);
        // A null URL means this setup is put under the metadata key with a null value.
        enqueueSetup(null,p);
    }

    protected abstract void executeActionShutdown();

    //hashPurchase = receiptId
    public void storeCompletePurchaseDetails(String hashPurchase, PurchaseItemDetails purchasedDetails)
    {
        try {
            // The details are serialized to a string keyed by the receipt hash. On an IOException
            // nothing is written and only a warning is logged.
            String hashedDetails = SerializableUtil.toString(purchasedDetails);
            SharedPreferences.Editor edit = mStoredPurchasesPref.edit();
            edit.putString(hashPurchase, hashedDetails);
            // apply writes to disk asynchronously, but the in-memory preferences are updated
            // before it returns.
            edit.apply();
        }
        catch(IOException ex)
        {
            Log.w(TAG, "Unable to save purchased item in prefs. Error: "+ ex.getMessage());
        }
    }
    public PurchaseItemDetails getCompletePurchaseDetails(String hash)
    {
        // Returns null both for an unknown hash and for stored data that cannot be decoded back
        // into PurchaseItemDetails.
        String hashedDetails = mStoredPurchasesPref.getString(hash, null);
        if(hashedDetails != null)
        {
            try {
                return (PurchaseItemDetails) SerializableUtil.fromString(hashedDetails);
            }
            catch(IOException | ClassNotFoundException | Base64DecoderException ex)
            {
                Log.w(TAG, "Unable to retrieve purchased item in prefs. Error: "+ ex.getMessage());
            }
        }
        return null;
    }
    public void removeCompletePurchaseDetails(String hash)
    {
            SharedPreferences.Editor edit = mStoredPurchasesPref.edit();
            edit.remove(hash);
            edit.apply();
    }
    public void removeAllCompletePurchaseDetails()
    {
            SharedPreferences.Editor edit = mStoredPurchasesPref.edit();
            // Clears every entry in this preferences file, not only purchase details written by
            // this instance.
            edit.clear();
            edit.apply();
    }


    @Override
    public void dispose()
    {
        // The action queue is dropped here, so no perform or enqueue call may follow dispose.
        actionsToDo = null;
        listeners = null;
        mNonConsumableSku = null;

    }


    /**
     * Exposed interface to define specific function from implementers
     *
     * @return
     */
    protected abstract Map<String, FREFunction> getFunctionsExposed();

    private List<IStatusEventListener> listeners = new ArrayList<>(2);


}
