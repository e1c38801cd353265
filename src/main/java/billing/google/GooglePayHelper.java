/*
 * Wraps the Google Play Billing client. initialize builds the client with this object as its
 * purchase listener and then connects. Each later request goes through executeServiceRequest: it
 * runs at once when connected, waits in a queue while a connection is in progress, or starts a new
 * connection that runs it. These requests are purchase queries, product detail queries, launching
 * a purchase, and acknowledging or consuming a token. After a successful setup,
 * checkFeatureSupport picks the BillingStrategy that performs queries and purchase launches.
 * Purchase results are moved to the main thread, filtered by a signature check against the stored
 * public key, and handed to the PurchaseCallback, while failures go to the listener stored by the
 * latest launchPurchaseFlow.
 */
package billing.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.weltaria.ad.PayManager;
import com.common.ad.ProductInfo;
import com.common.pay.PayData;
import com.common.pay.PayLogger;
import com.common.pay.PaySqliteHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import billinglistener.DetailsResponseListener;
import billinglistener.ProductInfoListener;
import billinglistener.PurchasesQueryListener;
import billingstrategy.BillingStrategy;
import billingstrategy.ProductDetailsStrategy;
import billingstrategy.SkuDetailsStrategy;
import payreport.PayTracker;

/**
 * Registered as the client's PurchasesUpdatedListener in initialize, so purchase results from the
 * billing library arrive at onPurchasesUpdated.
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    private static final String TAG = "PayModule-PayManagerGoogle-GooglePayHelper";

    private  Context context;
    /**
     * Static, so the key set by the latest initialize call is shared by every instance;
     * verifySignature reads it.
     */
    private static String publicKey = "";
    private   PurchaseCallback callback;
    /**
     * Holds the signature-verified purchases from the latest update; it is cleared at the start of
     * each update and passed to onPurchasesQueried.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens already sent for acknowledge or consume. The set is created by the first such call,
     * and a repeated token is skipped until clearPendingToken removes it.
     */
    private Set<String> pendingTokens;
    /**
     * Listener from the latest launchPurchaseFlow; it receives failure reports for the product in
     * currentProductId.
     */
    private PayResultListener failCallback;

    /**
     * Written in the connection callbacks and read by executeServiceRequest; volatile so a write
     * on one thread is seen on another.
     */
    private volatile boolean connected;

    private BillingClient billingClient;
    /**
     * Set only by checkFeatureSupport after a successful setup. Requests read it inside their
     * runnables, which run after setup.
     */
    private BillingStrategy queryStrategy;

    /**
     * True from startConnection until setup finishes or the service disconnects. While it is true,
     * executeServiceRequest queues requests instead of opening a second connection.
     */
    private volatile boolean serviceConnecting;


    /**
     * Requests queued during a connection attempt; they are run in order and cleared after a
     * successful setup.
     */
    private    List<Runnable> pendingRunnables = new ArrayList<>();

    /**
     * Stays -1 until the first setup result arrives, then holds the last setup response code,
     * which onResume checks.
     */
    private int setupResponseCode = -1;
    /**
     * Product of the purchase flow last launched. While it is empty, the failure branches in
     * doOnPurchasesUpdated report nothing.
     */
    private String currentProductId = "";
    /**
     * Maps a currency code to an API type; filled from the bundled JSON asset on the first lookup
     * and reused afterwards.
     */
    private Map<String,String>  countryCurrencyCodes;

    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        // Handles the result directly when already on the main thread and otherwise posts it to
        // the main looper, so doOnPurchasesUpdated always runs on the main thread.
        if(Looper.myLooper()==Looper.getMainLooper()){
            doOnPurchasesUpdated(billingResult, purchases);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doOnPurchasesUpdated(billingResult, purchases);
                }
            });
        }
    }

    /**
     * 根据google返回结构做对应的结果处理并回调给游戏业务层
     */
    private void doOnPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        log("doOnPurchasesUpdated---billingResult:" + billingResult.getResponseCode());
        // Cleared first so the list passed to onPurchasesQueried holds only purchases from this
        // update.
        this.purchases.clear();
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // An OK result with no purchase list counts as a failed purchase of the current
            // product and is reported with code 30001 through reportPayFailed.
            if (purchases == null) {
                if(!currentProductId.equals("")){
                    PayTracker.markResult(false, currentProductId);
                    PayTracker.track(false, currentProductId, PayTracker.PURCHASE_EVENT);
                    reportPayFailed(currentProductId, PayManager.payFailedTips, PayManager.payFailedTips, failCallback);
                }
            } else {
                // Each purchase passes through the signature check. A purchase that fails is
                // logged and left out, so onPurchasesQueried can receive an empty list.
                for (Purchase purchase : purchases) {
                    verifyAndAddPurchase(purchase);
                }
                //查询到交易完成的订单
                callback.onPurchasesQueried(this.purchases);
            }
        } else if (billingResult.getResponseCode()== BillingResponseCode.USER_CANCELED) {
            // User cancellation is reported with error code 30003 and the cancel tips, distinct
            // from the generic 30001 used for the other failures.
            PayLogger.error(TAG, "\u652f\u4ed8\u5931\u8d25:\u7528\u6237\u53d6\u6d88\u652f\u4ed8 onPurchasesUpdated() - user cancelled ");
            if(!currentProductId.equals("")){
                PayTracker.markResult(false, currentProductId);
                PayTracker.track(false, currentProductId, PayTracker.PURCHASE_EVENT);
                notifyFailOnMain(currentProductId, 30003, PayManager.userCanceledTips, PayManager.userCanceledTips, failCallback);
            }
        }else{
            // Any other response code is reported as 30001 with the code in the detail text; for
            // example, code 7 gives the detail "unknown resultCode:7".
            PayLogger.error(TAG, "\u652f\u4ed8\u5931\u8d25:\u5177\u4f53\u539f\u56e0\u53c2\u7167 google error code " + billingResult.getResponseCode());
            if(!currentProductId.equals("")){
                reportPayFailed(currentProductId, PayManager.payFailedTips, "unknown resultCode:" + billingResult.getResponseCode(), failCallback);
                PayTracker.markResult(false, currentProductId);
                PayTracker.track(false, currentProductId, PayTracker.PURCHASE_EVENT);
            }

        }
    }

    /**
     * 校验Google返回的订单签名并添加
     */
    private void verifyAndAddPurchase(Purchase purchase){
        // Checks the purchase's original JSON against its signature using the public key from
        // initialize.
        if (verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            log("Got a verified purchase: " + purchase);
            purchases.add(purchase);
        } else {
            PayLogger.error(TAG, "\u652f\u4ed8\u5931\u8d25: \u652f\u4ed8\u5546\u54c1\u9a8c\u7b7e\u5931\u8d25 \uff0c\u8bf7\u68c0\u67e5\u9879\u76ee\u4e2dBase64EncodedPublicKey\u503c\u662f\u5426\u6b63\u786e");
            log("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        }
    }

    /**
     * 查询google的所有历史订单数据并返回给到外部查询是否有未完成的订单
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
        // Feeds a successful purchase query back through the normal update path, so past purchases
        // are verified and delivered to onPurchasesQueried the same way as new ones.
        PayLogger.debug(TAG,"\u5df2\u62e5\u6709\u5546\u54c1\u67e5\u8be2\u7ed3\u675f queryPurchases ");
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || billingResult.getResponseCode() != BillingResponseCode.OK) {
            log("Billing client was null or result code (" + billingResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        log("Query inventory was successful.");

        this.purchases.clear();
        // Calls onPurchasesUpdated rather than doOnPurchasesUpdated so the handling moves to the
        // main thread when this callback arrives on another thread.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), purchases);
    }

    private boolean verifySignature(String signedData, String signature) {
        // An IOException from Security.verifyPurchase counts as a failed check, so the purchase is
        // dropped.
        try {
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private void log(String msg) {
        PayLogger.debug(TAG, msg);
    }

    /**
     * Returns -1 before the first setup result arrives.
     */
    public int getSetupResponseCode() {
        return setupResponseCode;
    }

    /**
     * 查询是否有历史未完成购买的订单
     */
    public void queryPurchases() {
        // Runs through executeServiceRequest, so the query waits for a connection. The strategy
        // receives the subscription feature check through isSubscriptionSupported.
        log("queryPurchases");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                queryStrategy.queryPurchases(billingClient, new PurchasesQueryListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        onQueryPurchasesFinished(billingResult, purchases);
                    }
                    @Override
                    public boolean isSubscriptionSupported() {
                        return areSubscriptionsSupported();
                    }
                });
            }
        });
    }

    /**
     * 确认非消耗商品以便通知Google已完成消耗避免再次请求发货
     * @param purchaseToken google返回的订单
     */
    public void acknowledgeNonConsumable(final String purchaseToken) {
        log("\u5f00\u59cb\u901a\u77e5\u6b64\u975e\u6d88\u8017\u5546\u54c1 acknowledgePurchase---purchaseToken:" + purchaseToken);
        // A token already in pendingTokens returns here without a second acknowledge request. It
        // stays blocked until clearPendingToken removes it.
        if (pendingTokens == null) {
            pendingTokens = new HashSet<>();
        } else if (pendingTokens.contains(purchaseToken)) {
            log("Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingTokens.add(purchaseToken);

        // Delivers the acknowledge result to onTokenHandled on the main thread, posting it when
        // the response arrives on another thread.
        final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                log("onAcknowledgePurchaseResponse---billingResult.getResponseCode():"+billingResult.getResponseCode());
                if(Looper.myLooper()==Looper.getMainLooper()){
                    callback.onTokenHandled(purchaseToken, billingResult);
                }else{
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenHandled(purchaseToken, billingResult);
                        }
                    });
                }

            }
        };
        // Deferred through executeServiceRequest, so the acknowledge is sent after a reconnect if
        // the client is not connected.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                billingClient.acknowledgePurchase(params,listener);

            }
        });
    }


    /**
     * 检查当期啊支付服务是否支持
     */
    private void checkFeatureSupport(){
        // Response code 0 equals BillingResponseCode.OK. On OK the ProductDetails-based strategy
        // is chosen; on any other code the SkuDetails-based one is used.
        BillingResult product_detailsResult = billingClient.isFeatureSupported("fff");
        log("product_details Result: " + product_detailsResult);

        if (product_detailsResult.getResponseCode() == 0) {
            queryStrategy = new ProductDetailsStrategy();
        } else {
            queryStrategy = new SkuDetailsStrategy();

        }


    }
    /**
     *    拉起支付流程
     */
    public void launchPurchaseFlow(Activity activity, String productId, Object productDetails, PayResultListener listener){

        // Returns before storing the listener or product id, so a null details object reports no
        // failure and leaves the previous flow's state in place.
        if(productDetails == null){
            log("initiatePurchaseFlow()\u6839\u636e\u4ea7\u54c1\u8be6\u60c5\u60f3\u8c37\u6b4c\u53d1\u8d77\u8d2d\u4e70\u5931\u8d25\uff0c\u53c2\u6570skuDetails\u4e3a\u7a7a");
            return ;
        }
        failCallback = listener;
        currentProductId = productId;
        String accountId ="";
        // If the local database has a saved order for this product, the first order's orderSign
        // becomes the account id passed to the purchase; otherwise the id stays empty.
        List<PayData> orderIds = PaySqliteHelper.getInstance(activity).queryByProductId(productId);
        if(orderIds.size()>0){
            accountId= orderIds.get(0).orderSign;
        }

        log("initiatePurchaseFlow---accountId:" + accountId);
        final  String finalAccountId = accountId;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Uses the activity, product id and details captured from the call; the launch
                // runs later if the connection must be set up first.
                queryStrategy.launchPurchase(billingClient, activity, productId, productDetails, finalAccountId);
            }
        });

    }
    /**
     * 主动向google查询商品详情信息
     */
    public void queryProductDetails(String productType, List<String> productIds, final ProductInfoListener listener) {
        // The two listener methods cover the SkuDetails and ProductDetails result types. Each
        // converts its results into ProductInfo objects and hands the list to listener.
        querySkuDetailsInternal(productType, productIds, new DetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // An error result, or a null or empty list, returns without calling listener, so
                // the caller gets no callback in that case.
                if (!(billingResult.getResponseCode() == BillingResponseCode.OK) || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    return;
                }
                PayLogger.debug(TAG,"\u52a0\u8f7d\u67e5\u8be2\u5546\u54c1\u8be6\u60c5\u6210\u529f \uff1a queryProductDetails onSkuDetailsResponse ");
                List<ProductInfo> skuInfoList = new ArrayList<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails == null ) {
                        continue;
                    }
                    String priceNum = skuDetails.getPrice();
                    // The greedy match runs from the first digit to the last one and strips
                    // currency symbols, so "US$1,234.99" gives "1,234.99". A price with fewer than
                    // two digits, such as "$5", does not match and stays unchanged.
                    Pattern pattern = Pattern.compile("(\\d.*\\d)");
                    Matcher matcher = pattern.matcher(skuDetails.getPrice());
                    if (matcher.find()) {
                        priceNum = matcher.group(1);
                    }
                    if(TextUtils.equals("subs",skuDetails.getType())){
                        log("\u8ba2\u9605\u5546\u54c1ID \uff1a "+skuDetails.getSku()+",\u8ba2\u9605\u5468\u671f\uff1a "+(TextUtils.isEmpty(skuDetails.getSubscriptionPeriod())?"\u672a\u77e5\u8ba2\u9605\u5468\u671f":SubscriptionPeriodUtil.formatPeriod(skuDetails.getSubscriptionPeriod())));
                    }

                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setSku(skuDetails.getSku());
                    productInfo.setTitle(skuDetails.getTitle());
                    productInfo.setDescription(skuDetails.getDescription());
                    productInfo.setPrice(priceNum);
                    productInfo.setPriceCountryCode(skuDetails.getPriceCurrencyCode());
                    // The country code and API code fields both get the currency code; the API
                    // type comes from the asset lookup.
                    productInfo.setPriceCountryApiCode(skuDetails.getPriceCurrencyCode());
                    productInfo.setPriceCountryApiType(queryCountryApiTypeByCode(skuDetails.getPriceCurrencyCode()));

                    skuInfoList.add(productInfo);
                }
                if (listener != null) {
                    listener.onProductsLoaded(skuInfoList);
                }
            }

            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                if (!(billingResult.getResponseCode() == BillingResponseCode.OK) || productDetailsList == null || productDetailsList.isEmpty()) {
                    return;
                }
                PayLogger.debug(TAG,"\u52a0\u8f7d\u67e5\u8be2\u5546\u54c1\u8be6\u60c5\u6210\u529f \uff1a queryProductDetails onProductDetailsResponse ");
                List<ProductInfo> skuInfoList = new ArrayList<>();
                for (ProductDetails skuDetails : productDetailsList) {
                    if (skuDetails == null) {
                        continue;
                    }
                    // These stay empty unless the product is inapp with one-time offer details or
                    // subs with subscription offers; otherwise the ProductInfo gets an empty price
                    // and currency.
                    String priceNum = "";
                    String priceCountryCode = "";
                    // productType为"inapp"时 为常规的一次性内购 为"subs"时为订阅商品
                    if ("inapp".equals(skuDetails.getProductType()) && skuDetails.getOneTimePurchaseOfferDetails()!=null) {
                        priceNum = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();//格式化后的展示金额 含货币符号
                        priceCountryCode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    } else if ("subs".equals(skuDetails.getProductType()) && skuDetails.getSubscriptionOfferDetails()!=null) {//订阅商品
                        // Takes the highest-priced phase of the first subscription offer. With <=,
                        // a later phase of equal price wins. For example, phases of 0 and 4990000
                        // micros give the second phase's formatted price.
                        long maxPrice = 0;
                        final List<ProductDetails.PricingPhase> pricingPhases = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                            if(maxPrice<=pricingPhase.getPriceAmountMicros()){
                                priceNum =pricingPhase.getFormattedPrice();
                                maxPrice = pricingPhase.getPriceAmountMicros();
                            }
                        }
                        // The billing period and currency come from the first phase, whichever
                        // phase set the price.
                        String  subscriptionPeriod = pricingPhases.get(0).getBillingPeriod();
                        log("\u8ba2\u9605\u5546\u54c1ID \uff1a "+skuDetails.getProductId()+",\u8ba2\u9605\u5468\u671f\uff1a "+(TextUtils.isEmpty(subscriptionPeriod)?"\u672a\u77e5\u8ba2\u9605\u5468\u671f":SubscriptionPeriodUtil.formatPeriod(subscriptionPeriod)));
                        // Falls back to the first phase's formatted price when the chosen phase's
                        // formatted price is empty.
                        if(TextUtils.isEmpty(priceNum)){
                            priceNum = pricingPhases.get(0).getFormattedPrice();
                        }
                        priceCountryCode = pricingPhases.get(0).getPriceCurrencyCode();
                    }

                    log("onProductDetailsResponse---priceNum :"+priceNum+", priceCountryCode : "+priceCountryCode);
                    // 提取数字
                    Pattern pattern = Pattern.compile("(\\d.*\\d)");
                    Matcher matcher = pattern.matcher(priceNum);
                    if (matcher.find()) {
                        priceNum = matcher.group(1);
                    }

                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setSku(skuDetails.getProductId());
                    productInfo.setTitle(skuDetails.getTitle());
                    productInfo.setDescription(skuDetails.getDescription());
                    productInfo.setPrice(priceNum);
                    productInfo.setPriceCountryCode(priceCountryCode);
                    productInfo.setPriceCountryApiCode(priceCountryCode);
                    // The currency code is looked up in the asset map; an unknown code gives an
                    // empty API type.
                    productInfo.setPriceCountryApiType(queryCountryApiTypeByCode(priceCountryCode));

                    skuInfoList.add(productInfo);
                }
                if (listener != null) {
                    listener.onProductsLoaded(skuInfoList);
                }
            }
        });
    }

    public void onResume() {
        log("onResume the manager.");
        // Skipped when the client is not built or the last setup result was not OK; otherwise it
        // rechecks owned purchases through queryPurchases.
        if (billingClient != null && getSetupResponseCode() == BillingResponseCode.OK) {
         queryPurchases();
        }
    }


    public void querySkuDetailsInternal(String productType, List<String> productIds, final DetailsResponseListener listener) {
        // queryStrategy is read inside the runnable, so a request queued before setup uses the
        // strategy chosen at setup.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                queryStrategy.queryProductDetails(billingClient, productType,productIds, listener);
            }
        });
    }


    /**
     * 订阅项目查询怎么样
     */
    public boolean areSubscriptionsSupported() {
        // Queries the client directly rather than through executeServiceRequest, so it needs
        // billingClient to have been built by initialize.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (!(billingResult.getResponseCode() == BillingResponseCode.OK)) {
            log("areSubscriptionsSupported() got an error response: " + billingResult);
        }

        return (billingResult.getResponseCode() == BillingResponseCode.OK);
    }

    /**
     * Must be called before the other methods, because it builds billingClient and sets the
     * callback they use. Pending purchases are enabled for one-time products.
     */
    public void initialize(final Activity activity, String base64Key, PurchaseCallback callback) {
        this.context = activity;
        publicKey = base64Key;
        this.callback = callback;
        billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(this)
                .build();
        // This runnable reports only onSetupSucceeded; requests queued meanwhile run right after
        // it in onBillingSetupFinished.
        startConnection(new Runnable() {
            @Override
            public void run() {
                log("Setup successful. Querying inventory.");
                GooglePayHelper.this.callback.onSetupSucceeded();

            }
        });
    }



    public void startConnection(final Runnable onConnected){
        // Marks a connection as in progress so that requests made meanwhile are queued in
        // pendingRunnables instead of starting another connection.
        serviceConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
                                          // Stops a repeated setup callback on this listener from
                                          // running onConnected and the queue again. It is set
                                          // only after a non-null onConnected has run.
                                          public boolean alreadyRun = false;

                                          @Override
                                          public void onBillingServiceDisconnected() {
                                              log("onBillingServiceDisconnected");
                                              // A disconnect clears both flags, so the next
                                              // executeServiceRequest starts a fresh connection.
                                              connected = false;
                                              serviceConnecting = false;
                                          }

                                          @Override
                                          public void onBillingSetupFinished(BillingResult billingResult) {
                                              if (alreadyRun){
                                                  log("onBillingSetupFinished. alReadyRun, return.");
                                                  return;
                                              }
                                              log("Setup finished. Response code: " + billingResult.getResponseCode());
                                              if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                                  // The strategy is chosen before connected is set, so
                                                  // any request that sees connected finds
                                                  // queryStrategy ready.
                                                  checkFeatureSupport();
                                                  connected = true;
                                                  serviceConnecting = false;
                                                  if (onConnected != null) {
                                                      onConnected.run();
                                                      alreadyRun = true;
                                                  }

                                                  // Queued requests run after onConnected, in the
                                                  // order they were added, and the queue is then
                                                  // emptied.
                                                  if(!pendingRunnables.isEmpty()){
                                                      log(" run cache runnable  ");
                                                      for (Runnable r : pendingRunnables) {
                                                          r.run();
                                                      }
                                                      pendingRunnables.clear();
                                                  }
                                              } else {
                                                  // On a failed setup the callback gets onSetupFailed,
                                                  // and queued requests are not run here.
                                                  connected = false;

                                                  serviceConnecting = false;
                                                  if(callback!=null){
                                                      callback.onSetupFailed();
                                                  }

                                              }

                                              // Recorded for both outcomes after the handling
                                              // above, so onResume sees the latest setup result.
                                              setupResponseCode = billingResult.getResponseCode();
                                          }
                                      }
        );
    }


    private void executeServiceRequest(Runnable runnable) {
        // Connected runs the request now. Connecting adds it to the queue for the next successful
        // setup. Otherwise a new connection starts with this request as onConnected, so it runs
        // after that setup succeeds.
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            if (serviceConnecting){
                log("executeServiceRequest is service connecting");
                pendingRunnables.add(runnable);
            }
            else
               startConnection(runnable);
        }
    }

    /**
     * 根据CountryCode查询服务端CountryApiCode
     * @param priceCountryApiCode 币种代码
     */
    private String queryCountryApiTypeByCode(String priceCountryApiCode) {
        PayLogger.debug(TAG,"queryCountryApiTypeByCode priceCountryApiCode = " + priceCountryApiCode );
        // The asset is read only while the map is null; the parsed map is cached for later calls.
        if(countryCurrencyCodes ==null){
            StringBuilder result = new StringBuilder();
            try {
                InputStream is = context.getResources().getAssets().open("google-currency.json");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                br.close();
                isr.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                PayLogger.debug(TAG,"queryCountryApiTypeByCode read google-currency.json exception");

            }
            String json = result.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,String>>(){}.getType();
            // Parsed as a flat JSON object of string keys and values, keyed by currency code.
            countryCurrencyCodes=  gson.fromJson(json,type);
        }
        // Currency codes absent from the map give an empty string.
        String priceCountryApiType = "";
        if(countryCurrencyCodes.containsKey(priceCountryApiCode)){
            priceCountryApiType = countryCurrencyCodes.get(priceCountryApiCode);
        }
        return priceCountryApiType;
    }


    public static void notifyFailOnMain(final String productId, final int errorCode, final String errorMsg, final String detailMsg, final PayResultListener l) {
        // Does nothing when the listener is null; otherwise it calls onFail on the main thread,
        // posting when called from another thread.
        if(l!=null){
            if(Looper.myLooper()==Looper.getMainLooper()){
                l.onFail(    productId,   errorCode, errorMsg, detailMsg);
            }else{
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFail(    productId,   errorCode, errorMsg, detailMsg);
                    }
                });
            }

        }


    }

    public static void reportPayFailed(String productId,String errorMsg, String detailMsg, PayResultListener l) {
        // Generic failure path with the fixed error code 30001; user cancellation calls
        // notifyFailOnMain directly with 30003.
        notifyFailOnMain(productId, 30001, errorMsg, detailMsg,l);

    }

    public void consumePurchase(final String purchaseToken) {
        log("\u5f00\u59cb\u6d88\u8017\u6b64\u4e00\u6b21\u6027\u5546\u54c1 consumeAsync---purchaseToken:" + purchaseToken);
        // Shares pendingTokens with acknowledgeNonConsumable, so a token already sent for
        // acknowledge is also skipped here.
        if (pendingTokens == null) {
            pendingTokens = new HashSet<>();
        } else if (pendingTokens.contains(purchaseToken)) {
            log("\u5f53\u524d\u5546\u54c1\u5df2\u88ab\u6d88\u8017 Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingTokens.add(purchaseToken);

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String token) {
                // Passes the token reported by the consume response to onTokenHandled, on the main
                // thread.
                if(Looper.myLooper()==Looper.getMainLooper()    ){
                    callback.onTokenHandled(token, billingResult);
                }else{
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenHandled(token, billingResult);
                        }
                    });
                }

            }
        };
        // Deferred through executeServiceRequest, so the consume request is sent after a reconnect
        // when needed.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                billingClient.consumeAsync(params, listener);

            }
        });

    }
    public void clearPendingToken(String token){
        // Unblocks a token so it can be acknowledged or consumed again; unknown tokens and a set
        // not yet created are ignored.
        if(pendingTokens!=null && pendingTokens.contains(token)){
            pendingTokens.remove(token);
        }

    }
}
