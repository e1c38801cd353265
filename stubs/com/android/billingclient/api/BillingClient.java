// Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing): the
// Play Store can't be had here. Setup succeeds and every feature is supported; product details
// answer for the asked products that the game's catalogue (PayConstant$PayItem, what its Play
// Console would hold) lists, priced in USD; purchase queries answer OK with the purchases held
// (none: a launched purchase ends unpaid, the buyer leaves the sheet); consume and acknowledge
// answer OK for a held purchase's token, ITEM_NOT_OWNED for any other. Answers reach the listeners
// later, on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.ad.googlepay.PayConstant$PayItem;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, ERROR = 6, ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    /** The Play purchase sheet: its answer ends a launched purchase. */
    public interface PurchaseSheet {
        BillingResult show(Activity activity, String productId, String accountId, List<Purchase> bought);
    }

    /** The buyer here never pays: the sheet is left, unpaid. */
    public static final PurchaseSheet UNPAID = new PurchaseSheet() {
        @Override
        public BillingResult show(Activity activity, String productId, String accountId, List<Purchase> bought) {
            return BillingResult.of(BillingResponseCode.USER_CANCELED);
        }
    };
    public static PurchaseSheet purchaseSheet = UNPAID;

    /** Purchases the account owns and has not consumed, kept as Play keeps them across clients. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    public void startConnection(final BillingClientStateListener l) {
        later(new Runnable() {
            public void run() {
                l.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            list.addAll(owned);
        }
        later(new Runnable() {
            public void run() {
                l.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(p.productId);
            if (item != null && ProductType.INAPP.equals(p.productType)) {
                list.add(new ProductDetails(item.payId, item.title, item.des, item.price));
            }
        }
        later(new Runnable() {
            public void run() {
                l.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK), list);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(sku);
            if (item != null && ProductType.INAPP.equals(params.type)) {
                list.add(new SkuDetails(item.payId, item.title, item.des, item.price));
            }
        }
        later(new Runnable() {
            public void run() {
                l.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), list);
            }
        });
    }

    /** Shows the sheet; its answer comes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        later(new Runnable() {
            public void run() {
                List<Purchase> bought = new ArrayList<>();
                BillingResult result = purchaseSheet.show(activity, params.productId(), params.accountId, bought);
                boolean paid = result.getResponseCode() == BillingResponseCode.OK;
                if (paid) {
                    owned.addAll(bought);
                }
                listener.onPurchasesUpdated(result, paid ? bought : null);
            }
        });
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.purchaseToken;
        final Purchase held = held(token);
        owned.remove(held);
        later(new Runnable() {
            public void run() {
                l.onConsumeResponse(answer(held), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final Purchase held = held(params.purchaseToken);
        if (held != null) {
            held.acknowledged = true;
        }
        later(new Runnable() {
            public void run() {
                l.onAcknowledgePurchaseResponse(answer(held));
            }
        });
    }

    /** The owned purchase with this token, or null. */
    private static Purchase held(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    private static BillingResult answer(Purchase held) {
        return BillingResult.of(held != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private void later(Runnable r) {
        main.post(r);
    }
}
