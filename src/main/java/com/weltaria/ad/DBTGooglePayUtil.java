/*
 * Wraps a GooglePayHelper that initSDK sets up; a successful setup triggers a purchase query. Each
 * answer to onPurchasesQueried records purchases by token, sends every paid but unacknowledged one
 * to the callback's server step, then runs the follow-ups queued in afterQuery. Methods that need
 * to know what the user owns (checkIsAlreadyBuy, startRestore) queue a Runnable and start a new
 * query, so they answer only after Play replies. The server step gets a Runnable that consumes or
 * acknowledges the token according to the catalogue type, and onTokenHandled then drops consumed
 * tokens from owned. Methods that reach helper need initSDK to have run first.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.common.ad.ProductInfo;
import com.common.ad.googlepay.NetResultBean;
import com.common.ad.googlepay.PayConstant$PayItem;
import com.common.ad.googlepay.QuerySubsRequest;
import com.common.ad.googlepay.QuerySubsResponse;
import com.common.ad.googlepay.SubscriptionQuery;
import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.utils.ToastUtil;
import com.common.pay.PayData;
import com.common.pay.PayLogger;
import com.common.pay.PayManagerCom;
import com.common.pay.PaySqliteHelper;
import com.google.gson.Gson;
import com.weltaria.pay.ResultHandler;

import net.rentarex.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.google.GooglePayHelper;
import billing.google.PayResultListener;
import billing.google.PurchaseCallback;
import billinglistener.DetailsResponseListener;
import billinglistener.ProductInfoListener;

/**
 * PayManager's Google Play side: owns one GooglePayHelper, keeps the signature-checked purchases
 * the user owns, buys, restores, and hands each paid purchase to the server step before it is
 * consumed (type 1) or acknowledged. Products, names and prices come from the catalogue
 * (PayConstant$PayItem); Play's prices from loadProductInfo.
 */
public class DBTGooglePayUtil implements PurchaseCallback {
    private static final String TAG = "DBT-DBTGooglePayUtil";

    /**
     * Activity from initSDK; it is reused as the context for the order database and for the
     * restore toast, while buy uses its own activity argument.
     */
    private Activity activity;
    private GooglePayHelper helper;
    private DBTGooglePayCallback payCallback;
    /** Owned purchases, by token; a consumed one leaves. */
    private final Map<String, Purchase> owned = new HashMap<>();
    /** True once a purchase query has answered. */
    private boolean queried;
    /** Waiting for the next answer about purchases. */
    private final List<Runnable> afterQuery = new ArrayList<>();
    /**
     * Play's product details keyed by sku. loadProductInfo callbacks fill it and getProductInfo
     * reads it; entries are overwritten but never removed.
     */
    private final Map<String, ProductInfo> productInfos = new HashMap<>();

    /**
     * Each call replaces the helper and the callback, but owned, queried and any queued runnables
     * carry over from earlier calls.
     */
    public void initSDK(Activity activity, String key, DBTGooglePayCallback callback) {
        this.activity = activity;
        this.payCallback = callback;
        helper = new GooglePayHelper();
        helper.initialize(activity, key, this);
    }

    @Override
    public void onSetupSucceeded() {
        // Purchases are asked for as soon as billing is ready, so owned is filled and unfinished
        // purchases from earlier sessions reach deliver.
        helper.queryPurchases();
    }

    @Override
    public void onSetupFailed() {
        // Only logged; queried stays false, so later checkIsAlreadyBuy calls keep queuing a retry.
        log("setup failed: " + helper.getSetupResponseCode());
    }

