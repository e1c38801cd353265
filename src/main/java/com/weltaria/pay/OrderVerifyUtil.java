package com.weltaria.pay;

import android.content.Context;

import com.common.pay.PayData;
import com.common.pay.PaySqliteHelper;

import java.util.List;

/**
 * Checks a signature-checked Play purchase against the local order it names and records it paid.
 */
public class OrderVerifyUtil {

    public interface ZNDLR {
        void onOrderSucceed(String orderId, String platOrderId, String verify);

        void onOrderFailed(String orderId, String code, String des);
    }

    /**
     * An order with no open record (none, or one already paid or failed) fails, and so does one
     * recorded for another product; otherwise the order is marked paid and verified, and verify is
     * the purchase token.
     */
    public static void verify(Context context, String orderId, String platOrderNo, String productId, String token,
                              ZNDLR callback) {
        PaySqliteHelper db = PaySqliteHelper.getInstance(context);
        List<PayData> records = db.queryByOrderId(orderId);
        if (records.isEmpty() || records.get(0).status > 1) {
            callback.onOrderFailed(orderId, "1", "order " + orderId + " is not open");
            return;
        }
        if (!records.get(0).productId.equals(productId)) {
            callback.onOrderFailed(orderId, "1", "order " + orderId + " is for " + records.get(0).productId);
            return;
        }
        db.update(orderId, 2, 1, platOrderNo, token);
        callback.onOrderSucceed(orderId, platOrderNo, token);
    }
}
