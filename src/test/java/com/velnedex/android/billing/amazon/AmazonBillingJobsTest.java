/*
 * Exercises the Amazon billing extension through the AIR host. It covers setup registering a
 * purchasing listener, the provider and store catalogue queries, and purchases that end unpaid or
 * paid with receipt verification and fulfilment. It also covers the installer id, the debug flag,
 * shutdown, and how the AUTO context picks Amazon or Google Play from the installing store.
 * Results arrive as "code | level" strings in FREContext.EVENTS, which event searches. For paid
 * purchases, PayingUser wraps the listener that setup registered and swaps the store's unpaid
 * answer for a successful receipt; a local HTTP server's reply then decides whether success is
 * reported.
 */
package com.velnedex.android.billing.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.sun.net.httpserver.HttpServer;
import com.velnedex.android.billing.amazon.ane.InAppPurchaseContext;
import com.velnedex.android.billing.amazon.fwk.InAppV2PurchasingListener;
import com.velnedex.android.billing.ane.BillingExtension;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.google.ane.InAppBillingContext;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import backend.BackEnd;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingJobsTest {
    /**
     * Common prefix of context ids; the AUTO, AMAZONE_STORE and GOOGLE_PLAY ids used below are
     * built from it.
     */
    private static final String CTX = "com.android.velnedex.billing.ane.context.";
    private static final String AMAZON = "com.velnedex.android.billing.amazon.ane.InAppPurchaseExtension " + CTX + "AMAZONE_STORE ";
    /**
     * Package of the code and level constants, which events carry by their fully qualified names.
     */
    private static final String A = "com.velnedex.android.billing.common.ane.";
    /**
     * Purchase argument with product id, signed item, product type and player profile; setup is
     * passed the same product id and signed item as a pair.
     */
    private static final String BUY = "bi.buy.item [{\"productId\": \"Coins.S1\", \"signedItem\": \"c1-signed\", \"productType\": \"Coins\", "
            + "\"playerProfile\": {\"UserId\": \"u42\", \"ThirdPartyId\": \"tp-1\", \"Level\": 3}}]";
    private final AirHost host = new AirHost();

    @Before
    public void setUp() {
        host.start();
        FREContext.EVENTS.clear();
    }

    /**
     * Arguments: debug flag false, null in the key position, a flat list of product id then signed
     * item, the user id and the receipt URL; settle waits for the asynchronous setup to finish.
     */
    private void setup(String receiptUrl) throws Exception {
        host.call(AMAZON + "bi.setup [false, null, [\"Coins.S1\", \"c1-signed\"], \"u42\", \"" + receiptUrl + "\"]");
        host.settle();
    }

    /**
     * True when an event with exactly this code and level was raised; callers pass the code
     * already prefixed with A, and the level is prefixed here.
     */
    private boolean event(String code, String level) {
        return FREContext.EVENTS.contains(code + " | " + A + level);
    }

    @Test
    public void setup_registers_with_the_store() throws Exception {
        // Null is registered first, so the listener checked below can only have come from setup.
        PurchasingService.registerListener(host.activity(), null);
        // No purchase is made in this test, so the receipt URL is never used.
        setup("http://localhost:1/receipt");
        assertTrue(PurchasingService.getListener() instanceof InAppV2PurchasingListener);
    }

    @Test
    public void query_provider_gets_the_offers() throws Exception {
        // The port the back end actually listens on is read from getListeningPort when the URL is
        // built.
        BackEnd backEnd = new BackEnd(0);
        backEnd.start();
        try {
            // The provider query is given ten arguments, with the offers URL pointing at the local
            // back end.
            host.call(AMAZON + "bi.query.provider [\"GB\", \"2024-01-01\", 3, \"en_GB\", \"u42\", 0, \"5.22.0\", \"http://localhost:"
                    + backEnd.getListeningPort() + "/offers\", \"tp-1\", \"Amazon\"]");
            host.settle();
        } finally {
            // Stopped in finally so that a failing call does not leave the server running for
            // later tests.
            backEnd.stop();
        }
        // The reply is the last event: its code part holds the offers JSON and its level is the
        // provider success level.
        String reply = FREContext.EVENTS.get(FREContext.EVENTS.size() - 1);
        assertTrue(reply, reply.endsWith(" | " + A + "LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS") && reply.contains("\"Sku\":\"Coins.S2\""));
    }

    @Test
    public void query_store_gives_the_catalogue_details() throws Exception {
        setup("http://localhost:1/receipt");
        // Of the three ids asked for, the unknown one is expected to be left out, which leaves two
        // entries.
        host.call(AMAZON + "bi.query.store [[\"Coins.S1\", \"Tickets.S20\", \"Unknown.X\"]]");
        host.settle();
        String reply = FREContext.EVENTS.get(FREContext.EVENTS.size() - 1);
        // The code part before the separator and level is parsed as a JSON array of product
        // details.
        JSONArray details = new JSONArray(reply.substring(0, reply.indexOf(" | " + A + "LEVEL_QUERY_ITEM_STORE_SUCCESS")));
        assertEquals(2, details.length());
        assertTrue(reply.contains("\"sku\":\"Tickets.S20\"") && reply.contains("\"priceAsString\":\"£0.99\""));
    }

    @Test
    public void buy_needs_a_queried_sku_and_ends_unpaid() throws Exception {
        // Buying before any store query fails with the invalid-SKU code, so the product has to
        // come back from bi.query.store first.
        setup("http://localhost:1/receipt");
        host.call(AMAZON + BUY);
        host.settle();
        assertTrue(event(A + "CODE_BUY_ITEM_ERROR_INVALID_SKU", "LEVEL_BUY_ITEM"));
        host.call(AMAZON + "bi.query.store [[\"Coins.S1\"]]");
        host.settle();
        // After the query the buy reaches the store, whose unwrapped answer ends as a user cancel,
        // and no receipt verification starts.
        host.call(AMAZON + BUY);
        host.settle();
        assertTrue(event(A + "CODE_BUY_ITEM_ERROR_USER_CANCEL", "LEVEL_BUY_ITEM"));
        assertFalse(event(A + "CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING", "LEVEL_BUY_ITEM"));
    }

    @Test
    public void a_paid_purchase_is_verified_and_fulfilled() throws Exception {
        // The receipt server reports success, and the body it received must carry the store's
        // receipt id.
        String sent = buyPaid("{\"Success\":true}");
        assertTrue(sent, sent.contains("\"ReceiptID\":\"amzn-receipt-1\""));
        assertTrue(event(A + "CODE_BUY_ITEM_SUCCESS", "LEVEL_BUY_ITEM"));
        // The server's reply is passed on as extra info, with the receipt id added as OrderId.
        assertTrue(FREContext.EVENTS.contains("{\"Success\":true,\"OrderId\":\"amzn-receipt-1\"} | " + A + "LEVEL_BUY_ITEM_EXTRA_INFO"));
        // The store records each fulfilment as the receipt id followed by FULFILLED.
        assertTrue(PurchasingService.getFulfillments().contains("amzn-receipt-1 FULFILLED"));
    }

    @Test
    public void a_receipt_the_server_refuses_as_settled_is_fulfilled_without_success() throws Exception {
        // The fulfilment list may already hold entries, so the index of this purchase's entry is
        // taken before buying.
        int before = PurchasingService.getFulfillments().size();
        // With this refusal the receipt is still fulfilled, but no success event is raised.
        buyPaid("{\"Success\":false,\"ErrorCode\":666010}");
        assertFalse(event(A + "CODE_BUY_ITEM_SUCCESS", "LEVEL_BUY_ITEM"));
        assertTrue(FREContext.EVENTS.contains("{\"Success\":false,\"ErrorCode\":666010} | " + A + "LEVEL_BUY_ITEM_EXTRA_INFO"));
        assertEquals("amzn-receipt-1 FULFILLED", PurchasingService.getFulfillments().get(before));
    }

    /** Buys Coins.S1 as a paying user, the receipt server answering reply; returns what it was sent. */
    private String buyPaid(final String reply) throws Exception {
        // One-element array so that the handler lambda can hand the request body back to this
        // method.
        final String[] received = new String[1];
        // Port 0 lets the system choose a free port, read later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/receipt", exchange -> {
            received[0] = read(exchange.getRequestBody());
            // Answers every request with status 200 and the given body, whatever was sent.
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            setup("http://localhost:" + server.getAddress().getPort() + "/receipt");
            host.call(AMAZON + "bi.query.store [[\"Coins.S1\"]]");
            host.settle();
            // The listener is wrapped after setup and the catalogue query, so only the purchase
            // answer is replaced.
            PurchasingService.registerListener(host.activity(), new PayingUser(PurchasingService.getListener()));
            host.call(AMAZON + BUY);
            host.settle();
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
        return received[0];
    }

    @Test
    public void installer_debug_flag_and_shutdown() throws Exception {
        // Installation by this store package makes id.platform.installer report AMAZON_APP_STORE.
        host.device("@installer com.amazon.venezia");
        assertEquals("AMAZON_APP_STORE", host.call(AMAZON + "id.platform.installer").getAsString());
        // setDebug returns false and leaves the shared debug flag off; debug is then turned on
        // before shutdown, which must raise both the in-progress and the success events.
        assertFalse(host.call(AMAZON + "setDebug [false]").getAsBool());
        assertFalse(AbstractBillingExtension.isDebugEnabled());
        host.call(AMAZON + "setDebug [true]");
        host.call(AMAZON + "bi.shutdown");
        assertTrue(event(A + "CODE_SHUTDOWN_IN_PROGRESS", "LEVEL_SETUP") && event(A + "CODE_SHUTDOWN_SUCCESS", "LEVEL_SETUP"));
    }

    @Test
    public void auto_gives_google_play_only_when_play_installed_the_app() throws Exception {
        String billing = BillingExtension.class.getName();
        // With the Amazon store as installer, AUTO resolves to the Amazon context, and shutting it
        // down succeeds.
        host.device("@installer com.amazon.venezia");
        assertTrue(host.context(billing, CTX + "AUTO") instanceof InAppPurchaseContext);
        host.call(billing + " " + CTX + "AUTO bi.shutdown");
        assertTrue(event(A + "CODE_SHUTDOWN_SUCCESS", "LEVEL_SETUP"));
        // With Google Play as installer, a fresh AUTO context is the Google one; it is created
        // directly, not through the host.
        host.device("@installer com.android.vending");
        FREContext google = new BillingExtension().createContext(CTX + "AUTO");
        assertTrue(google instanceof InAppBillingContext);
        assertEquals("GOOGLE_PLAY_STORE", google.getFunctions().get("id.platform.installer").call(google, new FREObject[0]).getAsString());
        // Explicit store ids pick their own context whatever the installer is.
        assertTrue(host.context(billing, CTX + "AMAZONE_STORE") instanceof InAppPurchaseContext);
        assertTrue(host.context(billing, CTX + "GOOGLE_PLAY") instanceof InAppBillingContext);
    }

    /**
     * Reads the stream byte by byte until it returns -1, then decodes the collected bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) {
            out.write(c);
        }
        return out.toString("UTF-8");
    }

    /** The Amazon store with a paying user: the purchase succeeds with a receipt. */
    private static class PayingUser implements PurchasingListener {
        /**
         * Listener that setup registered; every callback except the purchase answer is forwarded
         * to it unchanged.
         */
        private final PurchasingListener app;

        PayingUser(PurchasingListener app) {
            this.app = app;
        }

        public void onUserDataResponse(UserDataResponse response) {
            app.onUserDataResponse(response);
        }

        public void onProductDataResponse(ProductDataResponse response) {
            app.onProductDataResponse(response);
        }

        /**
         * Keeps the request id and user data of the store's answer, so the app gets a reply to its
         * own request, but replaces the result with a successful consumable receipt.
         */
        public void onPurchaseResponse(PurchaseResponse unpaid) {
            app.onPurchaseResponse(new PurchaseResponse(unpaid.getRequestId(), unpaid.getUserData(),
                    new Receipt("amzn-receipt-1", "Coins.S1", ProductType.CONSUMABLE, false), PurchaseResponse.RequestStatus.SUCCESSFUL));
        }

        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            app.onPurchaseUpdatesResponse(response);
        }
    }
}
