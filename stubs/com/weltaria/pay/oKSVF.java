// Stand-in for the maker's pay server's new-order call: the code shows no URL or protocol for it,
// so the stand-in is the call itself. It answers later, on the main thread, as the network would,
// with an order number made from the request (channel, product, time, sequence); a request
// without a product is refused.
package com.weltaria.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.rentarex.ResultCallback;

public class oKSVF {
    private static int sequence;

    public static void ZNDLR(Context context, final String productId, String name, String desc, float price,
                             final String channel, String goodsId, final ResultCallback<DBTPayNewOrderOut> callback) {
        final String orderNo = channel + Math.abs(productId.hashCode()) + System.currentTimeMillis() + (++sequence);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(productId)) {
                    callback.onFailed("1", "no product");
                } else {
                    callback.onSuccess(new DBTPayNewOrderOut(orderNo));
                }
            }
        });
    }
}
