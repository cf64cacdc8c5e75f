/*
 * Carries out Amazon in-app purchases for the AIR billing extension by implementing the actions of
 * the shared billing context's queue. Each execute* method either calls PurchasingService, whose
 * answers arrive through the registered InAppV2PurchasingListener, or dispatches an error status
 * and frees the queue with notifyActionDone. mPurchaseModel holds fetched product data, pending
 * purchase requests and the Amazon user id, and the listener shares it. A purchase goes from
 * executeActionBuyItem to PurchasingService.purchase. Once a receipt arrives,
 * verifyPurchaseSignatureAndConsume sends it for server verification, and a queued consume action
 * then reports fulfillment to the store.
 */
package com.velnedex.android.billing.amazon.ane;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREFunction;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.velnedex.android.billing.amazon.fwk.IServerAsyncCheckPurchase;
import com.velnedex.android.billing.amazon.fwk.IapCobraServerInterface;
import com.velnedex.android.billing.amazon.fwk.InAppV2Model;
import com.velnedex.android.billing.amazon.fwk.InAppV2PurchasingListener;
import com.velnedex.android.billing.amazon.util.IapPurchase;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingNativeContext;
import com.velnedex.android.billing.common.facade.BillingInterfaceAction;
import com.velnedex.android.billing.common.fwk.VelnedexCobraServerInterface;
import com.velnedex.android.billing.common.model.PurchaseItemDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseContext extends AbstractBillingNativeContext {

	private final static String TAG = InAppPurchaseContext.class.getSimpleName();

	// --------------------------------
	// CONSTANTS
	// --------------------------------
	protected static final String PARAMS_KEY_RECEIPT_TO_CONSUME = "com.velnedex.android.billing.google.ane.PARAMS_KEY_RECEIPT_TO_CONSUME";

	// --------------------------------
	// MEMBERS VARIABLES
	// --------------------------------
	private InAppV2PurchasingListener mPurchaseListener = null;
	/**
	 * Created in the constructor and handed to the listener in executeActionSetup, so both read
	 * and write the same product, request and user data.
	 */
	private InAppV2Model mPurchaseModel = null;

	// --------------------------------
	// CONSTRUCTORS
	// --------------------------------

	public InAppPurchaseContext(String extensionIdentifier) {
		super(extensionIdentifier);

		mPurchaseModel = new InAppV2Model();
	}

	@Override
	public void dispose() {
		super.dispose();

		AbstractBillingExtension.logVerbose(TAG, "dispose");
	}

	// --------------------------------
	// INTERFACE
	// --------------------------------

	@Override
	public Map<String, FREFunction> getFunctionsExposed() {

		AbstractBillingExtension.logVerbose(TAG, "getFunctions");
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();

		map.put("bi.shutdown", new InAppPurchaseShutdownFunction());

		return map;

	}

	/**
	 * Queues a product-data query for the given SKUs, then a purchases query.
	 * checkAndExecuteIfNeeded is called after each enqueue so the queue starts as soon as it holds
	 * work.
	 */
	@Override
	public void performQueryFromStore(Set<String> skus) {
		enqueueQueryFromStore(skus);
		checkAndExecuteIfNeeded();

		enqueueQueryPurchasesFromStore();
		checkAndExecuteIfNeeded();
	}

	@Override
	protected void executeActionShutdown() {

		dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_IN_PROGRESS",
				"com.velnedex.android.billing.common.ane.LEVEL_SETUP");

		// The model is flushed between the in-progress and success events. mPurchaseListener is
		// not reset here, so a later setup will not register a second listener.
		if (mPurchaseModel != null) {
			mPurchaseModel.flush();
		}

		dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_SHUTDOWN_SUCCESS",
				"com.velnedex.android.billing.common.ane.LEVEL_SETUP");
	}

	@Override
	protected void executeActionQueryStore(Map<String, Object> parameters) {

		dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_IN_PROGESS",
				"com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");

		Set<String> skuForDetails = null;

		if (null != parameters) {
			// Only the cast to Set is checked at run time; the String element type is not, so a
			// set holding other types fails later when it is used.
			skuForDetails = (Set<String>) parameters.get("com.velnedex.android.billing.common.ane.SKU_LIST");
		}

		// A missing or empty set ends the action at once with an argument error and frees the
		// queue. The other path does not call notifyActionDone, so completing that action is left
		// to whoever handles the product-data response.
		if (null != skuForDetails && skuForDetails.size() > 0) {
			PurchasingService.getProductData(skuForDetails);
		} else {
			dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_QUERY_ITEM_STORE_ERROR_WRONG_ARG_COUNT",
					"com.velnedex.android.billing.common.ane.LEVEL_QUERY_ITEM_STORE");
			this.notifyActionDone();
		}
	}

	@Override
	protected void executeActionBuyItem(Map<String, Object> params) {
		dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_IN_PROGRESS",
				"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

		// - Retrieve purchase details from enqueued entry
		final PurchaseItemDetails purchaseDetails = (PurchaseItemDetails) params
				.get("INTENT_KEY_PURCHASE_DETAILS");
		// - Get product id from purchase details
		final String sku = purchaseDetails.productId;
		// - Get product from existing store items
		final Product product = mPurchaseModel.getProductData().get(sku);

		// Only SKUs whose product data is already in the model can be bought. For example, a buy
		// issued before the product query has answered ends here with INVALID_SKU.
		if (product == null) {
			// Bad id
			dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_INVALID_SKU",
					"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
		} else {
			// The client token keys the stored purchase details; an entry already stored under the
			// same token is kept rather than overwritten.
			final String clientToken = PurchaseItemDetails
					.getClientTokenForPurchase(purchaseDetails);
			// - Check if purchase detais is already into map
			final PurchaseItemDetails checkPurchaseDetails = this
					.getCompletePurchaseDetails(clientToken);

			if (null == checkPurchaseDetails) {
				// - If not then store it into map
				this.storeCompletePurchaseDetails(clientToken, purchaseDetails);
			}

			final IapPurchase purchase = new IapPurchase(product, purchaseDetails);
			final RequestId reqId = PurchasingService.purchase(sku);
			// Stores the purchase under the request id the store returned, so the purchase
			// response, which carries that id, can be matched back to its product and details.
			mPurchaseModel.putPurchaseRequest(purchase, reqId);
		}
	}

	/**
	 * Refuses ENTITLED and SUBSCRIPTION receipts, and receipts with no purchase, by reporting them
	 * to the store as UNAVAILABLE and dispatching INVALID_SKU. Any other receipt goes to the
	 * content server, and the async callback chooses between success with consumption and an error
	 * report. addBuyItem and outstanding are passed through to the consume step, and outstanding
	 * also picks OUTSTANDING_SUCCESS over the normal success event.
	 */
	public void verifyPurchaseSignatureAndConsume(final Receipt receipt, final IapPurchase purchase,
			final String amazonUserId, final boolean addBuyItem, final boolean outstanding) {

		switch (receipt.getProductType()) {
		case ENTITLED:
		case SUBSCRIPTION:

			Log.e(TAG, "Only CONSUMABLE purchase types are supported: " + receipt.getReceiptId());
			removeCompletePurchaseDetails(receipt.getReceiptId());
			PurchasingService.notifyFulfillment(receipt.getReceiptId(),
					FulfillmentResult.UNAVAILABLE);
			dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_INVALID_SKU",
					"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

			break;
		default:

			// With no IapPurchase to verify against, the receipt is refused the same way as a
			// non-consumable type, and break leaves the switch before verification starts.
			if (null == purchase) {
				Log.e(TAG, "Purchased SKU is no longer available to the player: " + receipt.getSku());
				removeCompletePurchaseDetails(receipt.getReceiptId());
				PurchasingService.notifyFulfillment(receipt.getReceiptId(),
						FulfillmentResult.UNAVAILABLE);
				dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_INVALID_SKU",
						"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

				break;
			}

			dispatchStatusEvent(
					"com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING",
					"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

			// The server URL is chosen by the purchase's product type, and the sandbox flag is
			// passed along. The answer arrives later in exactly one of the two callbacks below.
			IapCobraServerInterface.verifyPurchaseSignature(getActivity(),
					this.getContentServerUrl(purchase.getPurchaseDetails().productType), receipt,
					purchase, amazonUserId, purchase.getPurchaseDetails(),

					PurchasingService.IS_SANDBOX_MODE, new IServerAsyncCheckPurchase() {
						@Override
						public void onSuccess(Receipt receipt, IapPurchase purchase,
								Object extraInfo) {

							Log.i(TAG, "Purchase successful, item owned and consumed : " + receipt);

							if (true == outstanding) {
								// - Dispatch outstanding success
								dispatchStatusEvent(
										"com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_OUTSTANDING_SUCCESS",
										"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
							} else {
								dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_SUCCESS",
										"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");
							}

							// String extra info is dispatched on its own level. If it parses as a
							// JSON object it gains an OrderId field holding the receipt id, so
							// {"a":1} becomes {"a":1,"OrderId":<receipt id>}; otherwise the raw
							// text goes out unchanged.
							if (null != extraInfo && extraInfo instanceof String) {

								String reply = null;
								try {

									final JSONObject res = new JSONObject((String) extraInfo);
									res.put("OrderId", receipt.getReceiptId());
									reply = res.toString();

								} catch (JSONException e1) {
									Log.w(TAG,
											"Unable to decode the resulting Json from the verification endpoint: "
													+ extraInfo);
									reply = (String) extraInfo;
								}
								dispatchStatusEvent(reply,
										"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_EXTRA_INFO");
							}

							Log.i(TAG, "[>] Purchase successful, item owned, now consuming: " + receipt);

							// Details are dropped before consumption is queued.
							// updateConsumeInfoAndConsume also calls executeNextAction, so this
							// path does not call notifyActionDone itself.
							removeCompletePurchaseDetails(receipt.getReceiptId());
							updateConsumeInfoAndConsume(receipt, addBuyItem, outstanding);

						}

						@Override
						public void onError(Receipt receipt, IapPurchase purchase, Object extraInfo) {

							Log.e(TAG, "Error purchasing. Authenticity verification failed :" + receipt);

							if (null != extraInfo && extraInfo instanceof String) {

								try {
									final JSONObject res = new JSONObject((String) extraInfo);
									// The server can ask for the item to be consumed even though
									// verification failed. It is then consumed as outstanding
									// whatever the caller's flag was.
									if (VelnedexCobraServerInterface.shouldConsumeAfterPaymentVerificationError(res)) {

										Log.w(TAG, "Server responded with '" + extraInfo
												+ "'. Removing GooglePlay ConsumableItem");

										removeCompletePurchaseDetails(receipt.getReceiptId());
										updateConsumeInfoAndConsume(receipt, addBuyItem, true);

									}

								} catch (JSONException e1) {

									Log.w(TAG,
											"Unable to decode the resulting Json from the verification endpoint: "
													+ extraInfo);

								}

								// On this branch the raw extra info is dispatched whether or not
								// it parsed and whether or not a consume was queued.
								dispatchStatusEvent((String) extraInfo,
										"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM_EXTRA_INFO");

							} else {

								dispatchStatusEvent(
										"com.velnedex.android.billing.common.ane.CODE_BUY_ITEM_ERROR_SIGNATURES",
										"com.velnedex.android.billing.common.ane.LEVEL_BUY_ITEM");

							}

							// The error path ends the action here, after any consume that was
							// queued and started above.
							notifyActionDone();
						}
					});

			break;
		}
	}

	/**
	 * Update map that consume item and queque consume action
	 */
	private void updateConsumeInfoAndConsume(Receipt receipt, boolean addBuyItem, boolean outstanding) {
		// A null receipt cannot be consumed, so a purchases query is queued to rebuild the
		// inventory from the store. In both branches executeNextAction runs afterwards to advance
		// the queue.
		if (null == receipt) {
			// - Force refresh of inventory
			this.enqueueQueryPurchasesFromStore();
		} else {

			final Map<String, Object> params = new HashMap<String, Object>();
			params.put(PARAMS_KEY_RECEIPT_TO_CONSUME, receipt);

			// The flag is stored only when true, so an absent key means the consumption is not
			// outstanding.
			if (true == outstanding) {
				params.put("com.velnedex.android.billing.google.ane.PARAMS_KEY_OUSTANDING_CONSUMPTION", true);
			}

			this.enqueueConsumeItem(params);
		}

		this.executeNextAction();
	}

	@Override
	protected void executeActionConsume(Map<String, Object> params) {
		final Receipt receipt = (Receipt) params.get(PARAMS_KEY_RECEIPT_TO_CONSUME);
		// A missing or canceled receipt is not fulfilled and a CONSUME_ERROR is dispatched
		// instead. FULFILLED tells the store the consumable was delivered.
		if (receipt != null && !receipt.isCanceled()) {
			Log.i(TAG, "Consuming item");
			PurchasingService.notifyFulfillment(receipt.getReceiptId(),
					FulfillmentResult.FULFILLED);
		} else {
			dispatchStatusEvent("com.velnedex.android.billing.common.ane.CODE_CONSUME_ERROR",
					"com.velnedex.android.billing.common.ane.LEVEL_CONSUME_ITEM");
		}
	}

	@Override
	protected void executeActionQueryPurchases() {
		// Passing false asks the store only for updates since the last sync, not a full history.
		// The responses reach the registered listener.
		PurchasingService.getPurchaseUpdates(false);
	}

	@Override
	protected void enqueueConsumeItem(Map<String, Object> parameters) {
		this.enqueueAction(parameters, BillingInterfaceAction.CONSUME_ITEM);
	}

	@Override
	protected void executeActionSetup(Map<String, Object> params) {

		// The listener is created and registered only on the first setup, so repeated setups do
		// not add duplicates. User data is requested on every setup.
		if (null == mPurchaseListener) {
			mPurchaseListener = new InAppV2PurchasingListener(mPurchaseModel, this);

			Log.d(TAG, "Registering purchase listener");

			PurchasingService.registerListener(getAndroidContext(), mPurchaseListener);

			Log.i(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		}

		PurchasingService.getUserData();

		// Setup completes straight away, without waiting for the user-data response.
		this.notifyActionDone();

	}

	/**
	 * The preferences file is named after the Amazon user id held in the model, so each user id
	 * maps to its own file.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		return getActivity().getSharedPreferences(
				mPurchaseModel.getAmazonUserId(), Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unused")
	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
