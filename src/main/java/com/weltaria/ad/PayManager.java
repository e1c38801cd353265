/*
 * Connects a shared payment base class to a Google Play billing helper. A game creates an order
 * through the order service, buys it through the helper, and the helper's callbacks report
 * failures and purchases back here. init builds the helper through initGooglePlay, and later calls
 * reach it through the payHelper field, so init must run before ordering, buying or restoring.
 * Order rows read from the local payment database decide whether a failure is reported and whether
 * a purchase still needs server confirmation. The purchase currency is saved in shared preferences
 * under DBT_GOOGLE_CURRENCY, and getCurrency reads it back.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.ReflectConstants;
import com.common.common.UserApp;
import resource.ResourceUtil;
import com.common.common.net.NetworkUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtil;
import com.common.common.utils.NumberUtils;
import net.rentarex.ResultCallback;
import com.weltaria.pay.DBTPayNewOrderOut;
import com.weltaria.pay.OrderVerifyUtil;
import com.common.pay.PayData;
import com.common.pay.PayManagerCom;
import com.common.pay.PaySqliteHelper;
import com.weltaria.pay.ResultHandler;
import com.weltaria.pay.oKSVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A single instance is obtained through getInstance. Most overrides run the base-class version
 * first and then forward to payHelper; the query methods forward only and return a default when no
 * helper exists.
 */
public class PayManager extends PayManagerCom {
    private final String TAG = "DBT-" + PayManager.class.getSimpleName();
    private DBTGooglePayUtil payHelper;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built instance.
     */
    private static volatile PayManager payManager = null;

    /**
     * These tip strings are resolved once, when the class is loaded, from the current app's string
     * resources. UserApp.curApp() must therefore already be usable the first time PayManager is
     * touched.
     */
    public static final String payFailedTips = ResourceUtil.getAndroidResourceString(UserApp.curApp(),
            "google_pay_payment_failed");
    public static final String userCanceledTips = ResourceUtil.getAndroidResourceString(UserApp.curApp(),
            "google_pay_user_canceled");
    public static final String installGooglePlayTips = ResourceUtil.getAndroidResourceString(UserApp.curApp(),
            "google_pay_install_google_play");
    public static final String networkErrorTips = ResourceUtil.getAndroidResourceString(UserApp.curApp(),
            "google_pay_network_error");
    public static final String noRestorableTips = ResourceUtil.getAndroidResourceString(UserApp.curApp(),
            "google_pay_no_restorable_purchases");

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static PayManager getInstance() {
        if (payManager == null) {
            synchronized (PayManager.class) {
                if (payManager == null) {
                    payManager = new PayManager();
                }
            }
        }
        return payManager;
    }

    public void initInApplication(Application application) {
        super.initInApplication(application);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The two-argument overload also calls the base init, so the base init runs twice on this
        // path; order caching is switched on by passing true.
        init(context, true);
    }

    public void init(Context context, boolean isCacheOrder) {
        super.init(context, isCacheOrder);

        log("init");

        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        initGooglePlay((Activity) context);
    }

