package com.common.pay;

import android.app.Application;
import android.content.Context;

import com.common.common.utils.ToastUtil;
import com.weltaria.pay.OrderVerifyUtil;
import com.weltaria.pay.ResultHandler;

import java.util.List;
import java.util.Map;

import app.callback.GameCallbackHelper;

/**
 * The pay core under a store's PayManager: the local order records, the pay status, and the
 * outcome of each order for the user (a tip) and the game. The game hears each order through
 * GameCallbackHelper.trackPlatPayResultCallback: ordrStatus "0" = paid, otherwise the failure code.
 */
public class PayManagerCom {
    private static final String TAG = "PayModule-PayManagerCom";
    private static PayManagerCom instance;

    protected Context mContext;
    private boolean isCacheOrder;
    /** 0 idle, 1 paying. */
    private int payStatus;

    /** The subscription state of one product: status 1 active, 0 not, -1 unknown (query failed). */
    public interface SubscriptionResultCallback {
        void onResult(String productId, int status, String expiresDate);
    }

    public PayManagerCom() {
        instance = this;
    }

    /** The store's PayManager once it exists. */
    public static synchronized PayManagerCom getInstance() {
        if (instance == null) {
            new PayManagerCom();
        }
        return instance;
    }

    public void initInApplication(Application application) {
        log("initInApplication");
    }

    /** After the privacy agreement: opens the local order records. */
    public void initAfterPrivac(Application application) {
        log("initAfterPrivac");
        PaySqliteHelper.getInstance(application).getWritableDatabase();
    }

    public void init(Context context) {
        mContext = context;
    }

    /** isCacheOrder: keep a local record of each order. */
    public void init(Context context, boolean isCacheOrder) {
        mContext = context;
        this.isCacheOrder = isCacheOrder;
    }

    public void newOrderInfo(String productId, String goodsId, ResultHandler<String> callback) {
        log("newOrderInfo---productId:" + productId + ",goodsId:" + goodsId);
    }

    /** Records the order (status 0) before the store takes it; its order id is its sign. */
    public void buyProduct(String productId, String orderId) {
        if (isCacheOrder && mContext != null) {
            PayData data = new PayData();
            data.orderId = orderId;
            data.productId = productId;
            data.orderSign = orderId;
            PaySqliteHelper.getInstance(mContext).insert(data);
        }
    }

    public void onResume() {
    }

    public void getSubscriptionResult(String productId, String purchaseToken, SubscriptionResultCallback callback) {
    }

    public String getCurrency() {
        return "USD";
    }

    public boolean isNeedRestore() {
        return false;
    }

    public void startRestore(ResultHandler<List<Map<String, String>>> callback) {
    }

    public String restoreProduct(String productId) {
        return "";
    }

    public void loadProductInfo(String productIds) {
    }

    public String getProductInfo(String productId) {
        return "";
    }

    public int getProductType(String productId) {
        return 1;
    }

    /** The store the orders go to. */
    public String getPayChannel(String productId) {
        return "google";
    }

    public void setPayStatus(int status) {
        payStatus = status;
    }

    /** A failure without its own code. */
    public void payFailed(String orderId, String errorMsg, boolean showToast) {
        payFailed(orderId, 30001, errorMsg, errorMsg, showToast);
    }

    /** Shows toastMsg when showToast, and tells the game the order failed with code. */
    public void payFailed(String orderId, int code, String toastMsg, String errorMsg, boolean showToast) {
        log("payFailed---orderId:" + orderId + ",code:" + code + ",errorMsg:" + errorMsg);
        payStatus = 0;
        if (showToast) {
            ToastUtil.getInstance().showToastOnUiThread(mContext, toastMsg, false);
        }
        GameCallbackHelper.getInstance().trackPlatPayResultCallback(orderId, String.valueOf(code), errorMsg, "",
                System.currentTimeMillis(), "");
    }

    /** A paid, signature-checked purchase: verified against its open order, then the game is told. */
    protected void platSucceed(final String orderId, String platOrderNo, String productId, String token, int quantity,
                               final OrderVerifyUtil.ZNDLR callback) {
        log("platSucceed---orderId:" + orderId + ",productId:" + productId + ",quantity:" + quantity);
        OrderVerifyUtil.verify(mContext, orderId, platOrderNo, productId, token, new OrderVerifyUtil.ZNDLR() {
            @Override
            public void onOrderSucceed(String succeedOrderId, String platOrderId, String verify) {
                paid(succeedOrderId, platOrderId, verify);
                if (callback != null) {
                    callback.onOrderSucceed(succeedOrderId, platOrderId, verify);
                }
            }

            @Override
            public void onOrderFailed(String failOrderId, String code, String des) {
                payFailed(failOrderId, 30001, des, des, false);
                if (callback != null) {
                    callback.onOrderFailed(failOrderId, code, des);
                }
            }
        });
    }

    /**
     * A product the user already owns (a signature-checked purchase), given to this order without a
     * new payment; the order must be open, as in platSucceed.
     */
    protected void platSucceedDirect(String orderId, String platOrderNo, String productId, String token, Object extra) {
        log("platSucceedDirect---orderId:" + orderId + ",productId:" + productId);
        platSucceed(orderId, platOrderNo, productId, token, 1, null);
    }

    private void paid(String orderId, String platOrderNo, String token) {
        payStatus = 0;
        GameCallbackHelper.getInstance().trackPlatPayResultCallback(orderId, "0", "success", platOrderNo,
                System.currentTimeMillis(), token);
    }

    protected void log(String msg) {
        PayLogger.log(TAG, msg);
    }
}
