/*
 * Checks the rules PayManager and GooglePayHelper keep, using billing sheets that do pay. Each
 * test installs a PurchaseSheet on BillingClient.purchaseSheet, and that sheet returns a Purchase
 * signed with a chosen RSA key. setUp publishes APP_KEY's public key as
 * PayConstant.Base64EncodedPublicKey before PayManager.init, so only purchases signed with APP_KEY
 * verify. Every token a sheet issues is kept in tokens, and tearDown consumes them all so that no
 * purchase stays owned for a later test.
 */
package com.weltaria.ad;

import static com.weltaria.ad.PayManagerTest.DIAMONDS;
import static com.weltaria.ad.PayManagerTest.REMOVE_ADS;
import static com.weltaria.ad.PayManagerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.common.pay.PayData;
import com.common.pay.PaySqliteHelper;
import com.pay.PayConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.GameCallbackRecorder;
import billing.google.GooglePayHelper;
import billing.google.PurchaseCallback;

/**
 * The rules the pay jobs rest on: Play's signature, a purchase delivered only when signed with
 * the app's key, each token consumed or acknowledged once. Here a test sheet may pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    /**
     * Two 2048-bit RSA pairs are made once per class: APP_KEY matches the published public key,
     * and OTHER_KEY signs purchases that must be refused.
     */
    private static final KeyPair APP_KEY = keyPair();
    private static final KeyPair OTHER_KEY = keyPair();

    private Activity activity;
    private GameCallbackRecorder game;
    private PayManager pay;
    private final List<String> tokens = new ArrayList<>();

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // A static initialiser cannot throw checked exceptions, so key-generation failures are
            // rethrown as AssertionError.
            throw new AssertionError(e);
        }
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // Signs the UTF-8 bytes of the exact JSON string; Base64 NO_WRAP keeps the signature on
        // one line.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** A sheet where the buyer pays; Play signs the purchase with signer. */
    private BillingClient.PurchaseSheet paying(final PrivateKey signer) {
        // PayManager calls the sheet with the activity, the product id, the account id it chose
        // and a list to receive purchases.
        return (act, productId, accountId, bought) -> {
            // The index comes from the size of tokens before adding, so every token is unique; the
            // first DIAMONDS purchase gets "token-" + DIAMONDS + "-0".
            String token = "token-" + productId + "-" + tokens.size();
            tokens.add(token);
            try {
                String json = new JSONObject().put("orderId", "GPA." + tokens.size()).put("productId", productId)
                        .put("purchaseToken", token).put("obfuscatedAccountId", accountId)
                        .put("purchaseState", 0).put("quantity", 1).put("acknowledged", false).toString();
                // The signature covers the JSON string exactly as serialised here, which is the
                // string the Purchase holds.
                bought.add(new Purchase(json, sign(signer, json)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // OK is the launch result; the purchase itself travels in bought.
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        };
    }

    @Before
    public void setUp() {
        // Set before init so PayManager verifies against this test key.
        PayConstant.Base64EncodedPublicKey = Base64.encodeToString(APP_KEY.getPublic().getEncoded(), Base64.NO_WRAP);
        game = GameCallbackRecorder.install();
        activity = PayManagerTest.gameScreen();
        pay = PayManager.getInstance();
        pay.init(activity);
        idle();
    }

    @After
    public void tearDown() {
        // The sheet is reset first so that later buys in other tests end unpaid again.
        BillingClient.purchaseSheet = BillingClient.UNPAID;
        BillingClient client = BillingClient.newBuilder(activity).build();
        // Consumes every token issued in this test, so an owned REMOVE_ADS is not restored in the
        // next one.
        for (String token : tokens) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (r, t) -> { });
        }
        idle();
        GameCallbackRecorder.uninstall();
    }

    /**
     * Returns the order id PayManager issued, after the looper has run the whole purchase.
     */
    private String buy(String productId) {
        String[] order = new String[1];
        pay.newOrderInfo(productId, "goods", id -> order[0] = id);
        idle();
        return order[0];
    }

    @Test
    public void paidPurchaseIsVerifiedDeliveredAndConsumed() {
        BillingClient.purchaseSheet = paying(APP_KEY.getPrivate());
        // With a correctly signed purchase the game gets status "0" and the purchase token as
        // receipt. The record ends at status 2 and serverStatus 1, and the consumed product is no
        // longer restorable.
        String order = buy(DIAMONDS);

        HashMap<String, Object> result = game.last("33");
        assertEquals(order, result.get("ordrID"));
        assertEquals("0", result.get("ordrStatus"));
        assertEquals(tokens.get(0), result.get("receipt"));
        PayData record = PaySqliteHelper.getInstance(activity).queryByOrderId(order).get(0);
        assertEquals(2, record.status);
        assertEquals(1, record.serverStatus);
        assertEquals("", pay.restoreProduct(DIAMONDS));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotDelivered() {
        // A valid signature from the wrong key gives no callback at all, and the record stays at
        // status 0.
        BillingClient.purchaseSheet = paying(OTHER_KEY.getPrivate());
        String order = buy(DIAMONDS);

        assertNull(game.last("33"));
        assertEquals(0, PaySqliteHelper.getInstance(activity).queryByOrderId(order).get(0).status);
    }

    @Test
    public void purchaseNamingAClosedOrderIsRefused() {
        // The first buy runs on the default unpaid sheet and leaves a cancelled order.
        String cancelled = buy(DIAMONDS);
        BillingClient.PurchaseSheet sheet = paying(APP_KEY.getPrivate());
        // Wraps the paying sheet so the purchase carries the cancelled order's id as its account
        // id instead of the new order's.
        BillingClient.purchaseSheet = (act, productId, accountId, bought) -> sheet.show(act, productId, cancelled, bought);
        buy(DIAMONDS);

        // The purchase is matched to the closed order and refused: 30001 is reported for it, and
        // its record stays at 3.
        assertEquals(cancelled, game.last("33").get("ordrID"));
        assertEquals("30001", game.last("33").get("ordrStatus"));
        assertEquals(3, PaySqliteHelper.getInstance(activity).queryByOrderId(cancelled).get(0).status);
    }

    @Test
    public void ownedProductIsGivenToTheNextOrderWithoutPayingAgain() {
        BillingClient.purchaseSheet = paying(APP_KEY.getPrivate());
        buy(REMOVE_ADS);
        // After buying, the owned product's token is what restoreProduct returns.
        assertEquals(tokens.get(0), pay.restoreProduct(REMOVE_ADS));

        String again = buy(REMOVE_ADS);
        // The second order issues no new token but still reports success for the new order id.
        assertEquals(1, tokens.size());
        assertEquals(again, game.last("33").get("ordrID"));
        assertEquals("0", game.last("33").get("ordrStatus"));
    }

    @Test
    public void playErrorEndsWithTheFailedTip() {
        // The sheet returns ERROR and adds no purchase.
        BillingClient.purchaseSheet = (act, productId, accountId, bought) ->
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build();
        buy(DIAMONDS);

        assertEquals("30001", game.last("33").get("ordrStatus"));
        assertEquals("Payment failed. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTokenIsConsumedOrAcknowledgedOnceUntilCleared() {
        List<String> handled = new ArrayList<>();
        // A separate helper; only onTokenHandled records anything.
        GooglePayHelper helper = new GooglePayHelper();
        helper.initialize(activity, PayConstant.Base64EncodedPublicKey, new PurchaseCallback() {
            public void onSetupSucceeded() {
            }

            public void onSetupFailed() {
            }

            public void onPurchasesQueried(List<Purchase> purchases) {
            }

            public void onTokenHandled(String token, BillingResult result) {
                handled.add(token);
            }
        });
        idle();
        // A token stays pending once handled, so the second consume and the acknowledge of "t1"
        // are ignored, and only one result arrives.
        helper.consumePurchase("t1");
        helper.consumePurchase("t1");
        helper.acknowledgeNonConsumable("t1");
        idle();
        assertEquals(1, handled.size());

        // Clearing the pending token lets the same token be handled once more.
        helper.clearPendingToken("t1");
        helper.acknowledgeNonConsumable("t1");
        idle();
        assertEquals(2, handled.size());
    }
}
