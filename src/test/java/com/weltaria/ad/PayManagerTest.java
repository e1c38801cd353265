/*
 * Drives the game's pay flow through the PayManager singleton under Robolectric, where the billing
 * sheet never pays. Each test checks what reaches the game callback recorder, the toasts and the
 * local order database. setUp installs the recorder, builds a Wi-Fi-connected activity,
 * initialises PayManager and drains the main looper, so every test starts from a settled state.
 * Each test then starts an order, a product load, a restore or a query, idles the looper again and
 * reads the result. gameScreen, idle and the two product ids are static so PayRulesTest reuses
 * them.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.common.ad.googlepay.ErrorCode;
import com.common.ad.googlepay.PayConstant$PayItem;
import com.common.ad.googlepay.QuerySubsRequest;
import com.common.ad.googlepay.SubscriptionQuery;
import com.common.common.CoreBoot;
import com.common.common.UserAppHelper;
import com.common.pay.PaySqliteHelper;

import net.rentarex.ResultCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.GameCallbackRecorder;
import config.FeatureFlags;
import loopback.Loopback;
import loopback.LoopbackServer;

/**
 * The game's pay jobs through PayManager, on the billing stand-in that never pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /**
     * Consumable product: PayManager reports type 1 for it, and after a paid delivery
     * restoreProduct returns "" for it.
     */
    static final String DIAMONDS = "conquer.the.tower.castle.battle.80diamonds";
    /**
     * Owned product: type 2, and once bought, restoreProduct returns its purchase token (see
     * PayRulesTest).
     */
    static final String REMOVE_ADS = "conquer.the.tower.castle.battle.removeads";

    private Activity activity;
    private GameCallbackRecorder game;
    private PayManager pay;

    @Before
    public void setUp() {
        // Installed before init so that any callback raised while PayManager initialises is
        // recorded as well.
        game = GameCallbackRecorder.install();
        activity = gameScreen();
        pay = PayManager.getInstance();
        pay.init(activity);
        // Runs the work init posted to the main looper before any test body runs.
        idle();
    }

    /** The framework booted and the game's screen shown, on Wi-Fi. */
    static Activity gameScreen() {
        // Boots the framework before the activity is built, because UserAppHelper and the activity
        // stack depend on it.
        CoreBoot.boot();
        // The activity stack starts listening on first use; the app's splash would have used it.
        UserAppHelper.hasActivities();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A connected Wi-Fi network lets PayManager's network check pass; one test later sets this
        // to null to take the no-network branch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return activity;
    }

    @After
    public void tearDown() {
        // Removes the recorder so a later test cannot read results left over from this one.
        GameCallbackRecorder.uninstall();
    }

    static void idle() {
        // Runs every task due now on the paused main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyEndsUnpaidAndTheGameHearsTheCancel() {
        // A one-element array lets the lambda write the order id, since a captured local must be
        // effectively final.
        String[] order = new String[1];
        pay.newOrderInfo(DIAMONDS, "goods-1", id -> order[0] = id);
        idle();

        // An order id is issued even though the purchase ends unpaid.
        assertFalse(order[0].isEmpty());
        HashMap<String, Object> result = game.last("33");
        assertEquals(order[0], result.get("ordrID"));
        assertEquals("30003", result.get("ordrStatus"));
        assertEquals("Payment cancelled.", ShadowToast.getTextOfLatestToast());
        // The order's local record ends at status 3, the same as for an unconfigured product.
        assertEquals(3, PaySqliteHelper.getInstance(activity).queryByOrderId(order[0]).get(0).status);
    }

    @Test
    public void buyStopsBeforeBillingForAnUnconfiguredProductOrWithoutNetwork() {
        String[] order = new String[1];
        // An id missing from the catalogue still gets an order and a database record, but the
        // order ends with 30001 and a warning toast.
        pay.newOrderInfo("not.in.the.catalogue", "goods-2", id -> order[0] = id);
        idle();
        assertEquals("30001", game.last("33").get("ordrStatus"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Warnings to buy goods not configured"));
        assertEquals(3, PaySqliteHelper.getInstance(activity).queryByOrderId(order[0]).get(0).status);

        // With no active network, the buy ends with 10001 before any order id is issued, so orders
        // stays empty.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        List<String> orders = new ArrayList<>();
        pay.newOrderInfo(DIAMONDS, "goods-3", orders::add);
        idle();
        assertEquals("10001", game.last("33").get("ordrStatus"));
        assertEquals(PayManager.networkErrorTips, ShadowToast.getTextOfLatestToast());
        assertTrue(orders.isEmpty());
    }

    @Test
    public void productInfoAndCurrencyComeFromPlay() throws Exception {
        // The currency is available straight after init, before any product load.
        assertEquals("USD", pay.getCurrency());
        // Several product ids go in one comma-separated string.
        pay.loadProductInfo(DIAMONDS + "," + REMOVE_ADS);
        idle();

        // getProductInfo returns the product as a JSON string, parsed here to read single fields.
        JSONObject info = new JSONObject(pay.getProductInfo(DIAMONDS));
        assertEquals("0.99", info.getString("price"));
        assertEquals("USD", info.getString("priceCountryCode"));
        assertEquals("840", info.getString("priceCountryApiType"));
        assertEquals(2, pay.getProductType(REMOVE_ADS));
        assertEquals(1, pay.getProductType(DIAMONDS));
    }

    @Test
    public void restoreAnswersFromTheOwnedPurchases() {
        // Right after init a restore is reported as needed.
        assertTrue(pay.isNeedRestore());
        List<List<Map<String, String>>> restored = new ArrayList<>();
        // The callback receives a list of maps, one list per restore; with nothing owned it is
        // empty, the no-restorable tip is shown, and restoreProduct gives "".
        pay.startRestore(restored::add);
        idle();

        assertEquals(Collections.emptyList(), restored.get(0));
        assertEquals(PayManager.noRestorableTips, ShadowToast.getTextOfLatestToast());
        assertEquals("", pay.restoreProduct(REMOVE_ADS));
    }

    @Test
    public void subscriptionQueryReachesThePayServerInBothForms() throws Exception {
        // The server is stopped in finally, and the system property named by
        // LoopbackServer.SETTING is cleared, even when an assertion fails.
        LoopbackServer server = Loopback.start();
        try {
            // The same query runs once in each form of FeatureFlags.useSubsQueryV3, and both must
            // end in the same error code.
            for (boolean v3 : new boolean[]{true, false}) {
                FeatureFlags.useSubsQueryV3 = v3;
                // An AtomicReference carries the answer across threads to Loopback.await, which
                // waits for it to be set.
                final AtomicReference<String> answer = new AtomicReference<>();
                SubscriptionQuery.query(Collections.singletonList(new QuerySubsRequest.QueryItem("token-1", "vip.monthly")),
                        new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                answer.set("ok");
                            }

                            @Override
                            public void onFailed(String code, String errMsg) {
                                answer.set(code);
                            }
                        });
                // The server answers; its answer is sealed with a key the code hides, so the
                // client ends in its own server-error path (a network error would be NET_ERR).
                assertEquals(ErrorCode.SERVER_ERR.code, Loopback.await(answer));
            }
        } finally {
            // Resets the flag to true, since the last pass of the loop leaves it false.
            FeatureFlags.useSubsQueryV3 = true;
            System.clearProperty(LoopbackServer.SETTING);
            server.stop();
        }
    }

    @Test
    public void catalogueFindsProductsByPayIdAndSku() {
        // Lookups differ on a miss: an unknown pay id gives null, while an unknown sku gives an
        // empty string.
        assertEquals("Remove ADS", PayConstant$PayItem.getItemByPayId(REMOVE_ADS).title);
        assertNull(PayConstant$PayItem.getItemByPayId("unknown"));
        assertEquals(DIAMONDS, PayConstant$PayItem.getProductIdBySku(DIAMONDS));
        assertEquals("", PayConstant$PayItem.getProductIdBySku("unknown"));
    }
}
