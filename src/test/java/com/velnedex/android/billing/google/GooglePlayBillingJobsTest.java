/*
 * Exercises the Google Play billing extension through the AIR host. It covers setup binding the
 * billing service, the provider and store queries with an argument-count check, and one automatic
 * retry after a failed HTTP reply. It also covers purchase argument checks, the retry task's own
 * attempt count, and a full paid purchase whose signed result is verified against the setup key,
 * checked by a receipt server and consumed. Events are read from FREContext.EVENTS as "code |
 * level". In the paid flow, PaidPlay is installed as the billing service and a lifecycle callback
 * captures the activity that the extension starts. The test then hands that activity a signed
 * purchase result.
 */
package com.velnedex.android.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.adobe.fre.FREContext;
import com.sun.net.httpserver.HttpServer;
import com.velnedex.android.billing.common.ane.AbstractBillingExtension;
import com.velnedex.android.billing.common.fwk.multithread.AbstractCallableForAutoRetry;
import com.velnedex.android.billing.common.fwk.multithread.FutureTaskAutoRetry;
import com.velnedex.android.billing.google.ane.InAppBillingContext;
import com.velnedex.android.billing.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingJobsTest {
    private static final String PLAY = "com.velnedex.android.billing.google.ane.InAppBillingExtension com.android.velnedex.billing.ane.context.GOOGLE_PLAY ";
    private static final String A = "com.velnedex.android.billing.common.ane.";
    private static final String BUY = "bi.buy.item [{\"productId\": \"Coins.S1\", \"signedItem\": \"c1-signed\", \"productType\": \"Coins\", "
            + "\"playerProfile\": {\"UserId\": \"u42\", \"ThirdPartyId\": \"tp-1\", \"Level\": 3}}]";
    private final AirHost host = new AirHost();

    @Before
    public void setUp() {
        host.start();
        FREContext.EVENTS.clear();
    }

    /**
     * key is inserted into the argument text as is, so callers pass the literal null or an already
     * quoted string.
     */
    private void setup(String key, String receiptUrl) throws Exception {
        host.call(PLAY + "bi.setup [false, " + key + ", [\"Coins.S1\", \"c1-signed\"], \"u42\", \"" + receiptUrl + "\"]");
        host.settle();
    }

    /**
     * True when an event with this code, already prefixed by the caller, and this level under A
     * was raised.
     */
    private boolean event(String code, String level) {
        return FREContext.EVENTS.contains(code + " | " + A + level);
    }

    @Test
    public void setup_binds_google_play() throws Exception {
        setup("null", "http://localhost:1/receipt");
        // Setup raises its in-progress event, and the helper of the context that the host holds
        // for this extension and id reports being set up.
        assertTrue(event(A + "CODE_SETUP_IN_PROGESS", "LEVEL_SETUP"));
        // Splitting PLAY on spaces gives the extension class name and the context id.
        assertTrue(((InAppBillingContext) host.context(PLAY.split(" ")[0], PLAY.split(" ")[1])).getHelper().isSetup());
    }

    @Test
    public void query_provider_gets_the_offers_and_refuses_a_wrong_argument_count() throws Exception {
        BackEnd backEnd = new BackEnd(0);
        backEnd.start();
        try {
            host.call(PLAY + "bi.query.provider [\"GB\", \"2024-01-01\", 3, \"en_GB\", \"u42\", 0, \"5.22.0\", \"http://localhost:"
                    + backEnd.getListeningPort() + "/offers\", \"tp-1\", \"GooglePlay\"]");
            host.settle();
        } finally {
            backEnd.stop();
        }
        String reply = FREContext.EVENTS.get(FREContext.EVENTS.size() - 1);
        assertTrue(reply, reply.endsWith(" | " + A + "LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER_SUCCESS"));
        assertTrue(reply.contains("\"Sku\":\"Tickets.S30\""));
        // With one argument instead of ten, the wrong-count event is raised during the call
        // itself, without any settle.
        host.call(PLAY + "bi.query.provider [\"GB\"]");
        assertTrue(event(A + "CODE_QUERY_ITEM_PROVIDER_ERROR_WRONG_ARG_COUNT", "LEVEL_QUERY_ITEM_VELNEDEX_PROVIDER"));
    }

    @Test
    public void a_provider_query_the_server_fails_once_is_asked_again() throws Exception {
        // Counts requests: the first gets status 503 and later ones get 200.
        final int[] asked = { 0 };
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/offers", exchange -> {
            byte[] reply = "{\"Data\":{}}".getBytes("UTF-8");
            // Pre-increment, so the first request sees 1 and gets 503.
            exchange.sendResponseHeaders(++asked[0] == 1 ? 503 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            host.call(PLAY + "bi.query.provider [\"GB\", \"2024-01-01\", 3, \"en_GB\", \"u42\", 0, \"5.22.0\", \"http://localhost:"
                    + server.getAddress().getPort() + "/offers\", \"tp-1\", \"GooglePlay\"]");
            // Polls up to 30 times at 500 ms, about 15 s, until a second request arrives; the
            // retry is awaited in real time, not through settle.
            for (int i = 0; i < 30 && asked[0] < 2; i++) {
                Thread.sleep(500);
            }
        } finally {
            server.stop(0);
        }
        // Exactly two requests: the failed one and one retry, with nothing after the successful
        // reply.
        assertEquals(2, asked[0]);
    }

    @Test
    public void query_store_gives_the_catalogue_details() throws Exception {
        setup("null", "http://localhost:1/receipt");
        host.call(PLAY + "bi.query.store [[\"Coins.S1\", \"Tickets.S20\", \"Unknown.X\"]]");
        host.settle();
        String reply = FREContext.EVENTS.get(FREContext.EVENTS.size() - 1);
        JSONArray details = new JSONArray(reply.substring(0, reply.indexOf(" | " + A + "LEVEL_QUERY_ITEM_STORE_SUCCESS")));
        assertEquals(2, details.length());
        // Prices are given in micros: 990000 micros is 0.99.
        assertTrue(reply.contains("\"sku\":\"Tickets.S20\"") && reply.contains("\"priceAmountMicros\":990000"));
    }

    @Test
    public void buy_ends_unpaid_and_a_missing_field_is_refused() throws Exception {
        setup("null", "http://localhost:1/receipt");
        // With the host's own billing service the buy ends in the generic buy error.
        host.call(PLAY + BUY);
        host.settle();
        assertTrue(event(A + "CODE_BUY_ITEM_ERROR", "LEVEL_BUY_ITEM"));
        FREContext.EVENTS.clear();
        // Without signedItem the argument is refused during the call, and since EVENTS was
        // cleared, the signatures error is the only event.
        host.call(PLAY + "bi.buy.item [{\"productId\": \"Coins.S1\", \"productType\": \"Coins\", \"playerProfile\": {\"UserId\": \"u42\"}}]");
        assertEquals("[" + A + "CODE_BUY_ITEM_ERROR_SIGNATURES | " + A + "LEVEL_BUY_ITEM]", FREContext.EVENTS.toString());
    }

    @Test
    public void a_purchase_without_player_profile_is_refused() throws Exception {
        // No setup is made, yet the missing playerProfile gives the signatures error as the only
        // event.
        host.call(PLAY + "bi.buy.item [{\"productId\": \"Coins.S1\", \"signedItem\": \"c1-signed\", \"productType\": \"Coins\"}]");
        assertEquals("[" + A + "CODE_BUY_ITEM_ERROR_SIGNATURES | " + A + "LEVEL_BUY_ITEM]", FREContext.EVENTS.toString());
    }

    @Test
    public void unset_optional_fields_do_not_abort_the_buy() throws Exception {
        setup("null", "http://localhost:1/receipt");
        // Null productPayload, debug and Level must count as unset: the buy goes on and ends in
        // the generic error, not in the signatures error.
        host.call(PLAY + "bi.buy.item [{\"productId\": \"Coins.S1\", \"signedItem\": \"c1-signed\", \"productType\": \"Coins\", "
                + "\"productPayload\": null, \"debug\": null, \"playerProfile\": {\"UserId\": \"u42\", \"ThirdPartyId\": \"tp-1\", \"Level\": null}}]");
        host.settle();
        assertTrue(event(A + "CODE_BUY_ITEM_ERROR", "LEVEL_BUY_ITEM"));
        assertFalse(event(A + "CODE_BUY_ITEM_ERROR_SIGNATURES", "LEVEL_BUY_ITEM"));
    }

    @Test
    public void a_retry_task_keeps_its_own_attempt_count() throws Exception {
        final int[] calls = { 0 };
        // The outer task is built with 1 and the inner one, made inside call around the same
        // callable, with 3; calls must stay 1 even though the first call sets error, so the inner
        // task's count must not make the outer task run again.
        FutureTaskAutoRetry task = new FutureTaskAutoRetry(1, "test", null, new AbstractCallableForAutoRetry() {
            public Object call() {
                new FutureTaskAutoRetry(3, "test", null, this);
                error = ++calls[0] == 1;
                return null;
            }

            // No-op: only the number of calls is checked.
            public void backgroundOperationsOver(Object result) { }
        });
        // submitWorker runs the task on the extension's worker; get blocks until it finishes.
        AbstractBillingExtension.submitWorker(task);
        task.get();
        assertEquals(1, calls[0]);
    }

    @Test
    public void a_paid_purchase_is_verified_and_consumed() throws Exception {
        // The same pair signs and gives setup its public key, so verification passes, the receipt
        // server accepts, and token-1 reaches consumePurchase.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertTrue(buyPaid(keys, keys.getPrivate()));
        assertTrue(event(A + "CODE_BUY_ITEM_SUCCESS", "LEVEL_BUY_ITEM"));
        assertTrue(event(A + "CODE_BUY_ITEM_CONSUMED_SUCCESS", "LEVEL_BUY_ITEM"));
    }

    @Test
    public void a_purchase_signed_by_another_key_is_refused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Setup gets one pair's public key while another pair's private key signs, so verification
        // fails before any receipt check and nothing is consumed.
        assertFalse(buyPaid(generator.generateKeyPair(), generator.generateKeyPair().getPrivate()));
        assertTrue(event(A + "CODE_BUY_ITEM_ERROR", "LEVEL_BUY_ITEM"));
        assertFalse(event(A + "CODE_BUY_ITEM_RECEIPT_VERIFICATION_STARTING", "LEVEL_BUY_ITEM"));
    }

    @Test
    public void installer_debug_flag_and_shutdown() throws Exception {
        host.device("@installer com.android.vending");
        assertEquals("GOOGLE_PLAY_STORE", host.call(PLAY + "id.platform.installer").getAsString());
        assertFalse(host.call(PLAY + "setDebug [false]").getAsBool());
        assertFalse(AbstractBillingExtension.isDebugEnabled());
        host.call(PLAY + "setDebug [true]");
        host.call(PLAY + "bi.shutdown");
        // Shutdown events are checked only after settle.
        host.settle();
        assertTrue(event(A + "CODE_SHUTDOWN_IN_PROGRESS", "LEVEL_SETUP") && event(A + "CODE_SHUTDOWN_SUCCESS", "LEVEL_SETUP"));
    }

    /** Buys Coins.S1 from a paying Play binder, signing with signer; true when Play consumed it. */
    private boolean buyPaid(KeyPair appKeys, PrivateKey signer) throws Exception {
        // PaidPlay becomes the billing service: getBuyIntent hands out an intent and records the
        // payload, and consumePurchase records the token.
        final PaidPlay play = new PaidPlay();
        host.playBilling(play);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/receipt", exchange -> {
            byte[] reply = "{\"Success\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Collects every activity created from here on; the last one created is the one given the
        // purchase result below.
        final List<Activity> created = new ArrayList<>();
        ((Application) host.activity().getApplicationContext()).registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                created.add(activity);
            }
        });
        try {
            // The public key is Base64-encoded and quoted, because setup inserts it as is.
            setup("\"" + Base64.encode(appKeys.getPublic().getEncoded()) + "\"", "http://localhost:" + server.getAddress().getPort() + "/receipt");
            host.call(PLAY + BUY);
            host.settle();
            // The purchase JSON carries the developer payload that PaidPlay captured in
            // getBuyIntent, and the token that consumption must later receive.
            String data = new JSONObject().put("orderId", "GPA.1").put("productId", "Coins.S1")
                    .put("developerPayload", play.payload).put("purchaseToken", "token-1").toString();
            // The signature is SHA1withRSA over the UTF-8 bytes of the JSON, sent Base64-encoded.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signer);
            signature.update(data.getBytes("UTF-8"));
            // Response code 0 together with the purchase data and its signature, under the keys
            // Play's result intent uses.
            Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encode(signature.sign()));
            // Delivers the result with the extension's request code and RESULT_OK, as returning
            // from the purchase screen would.
            shadowOf(created.get(created.size() - 1)).callOnActivityResult(AndroidIABInterface.RC_REQUEST, Activity.RESULT_OK, result);
            host.settle();
        } finally {
            server.stop(0);
        }
        // Consumption of token-1 shows that the whole chain completed.
        return "token-1".equals(play.consumed);
    }

    /** Google Play with a paying user: the buy intent is handed out, the purchase then consumed. */
    private class PaidPlay extends IInAppBillingService.Stub {
        /**
         * Developer payload passed to getBuyIntent, copied into the signed purchase data.
         */
        String payload;
        /**
         * Token passed to consumePurchase; null until a purchase is consumed.
         */
        String consumed;

        /**
         * 0 is Play billing's OK response code, so billing is reported as supported.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            return new Bundle();
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            payload = developerPayload;
            Bundle reply = new Bundle();
            // Buy intent under the BUY_INTENT key, a PendingIntent for an activity with action
            // play.BUY.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(host.activity(), 0, new Intent("play.BUY"), 0));
            return reply;
        }

        /**
         * No owned purchases: both lists are empty.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return reply;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return 0;
        }
    }

    /**
     * Empty lifecycle callbacks, so an anonymous subclass can override only onActivityCreated.
     */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        public void onActivityDestroyed(Activity activity) { }
    }
}