    private void initGooglePlay(final Activity mContext) {
        // Each call replaces the helper, so a second init drops the helper built earlier and its
        // registered callback.
        payHelper = new DBTGooglePayUtil();
        // 商场的base64公钥，商场渠道提供
        String key = ReflectConstants.getPayConstant("Base64EncodedPublicKey",
                "Base64EncodedPublicKey", "Base64EncodedPublicKey");
        payHelper.initSDK(mContext, key, new DBTGooglePayCallback() {

            @Override
            public void onFail(String orderId, int toastCode,
                               String toastMsg, String errorMsg) {
                log("购买失败---orderId:" + orderId + ",toastMsg:" + toastMsg + ",errorMsg:" + errorMsg);

                // A failure with no order id has no database row or state machine to update, so it
                // is only logged.
                if (orderId == null || orderId.equals("")) {
                    return;
                }
                List<PayData> listDB = PaySqliteHelper.getInstance(mContext)
                        .queryByOrderId(orderId);
                if (listDB.size() > 0) {
                    log("购买失败---data:" + listDB.get(0).toString());

                    // A value of 2 in either serverStatus or status is treated as a finished
                    // trade, and the failure is dropped. For example, serverStatus 2 with status 0
                    // reports nothing, while serverStatus 1 with status 1 reports the failure and
                    // marks the order failed.
                    if (listDB.get(0).serverStatus == 2
                            || listDB.get(0).status == 2) {
                        // 交易成功了，异常
                    } else {
                        // 交易失败
                        payFailed(orderId, toastCode, toastMsg, errorMsg, true);
                        if (PayManager.this.payHelper != null) {
                            ((DBTGooglePayUtil) PayManager.this.payHelper)
                                    .setFailedOrderStateMachine(orderId);
                        }
                    }
                } else {
                    // With no local row for the order, the failure is still reported and the
                    // helper's state machine is still marked failed.
                    payFailed(orderId, toastCode, toastMsg, errorMsg, true);
                    if (PayManager.this.payHelper != null) {
                        ((DBTGooglePayUtil) PayManager.this.payHelper)
                                .setFailedOrderStateMachine(orderId);
                    }
                }

            }

            @Override
            public void doServerResult(boolean success,
                                       Map<String, String> maps, final Runnable runnable) {
                log("doServerResult---success:" + success);
                // maps must not be null, because this loop dereferences it before the success
                // check.
                for (Map.Entry<String, String> entry : maps.entrySet()) {
                    log(entry.getKey() + ":" + entry.getValue());
                }

                if (success) {
                    String platOrderNo = maps.get("platOrderNo");
                    String dbtOrderNo = maps.get("dbtOrderNo");
                    String productId = maps.get("productId");
                    String token = maps.get("token");
                    // Integer.parseInt throws NumberFormatException when quantity is missing or
                    // not numeric, so the helper must always send it on success.
                    int quantity = Integer.parseInt(maps
                            .get("quantity"));

                    log("platOrderNo:" + platOrderNo + ",dbtOrderNo:" + dbtOrderNo
                            + ",productId:" + productId + ",token:" + token);

                    // Both the local order number and the platform order number are required;
                    // without either, the purchase is neither confirmed nor acknowledged through
                    // runnable.
                    if (dbtOrderNo == null || dbtOrderNo.equals("")
                            || platOrderNo == null || platOrderNo.equals("")) {
                        return;
                    }

                    if (mContext != null) {
                        List<PayData> listDB = PaySqliteHelper
                                .getInstance(mContext).queryByOrderId(dbtOrderNo);
                        if (listDB.size() > 0) {
                            // A serverStatus of 1 counts as already confirmed, so the else branch
                            // skips platSucceed and runs runnable at once. Otherwise runnable runs
                            // only after onOrderSucceed; on onOrderFailed it is only logged and
                            // never run.
                            if (listDB.get(0).serverStatus != 1) {
                                platSucceed(dbtOrderNo, platOrderNo, productId, token,
                                        quantity, new OrderVerifyUtil.ZNDLR() {
                                            @Override
                                            public void onOrderSucceed(
                                                    String succeedOrderId,
                                                    String succeedPlatOrderId,
                                                    String verify) {
                                                log("onOrderSucceed---succeedOrderId:" + succeedOrderId +
                                                        ",succeedPlatOrderId:" + succeedPlatOrderId + ",verify:" + verify);

                                                if (runnable != null) {
                                                    runnable.run();
                                                }
                                            }

                                            @Override
                                            public void onOrderFailed(
                                                    String failOrderId,
                                                    String code,
                                                    String des) {
                                                log("onOrderFailed---failOrderId:" + failOrderId +
                                                        ",code:" + code + ",errorMsg:" + des);
                                            }
                                        });
                            } else {
                                // 已支付成功过了
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        } else {
                            // With no local row, the purchase is still sent for confirmation,
                            // using the same handling as when a row exists but is unconfirmed.
                            platSucceed(dbtOrderNo, platOrderNo, productId, token,
                                    quantity, new OrderVerifyUtil.ZNDLR() {

                                        @Override
                                        public void onOrderSucceed(String succeedOrderId, String succeedPlatOrderId, String verify) {
                                            log("onOrderSucceed---succeedOrderId:" + succeedOrderId +
                                                    ",succeedPlatOrderId:" + succeedPlatOrderId + ",verify:" + verify);

                                            if (runnable != null) {
                                                runnable.run();
                                            }
                                        }

                                        @Override
                                        public void onOrderFailed(String failOrderId, String code, String des) {
                                            log("onOrderFailed---failOrderId:" + failOrderId +
                                                    ",code:" + code + ",errorMsg:" + des);

                                        }
                                    });
                        }
                    }
                }
            }

            // Events from the helper are ignored.
            @Override
            public void doEvent(Map<String, String> maps) {

            }
        });

    }

    @Override
    public void newOrderInfo(final String productID, String goodsId, final ResultHandler<String> callback) {
        super.newOrderInfo(productID, goodsId, callback);

        // An empty network type is taken to mean no connection. The failure is then shown as a
        // toast and reported with code 10001 and an empty order id, through the base class's
        // shared instance.
        String netState = NetworkUtil.getNetworkType(mContext);
        if ("".equals(netState)) {
            ToastUtil.getInstance().showToastOnUiThread(mContext, networkErrorTips,false);
            PayManagerCom.getInstance().payFailed("", 10001, networkErrorTips, networkErrorTips, false);
            return;
        }

        String productName = payHelper.getProductName(productID);
        String productDesc = payHelper.getProductDesc(productID);
        String productPrice = payHelper.getProductPrice(productID);
        // The price comes from the helper's price string and falls back to 0.0 when that string
        // does not parse. For example, "4.99" becomes 4.99 and is then cast to float for the order
        // request.
        double price = NumberUtils.toDouble(productPrice, 0.0);

        // The order is created remotely with the channel "google". On success, the new order
        // number is given to the caller first, and then the Play purchase starts through
        // buyProduct.
        oKSVF.ZNDLR(this.mContext,
                productID, productName, productDesc, (float) price,
                "google", goodsId, new ResultCallback<DBTPayNewOrderOut>() {

                    @Override
                    public void onSuccess(DBTPayNewOrderOut data) {
                        String orderID = data.getOrderNo();
                        callback.result(orderID);
                        PayManager.this.buyProduct(productID, orderID);

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        // The caller always receives an empty order id on failure. Both failures
                        // use code 20001; an errorCode of "-1" only changes the detail text to the
                        // blacklist message.
                        callback.result("");
                        if ("-1".equals(errorCode))
                            PayManager.this.payFailed("", 20001, payFailedTips, "user in blacklist", false);
                        else
                            PayManager.this.payFailed("", 20001, payFailedTips, "create order fail", false);
                    }
                });
    }

    @Override
    public void buyProduct(final String productID, final String orderID) {
        super.buyProduct(productID, orderID);
        log("游戏调用购买产品产品ID:" + productID + ",orderID:" + orderID);

        final String productName = payHelper.getProductName(productID);
        final int productType = payHelper.getProductType(productID);
        final String productPrice = payHelper.getProductPrice(productID);

        // An empty name means the product id has no entry in the helper's local configuration. The
        // order is then failed and marked failed without contacting Play.
        if (TextUtils.isEmpty(productName)) {
            log("本地配置中没有对应的商品productID");
            payFailed(orderID, "Warnings to buy goods not configured, platform group programmer to modify.", true);
            payHelper.setFailedOrderStateMachine(orderID);
            return;
        }
        if (payHelper != null) {
            if (payHelper.isHaveGooglePlay(mContext)) {
                // The pay status is set to 1 before the ownership check, so it is in place when
                // any of the four callbacks below runs.
                setPayStatus(1);
                // The ownership check ends in one of four ways: allowBuy starts a normal purchase,
                // onFail reports the failure, onRetryPay re-enters buyProduct (and with it the
                // base buyProduct) from the start, and isAlreadyBuy reuses a purchase the user
                // already holds.
                payHelper.checkIsAlreadyBuy(productID, productType,
                        new DBTGooglePreviousCallback() {
                            @Override
                            public void allowBuy() {
                                log("checkIsAlreadyBuy---allowBuy");
                                payProduct(productID, orderID, productName, productType, productPrice);
                            }

                            @Override
                            public void onFail(int toastCode, String errorMsg) {
                                log("checkIsAlreadyBuy---onFail---code:" + toastCode + ",msg:" + errorMsg);
                                payFailed(orderID, toastCode, errorMsg,
                                        errorMsg, true);
                            }

                            @Override
                            public void onRetryPay() {
                                log("checkIsAlreadyBuy---onRetryPay");
                                PayManager.this.buyProduct(productID, orderID);
                            }

                            @Override
                            public void isAlreadyBuy(final DBTGoogleBean bean) {
                                log("checkIsAlreadyBuy---isAlreadyBuy");
                                String proId = bean.getProId();
                                if (payHelper != null) {
                                    // For a purchase the user already holds, the currency callback
                                    // saves the currency and then links the held purchase to this
                                    // new orderID through platSucceedDirect, using the bean's
                                    // platform order number and Google token.
                                    payHelper
                                            .buy((Activity) mContext, proId,
                                                    productName,
                                                    (float) NumberUtils.toDouble(productPrice,
                                                            0.0),
                                                    orderID, productType,
                                                    new DBTGooglePayCurrencyCallback() {

                                                        @Override
                                                        public void onGetCurrency(
                                                                String currency) {
                                                            SharedPreferencesUtil
                                                                    .getInstance()
                                                                    .setString(
                                                                            UserApp
                                                                                    .curApp(),
                                                                            "DBT_GOOGLE_CURRENCY",
                                                                            currency);
                                                            platSucceedDirect(orderID,
                                                                    bean.getPlatOrderNo(),
                                                                    bean.getProId(),
                                                                    bean.getGoogleToken(), null);

                                                        }
                                                    }, false);
                                }
                            }
                        });
            } else {
                payFailed(orderID, 20003,
                        installGooglePlayTips, installGooglePlayTips, true);
            }
        }
    }

    /**
     * Starts the actual Play purchase with the final flag set to true. Unlike the already-owned
     * path, the currency callback here only saves the currency and does not call
     * platSucceedDirect. Nothing happens when payHelper is null.
     */
    private void payProduct(String productID, final String orderID, final String productName, final int productType, final String productPrice) {
        if (payHelper != null) {
            payHelper.buy((Activity) mContext, productID,
                    productName,
                    (float) NumberUtils.toDouble(productPrice, 0.0),
                    orderID, productType,
                    new DBTGooglePayCurrencyCallback() {

                        @Override
                        public void onGetCurrency(String currency) {
                            SharedPreferencesUtil.getInstance()
                                    .setString(UserApp.curApp(),
                                            "DBT_GOOGLE_CURRENCY",
                                            currency);

                        }
                    }, true);
        }
    }

    /**
     * Forwards the activity's resume to the helper after the base class has handled it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (payHelper != null) {
            payHelper.onResume();
        }
    }

    /**
     * The helper call is posted to the UI thread of mContext and is skipped when mContext is null.
     * Only productID and the callback are passed to the helper.
     */
    @Override
    public void getSubscriptionResult(final String productID, final String purchaseToken,
                                      final SubscriptionResultCallback subscriptionResultCallback) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (payHelper != null) {
                        payHelper.getSubscriptionResult(productID, subscriptionResultCallback);
                    }
                }
            });
        }
    }

    /**
     * Returns "USD" until a purchase callback has saved a currency.
     */
    @Override
    public String getCurrency() {
        return SharedPreferencesUtil.getInstance().getString(
                UserApp.curApp(),
                "DBT_GOOGLE_CURRENCY", "USD");
    }

    /**
     * Reports false when no helper exists.
     */
    @Override
    public boolean isNeedRestore() {
        log("游戏调用：是否查询结束");
        boolean needRestore = false;
        if (payHelper != null) {
            needRestore = payHelper
                    .isNeedRestore();
        }
        return needRestore;
    }

    @Override
    public void startRestore(ResultHandler<List<Map<String, String>>> callback) {
        super.startRestore(callback);
        log("startRestore");

        // With no connection the callback is still invoked exactly once, with an empty list, so
        // the caller is not left waiting.
        String netState = NetworkUtil.getNetworkType(UserApp.curApp().getMainAct());
        if (netState.equals("")) {
            ToastUtil.getInstance().showToastOnUiThread(UserApp.curApp().getMainAct(), networkErrorTips,false);
            callback.result(new ArrayList<Map<String, String>>());
            return;
        }
        if (payHelper != null) {
            payHelper.startRestore(callback);
        }
    }

    /**
     * Returns an empty string when offline or when no helper exists; otherwise it returns whatever
     * token string the helper gives for productID.
     */
    @Override
    public String restoreProduct(String productID) {
        log("游戏调用：恢复购买productID：" + productID);
        String netState = NetworkUtil.getNetworkType(UserApp.curApp().getMainAct());
        if (netState.equals("")) {
            return "";
        }
        String token = "";
        if (payHelper != null) {
            token = payHelper
                    .restoreProduct(productID);
        }
        return token;
    }

    /**
     * The product ids string is passed to the helper unchanged, after the base class has received
     * it.
     */
    @Override
    public void loadProductInfo(String pids) {
        super.loadProductInfo(pids);
        log("loadProductInfo---skus:" + pids);

        if (payHelper != null) {
            payHelper.loadProductInfo(pids);
        }
    }

    /**
     * Returns an empty string when no helper exists.
     */
    @Override
    public String getProductInfo(String productID) {
        log("getProductInfo---sku:" + productID);

        String productInfoName = "";
        if (payHelper != null) {
            productInfoName = payHelper
                    .getProductInfo(productID);
        }
        return productInfoName;
    }

    /**
     * Messages are written at debug level under the tag "DBT-PayManager".
     */
    protected void log(String msg) {
        DevLog.logDebug(TAG, msg);
    }

    /**
     * Falls back to type 1 when no helper exists; otherwise the helper's type for the product is
     * returned.
     */
    @Override
    public int getProductType(String productID) {
        int type =1;
        if (payHelper != null) {
            type = payHelper.getProductType(productID);
        }
        return type;
    }
}