    /** Purchases a query found or a purchase sheet returned: kept, and the unfinished ones handed on. */
    @Override
    public void onPurchasesQueried(List<Purchase> purchases) {
        // Set before the loop so the runnables run below, and anything they call, see the
        // purchases as known.
        queried = true;
        for (Purchase purchase : purchases) {
            // Every purchase is kept whatever its state, pending ones included; a token seen again
            // replaces its earlier entry.
            owned.put(purchase.getPurchaseToken(), purchase);
            // Only paid purchases not yet acknowledged go to the server step. Such a purchase is
            // delivered again on every later query until Play records it as finished.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                deliver(purchase);
            }
        }
        // The list is copied and cleared before running. A runnable that queues more work then
        // adds to the fresh list and is not run in this pass, and the loop never iterates a list
        // being changed.
        List<Runnable> waiting = new ArrayList<>(afterQuery);
        afterQuery.clear();
        for (Runnable r : waiting) {
            r.run();
        }
    }

    private void deliver(Purchase purchase) {
        final String token = purchase.getPurchaseToken();
        // Only the first product of the purchase is used, both in the server map and to choose
        // between consume and acknowledge.
        final String productId = purchase.getProducts().get(0);
        Map<String, String> maps = new HashMap<>();
        maps.put("platOrderNo", purchase.getOrderId());
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        maps.put("dbtOrderNo", ids == null ? "" : ids.getObfuscatedAccountId());
        maps.put("productId", productId);
        maps.put("token", token);
        maps.put("quantity", String.valueOf(purchase.getQuantity()));
        // Finishing is left to the receiver, which runs the runnable when it chooses. Until then
        // the purchase stays unacknowledged and is handed over again on each query.
        payCallback.doServerResult(true, maps, new Runnable() {
            @Override
            public void run() {
                // Type 1, which also covers products missing from the catalogue, is consumed so it
                // can be bought again; any other type is only acknowledged and stays owned.
                if (getProductType(productId) == 1) {
                    helper.consumePurchase(token);
                } else {
                    helper.acknowledgeNonConsumable(token);
                }
            }
        });
    }

    /** A consumed purchase is no longer owned; a token Play refused may be tried again. */
    @Override
    public void onTokenHandled(String token, BillingResult result) {
        log("onTokenHandled---token:" + token + ",code:" + result.getResponseCode());
        // On any code other than OK, the helper's pending mark for the token is cleared so a later
        // delivery can try again; owned is left unchanged.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            helper.clearPendingToken(token);
        } else if (owned.containsKey(token) && getProductType(owned.get(token).getProducts().get(0)) == 1) {
            owned.remove(token);
        }
    }

    /** Marks the order failed unless it was paid. */
    public void setFailedOrderStateMachine(String orderId) {
        // Only the first record for the order is checked. Status 2 is left as it is and any other
        // status is rewritten to 3; an order id with no record is ignored.
        PaySqliteHelper db = PaySqliteHelper.getInstance(activity);
        List<PayData> records = db.queryByOrderId(orderId);
        if (!records.isEmpty() && records.get(0).status != 2) {
            db.update(orderId, 3, 0, null, null);
        }
    }

    /**
     * The three catalogue lookups return an empty string for a product id the catalogue does not
     * know.
     */
    public String getProductName(String productId) {
        PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(productId);
        return item == null ? "" : item.title;
    }

    public String getProductDesc(String productId) {
        PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(productId);
        return item == null ? "" : item.des;
    }

    public String getProductPrice(String productId) {
        PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(productId);
        return item == null ? "" : item.price;
    }

    /** 1 consumable (also for a product not in the catalogue), 2 bought once. */
    public int getProductType(String productId) {
        PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(productId);
        return item == null ? 1 : item.type;
    }

    /** Google Play is there when billing set up. */
    public boolean isHaveGooglePlay(Context context) {
        return helper.getSetupResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void checkIsAlreadyBuy(String productId, int type, final DBTGooglePreviousCallback callback) {
        // Before the first query has answered nothing is decided. A retry is queued and a query
        // started, so the caller hears onRetryPay once Play replies, and the decision is left to a
        // later call.
        if (!queried) {
            afterQuery.add(new Runnable() {
                @Override
                public void run() {
                    callback.onRetryPay();
                }
            });
            helper.queryPurchases();
            return;
        }
        // Ownership goes by first product id, and pending purchases count too. If several
        // purchases share that id, the first found in the map wins.
        Purchase purchase = findOwned(productId);
        if (purchase == null) {
            callback.allowBuy();
        } else {
            callback.isAlreadyBuy(new DBTGoogleBean(productId, purchase.getOrderId(), purchase.getPurchaseToken()));
        }
    }

    /**
     * Reads the product's currency from Play, then (launch) opens the purchase sheet; a failure of
     * the purchase reaches onFail with the order id.
     */
    public void buy(final Activity activity, final String productId, String productName, float price,
                    final String orderId, int type, final DBTGooglePayCurrencyCallback currencyCallback,
                    final boolean launch) {
        log("buy---productId:" + productId + ",orderId:" + orderId + ",launch:" + launch);
        // Details are requested as in-app products. Whichever listener form the helper answers
        // with, both lead into onDetails.
        helper.querySkuDetailsInternal(BillingClient.ProductType.INAPP, Collections.singletonList(productId),
                new DetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        // A null or empty list becomes null, which onDetails turns into failure
                        // 30001.
                        SkuDetails details = list == null || list.isEmpty() ? null : list.get(0);
                        onDetails(details, details == null ? "" : details.getPriceCurrencyCode());
                    }

                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        ProductDetails details = list == null || list.isEmpty() ? null : list.get(0);
                        // A product without one-time offer details still proceeds, with an empty
                        // currency.
                        onDetails(details, details == null || details.getOneTimePurchaseOfferDetails() == null ? ""
                                : details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    }

                    private void onDetails(Object details, String currency) {
                        if (details == null) {
                            // The user sees the shared failure tip and the detail names the
                            // product; currencyCallback is not called on this path.
                            payCallback.onFail(orderId, 30001, PayManager.payFailedTips, "no product details: " + productId);
                            return;
                        }
                        // The currency is reported before the sheet opens, and also when launch is
                        // false, which turns buy into a currency lookup only.
                        currencyCallback.onGetCurrency(currency);
                        if (launch) {
                            // The sheet is hosted by the activity passed to buy, not the one from
                            // initSDK; only failures come back through this listener.
                            helper.launchPurchaseFlow(activity, productId, details, new PayResultListener() {
                                @Override
                                public void onFail(String failedProductId, int code, String msg, String detail) {
                                    // The failed product id from the listener is dropped, and the
                                    // failure is tied to this call's orderId.
                                    payCallback.onFail(orderId, code, msg, detail);
                                }
                            });
                        }
                    }
                });
    }

    public void onResume() {
        helper.onResume();
    }

    /** Asks the pay server about the owned subscription of productId; none owned: status 0. */
    public void getSubscriptionResult(final String productId, final PayManagerCom.SubscriptionResultCallback callback) {
        // The token comes from the locally owned purchase; with no owned purchase the server is
        // never asked.
        Purchase purchase = findOwned(productId);
        if (purchase == null) {
            callback.onResult(productId, 0, "");
            return;
        }
        final String token = purchase.getPurchaseToken();
        SubscriptionQuery.query(Collections.singletonList(new QuerySubsRequest.QueryItem(token, productId)),
                new ResultCallback<NetResultBean>() {
                    @Override
                    public void onSuccess(NetResultBean bean) {
                        // The V3 response nests the orders under data, while the other form
                        // returns them as data itself.
                        List<QuerySubsResponseV3.DataDTO.PayOrderDtoListDTO> orders = bean instanceof QuerySubsResponseV3
                                ? ((QuerySubsResponseV3) bean).getData().getPayOrderDtoList()
                                : ((QuerySubsResponse) bean).getData();
                        int status = 0;
                        String expires = "";
                        // The last order whose token matches wins, and status 1 means not expired.
                        // For example, orders {A, expired 1} then {A, expired 0} for token A give
                        // status 1 with the second order's end time. No match leaves status 0 with
                        // an empty expiry.
                        for (QuerySubsResponseV3.DataDTO.PayOrderDtoListDTO order : orders) {
                            if (token.equals(order.getPurchaseToken())) {
                                status = order.getIsExpired() == 0 ? 1 : 0;
                                expires = order.getEndTimeOfPeriod();
                            }
                        }
                        callback.onResult(productId, status, expires);
                    }

                    @Override
                    public void onFailed(String code, String errMsg) {
                        log("subscription query failed---code:" + code + ",msg:" + errMsg);
                        // -1 marks a failed query, as distinct from 0, which means no active
                        // subscription.
                        callback.onResult(productId, -1, "");
                    }
                });
    }

    /** Whether the owned purchases are known. */
    public boolean isNeedRestore() {
        // True after any query answer, even one that found no purchases.
        return queried;
    }

    /** Asks Play again, then answers with every owned purchase {productId, token, platOrderNo}. */
    public void startRestore(final ResultHandler<List<Map<String, String>>> callback) {
        // The runnable is queued before the query starts so it cannot miss the answer. It lists
        // every owned purchase, pending ones and unconsumed consumables included.
        afterQuery.add(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> list = new ArrayList<>();
                for (Purchase purchase : owned.values()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("productId", purchase.getProducts().get(0));
                    map.put("token", purchase.getPurchaseToken());
                    map.put("platOrderNo", purchase.getOrderId());
                    list.add(map);
                }
                if (list.isEmpty()) {
                    // An empty list still reaches the callback, after a toast that tells the user
                    // nothing could be restored.
                    ToastUtil.getInstance().showToastOnUiThread(activity, PayManager.noRestorableTips, false);
                }
                callback.result(list);
            }
        });
        helper.queryPurchases();
    }

    /** The token of the owned purchase of productId, "" if none. */
    public String restoreProduct(String productId) {
        Purchase purchase = findOwned(productId);
        return purchase == null ? "" : purchase.getPurchaseToken();
    }

    /** productIds: comma-separated. */
    public void loadProductInfo(String productIds) {
        // The string is split on commas as it is, so spaces around ids stay part of them; only
        // in-app products are requested.
        helper.queryProductDetails(BillingClient.ProductType.INAPP, Arrays.asList(productIds.split(",")),
                new ProductInfoListener() {
                    @Override
                    public void onProductsLoaded(List<ProductInfo> list) {
                        for (ProductInfo info : list) {
                            // Each answer adds or replaces entries by sku, and products loaded
                            // earlier that are missing from this answer remain.
                            productInfos.put(info.getSku(), info);
                        }
                    }
                });
    }

    /** The loaded ProductInfo as JSON, "" until loaded. */
    public String getProductInfo(String productId) {
        ProductInfo info = productInfos.get(productId);
        return info == null ? "" : new Gson().toJson(info);
    }

    private Purchase findOwned(String productId) {
        // A linear scan by first product id; TextUtils.equals also treats two nulls as equal.
        for (Purchase purchase : owned.values()) {
            if (TextUtils.equals(productId, purchase.getProducts().get(0))) {
                return purchase;
            }
        }
        return null;
    }

    private void log(String msg) {
        PayLogger.log(TAG, msg);
    }
}
