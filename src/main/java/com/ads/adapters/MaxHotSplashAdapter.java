/*
 * Loads and shows an AppLovin MAX app-open ad as a hot splash inside the base splash adapter's
 * request and notify cycle. startRequestAd takes the first configured ad id and starts the MAX SDK
 * through MaxSdkManager; on success loadAd builds a fresh MaxAppOpenAd wired to the load, revenue
 * and review listeners. The load listener works out the child placement id, virtual ids and eCPM,
 * then picks bidding or waterfall reporting and fills extraReportParameter for networks that are
 * not AppLovin. Each revenue event reports prices at once and posts a purchase record two seconds
 * later on the main looper.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.utils.NumberUtils;
import com.synovan.adapters.BaseInitManager;
import com.jh.bean.MaxPriceBean;
import com.jh.report.BiddingReportManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;

import config.AdNetworkConfig;
import config.AdzConfigBundle;
import config.PlatConfig;
import listener.AdListenerBundle;
import app.route.AdsEventTracker;

import java.util.HashMap;

public class MaxHotSplashAdapter extends BaseSplashAdapter {
    // Log tag
    private static final String TAG = "------Max HotSplash ";
    //平台id
    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    //广告id
    private String mPid;
    /**
     * Set only in onAdLoaded from the network name and network placement; startShowAd saves the
     * bidding price under it, so it stays null until a load has succeeded.
     */
    private String childPlacementId;
    /**
     * Replaced on every loadAd, and the previous instance is destroyed first; isLoaded and
     * startShowAd both read it.
     */
    private MaxAppOpenAd mMaxAppOpenAd;
    /**
     * Virtual ids matched to childPlacementId on load; when null, setBidPlatformId turns bidding
     * reporting off and adds no extra parameters.
     */
    private AdNetworkConfig mVirIds = null;
    //兼容sdk价格过低的问题
    private double ecpm = 0;
    /**
     * Filled only when the loaded price was raised to the floor or was not positive, and returned
     * by getAdNetworkName; reset to empty at each request.
     */
    private String adNetWorkName = "";
    /**
     * Name of the last loaded network; unlike adNetWorkName it is not reset when a new request
     * starts.
     */
    private String loadNetWorkName = "";
    /**
     * Cleared at each request start, filled by setBidPlatformId or setWFPlatformId, and handed to
     * callers as the same map, not a copy.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxHotSplashAdapter(ViewGroup viewGroup, Context context, AdzConfigBundle adzConfig,
                               PlatConfig platConfig, AdListenerBundle listener) {
        super(viewGroup, context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so the adapter needs an Activity context; a null or finishing
        // one refuses the request.
        if (! (ctx != null && !((Activity) ctx).isFinishing())) {
            return false;
        }
        // Clearing here stops platform ids from an earlier load from going out with this request's
        // report.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated id is used; an input such as ",," splits to zero entries
        // and fails here, while an empty string gives one empty id that the isEmpty check below
        // rejects.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return false;
        }

        mPid = adIds[0];

        log("广告开始 pid : " + mPid);

        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // Reset the network name and creative id so values from an earlier load are not reported
        // for this one.
        adNetWorkName = "";
        setCreativeId("");
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        MaxSdkManager.getInstance().setMediationProvider("max");
        // Returning true only means the request started; the result comes later through
        // notifyRequestAdSuccess or notifyRequestAdFail from the callbacks.
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitCallback() {

            @Override
            public void onInitSucceed(Object o) {
                if (! (ctx != null && !((Activity) ctx).isFinishing())) {
                    return;
                }
                log("onInitSucceed");
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure after the request has timed out is dropped, so no second failure
                // is reported.
                if (isTimeOut || !(ctx != null && !((Activity) ctx).isFinishing())) {
                    return;
                }
                log("onInitFail");
                notifyRequestAdFail(0, "init fail");
            }
        });
        return true;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    private void loadAd() {
        // Destroying the old ad before building a new one leaves a single instance attached to the
        // shared listeners.
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
        // Reset so getSDKPrice does not return the previous ad's price while this load is pending.
        ecpm = 0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid);
        mMaxAppOpenAd.setListener(maxAdListener);
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // Bidding reports both child and union bid requests; waterfall reports only the union
        // request here, and its per-request report comes later from setWFPlatformId or
        // onAdLoadFailed.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeIdTemp, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeIdTemp);
                // Stored so the delayed purchase report in reportMaxValue can read this creative
                // id.
                setCreativeId(creativeIdTemp);
            }
        });
        // The floor price must be applied before loadAd for it to affect this load.
        backFloorPriceToMax(mMaxAppOpenAd);
        mMaxAppOpenAd.loadAd();
        setRotaRequestTime();
    }


    @Override
    public void startShowAd() {
        log("startShowAd ");
        // Records the winning price against childPlacementId, which only exists after a successful
        // load.
        BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        Activity act = (Activity) ctx;
        // Showing runs on the UI thread, and isLoaded is checked again there, so a destroyed or
        // unready ad is skipped instead of shown.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Load results that arrive after timeout or once the activity is finishing are
            // ignored.
            if (isTimeOut || !(ctx != null && !((Activity) ctx).isFinishing())) {
                return;
            }
            log("onAdLoaded ");
            AdsEventTracker.getInstance().trackAd(ad);
            String splashNetWorkName = "";
            if (ad.getNetworkName() != null) {
                splashNetWorkName = ad.getNetworkName();
                loadNetWorkName = ad.getNetworkName();
            }

            log("mSplashLoadName: " + splashNetWorkName);
            childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(
                    splashNetWorkName, ad.getNetworkPlacement(), adzConfig, mPid,isBidding());

            mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
            // isErrorMetaPrice may change ecpm before the zero test: a Facebook ad with revenue
            // 0.5 and floor 2.0 raises ecpm to 2.0, and the filled-value event still carries the
            // raw 0.5; a revenue of 0 from another network is reported with ecpm left at 0.
            ecpm = ad.getRevenue();
            if (isErrorMetaPrice(splashNetWorkName) || ecpm <= 0) {
                reportFilledValueEvent(splashNetWorkName, childPlacementId, ad.getRevenue());
                adNetWorkName = splashNetWorkName;
            }
            // Bidding passes the eCPM to the success notice and union report; waterfall succeeds
            // without a price.
            if (isBidding()) {
                setBidPlatformId(splashNetWorkName);
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(splashNetWorkName);
                notifyRequestAdSuccess();
            }
            // Builds the second-price data from this ad and its virtual ids, then stores and
            // reports the winning platform.
            MaxPriceBean priceBean = AdPlatManager.getInstance().getMaxPriceBean(ad, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), ad.getRevenue());
            setMaxPriceSuccessPlat(priceBean.getMaxPriceSuccessPlat());
            setSecondPriceMax(priceBean.getSecondBidPrice(), priceBean.getSecondBidPriceBackUp(), priceBean.getPriceAdzPlat());
            reportMaxBidPriceRequestSuccess(priceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (isTimeOut || !(ctx != null && !((Activity) ctx).isFinishing())) {
                return;
            }
            log("onAdLoadFailed: errorCode: " + maxError.getCode() + " errorMsg: " + maxError.getMessage());
            // A waterfall failure still counts as a request report; in bidding that report does
            // not apply.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
            AdsEventTracker.getInstance().trackAd(ad);
            log("onAdLoadFailed：" + " errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            // The show failure is flagged as the main platform's when the network is AppLovin
            // itself or the AppLovin exchange.
            setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed: ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden: ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked: ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyClickAd();
        }
    };

    /**
     * Lifts a Facebook price that is below the bid or waterfall floor up to the floor and returns
     * true; any other network, or a price at or above the floor, is left alone.
     */
    private boolean isErrorMetaPrice(String networkName) {
        double floorPrice = getBidOrWfFloorPrice();
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int positionType) {
        HashMap<String, Object> extraCreativeInfo = new HashMap<>();
        String dealID = mPid;
        AdsEventTracker.getInstance().fillCreativeInfo(extraCreativeInfo, dealID, positionType);
        // Returns null rather than an empty map when the tracker added no creative info.
        return extraCreativeInfo.isEmpty() ? null : extraCreativeInfo;
    }

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            AdsEventTracker.getInstance().trackAd(ad);
            log("onAdRevenuePaid " + ad);
            if (ad != null) {
                String networkName = ad.getNetworkName();
                boolean isMaxMainPlat = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                // This local canReportPurchase is the price-filter result for this revenue event,
                // not the field canReportData that setBidPlatformId and setWFPlatformId set.
                boolean canReportPurchase = AdPlatManager.canReportPurchase(ad.getRevenue(), AdPlatManager.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                String reportIdFirst = MaxReportPid.getReportPid(ad, adzConfig, isBidding());
                if (canReportPurchase && ad.getRevenue() > 0) {
                    // Revenue is scaled by one million before reporting, so 0.0025 becomes about
                    // 2500.
                    String price = NumberUtils.doubleToString(ad.getRevenue() * 1E06);
                    // Main MAX networks report through reportAdvPrice; others go to
                    // BiddingReportManager under the report id with the current creative id.
                    if (isMaxMainPlat) {
                        reportAdvPrice(price, 1);
                    } else {
                        BiddingReportManager.getInstance().reportPrice(reportIdFirst, price, mPid, creativeId);
                    }
                    reportUnionAdvPrice(price);
                }

                // The purchase record is built even when canReportPurchase is false. The flag is
                // passed on to reportMaxValue rather than skipping the report.
                MaxReportManager.PurchaseReportData data = new MaxReportManager.PurchaseReportData(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
                data.setPrecisionTypeStr(ad.getRevenuePrecision());
                String creativeIdTemp = ad.getCreativeId();
                if (creativeIdTemp != null) {
                    data.setCreativeId(creativeIdTemp);
                }
                reportMaxValue(data, isMaxMainPlat, reportIdFirst, canReportPurchase);
            }
        }
    };

    /**
     * Posts the purchase record to the main looper after 2000 ms; creativeId and the second prices
     * are read when the task runs, so they hold whatever values are current then.
     */
    private void reportMaxValue(final MaxReportManager.PurchaseReportData data, final boolean isMaxMainPlat, final String reportIdFirst, final boolean canReportPurchase) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                data.setCreativeIdPrimary(creativeId);
                data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                data.setSecond_price_max(getMaxSecondPrice());
                data.setSecond_price_backup(getMaxSecondPriceBackUp());
                if (isMaxMainPlat) {
                    data.setCreativeIdSdk(creativeId);
                } else {
                    // For other networks the SDK creative id is looked up by the same report id
                    // the price was reported under.
                    String creativeIdSdk = BiddingReportManager.getInstance().getCreativeId(reportIdFirst);
                    data.setCreativeIdSdk(creativeIdSdk);
                }
                MaxReportManager.getInstance().reportMaxAppPurchase(data, canReportPurchase);
            }
        }, 2000);
    }

    /**
     * Bidding path: AppLovin enables data reporting, the exchange also records its platform id,
     * and any other network disables it and records its virtual ids, with bidding reporting
     * enabled only when those ids have bidding equal to 1.
     */
    private void setBidPlatformId(String networkName) {
        if (MaxNetworkUtils.isMaxApplovin(networkName)) {
            canReportData = true;
        } else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Waterfall path: only AppLovin and the exchange enable data reporting and send the request
     * report; other networks just disable data reporting.
     */
    private void setWFPlatformId(String networkName) {
        if (MaxNetworkUtils.isMaxApplovin(networkName)) {
            canReportData = true;
            reportRequestAd();
        } else if (MaxNetworkUtils.isMaxApplovinExchange(networkName)) {
            canReportData = true;
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    /**
     * Pushes the floor price to MAX only when the SetMaxIdPrice custom parameter equals "1".
     */
    public void backFloorPriceToMax(MaxAppOpenAd mMaxAppOpenAd) {
        String backFloorPriceStr = adzConfig.customParams.get("SetMaxIdPrice");
        String backFloorPriceType = NumberUtils.getStringOrDefault(backFloorPriceStr, "0");
        if (TextUtils.equals("1", backFloorPriceType)) {
            InterstitialConfigUtils.setHotSplashBackFloorPriceToMax(mMaxAppOpenAd, getBidOrWfFloorPrice());
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        if (isBidding()) {
            return 871;
        }
        return 805;
    }

    /**
     * The body is empty, so every log message is dropped.
     */
    private void log(String msg) {
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }
}
