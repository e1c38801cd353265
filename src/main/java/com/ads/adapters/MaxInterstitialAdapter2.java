/*
 * Loads and shows AppLovin MAX interstitial ads for one placement and turns MAX callbacks into the
 * base adapter's notify and report calls. startRequestAd takes the first comma-separated id from
 * the platform config and makes sure the MAX SDK is initialized; loadAd then builds or reuses a
 * MaxInterstitialAd, attaches its listeners and starts the load. A successful load is handled 200
 * ms later on the main thread, where the filling network, its price and the bidding data derived
 * from them go into fields that the getters and the show path read back. Revenue callbacks report
 * prices at once and a fuller purchase record 2 seconds later. startShowAd shows only a ready ad,
 * and onFinishClearCache detaches and drops the ad object.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.NumberUtils;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.BaseInterstitialAdapter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.BiddingReportManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;
import com.jh.utils.MaxReportManager.PurchaseReportData;

import config.AdNetworkConfig;
import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;
import app.route.AdsEventTracker;

import java.util.HashMap;
import java.util.UUID;

public class MaxInterstitialAdapter2 extends BaseInterstitialAdapter {
    public final static int ADPLAT_ID = 760;

    /**
     * Null until the first load; reused across loads while the pid stays the same, and set back to
     * null by onFinishClearCache.
     */
    private MaxInterstitialAd interstitialAd;
    private String mPid;

    /**
     * Looked up from the child placement after each fill and returned by getAdNetworkConfig; null
     * before the first fill.
     */
    private AdNetworkConfig mVirIds = null;
    /**
     * Extra fields for request reports: cleared at the start of each request and filled only when
     * the MAX exchange network fills.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * A new random id for each load, passed to MAX as a local extra parameter and reused in the
     * show and click event reports so those events match one load.
     */
    private String mediationUniqueId;
    private String childPlacementId;
    /**
     * Set only when a fill's price was replaced by the floor or was not positive, and reset to
     * empty on each request; loadNetWorkName keeps the last network that filled.
     */
    private String adNetWorkName = "";

    private String loadNetWorkName = "";


    /**
     * Revenue of the loaded ad: reset to 0 on each load and possibly raised to the floor by
     * isErrorMetaPrice.
     */
    private double ecpm = 0.0;

    public MaxInterstitialAdapter2(Context context, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    /**
     * Uses the MAX floor from the extra params when present, else the platform price. Only
     * below-floor prices from the one network name checked here are overwritten. Example: floor
     * 0.5, ecpm 0.2, name matching in any case gives ecpm 0.5 and true; the same prices with
     * another network return false and leave ecpm alone.
     */
    private boolean isErrorMetaPrice(String adNetWorkName) {

        double floorPrice;
        if (getPlatExtraParam() == null) {
            floorPrice = adPlatConfig.price;
        } else {
            floorPrice = getPlatExtraParam().getMaxFloorPrice();
        }
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(adNetWorkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    private void loadAd(String pid) {
        // A fresh ad object is made only on the first call or when the pid changes, and only then
        // registered with the cache manager; listeners are attached on every call.
        if (this.interstitialAd == null || !pid.equals(mPid)) {
            this.interstitialAd = new MaxInterstitialAd(pid);
            AdsCacheManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        }

        this.mPid = pid;
        // Clears per-load state so an earlier price or timeout success does not carry into this
        // load.
        ecpm = 0.0;
        isTimeOutSuccess = false;

        this.interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                log(" onAdLoaded");
                AdsEventTracker.getInstance().trackAd(ad);
                // Fill handling waits 200 ms on the main looper and is skipped if the request
                // timed out or the activity is finishing by then. ctx must be an Activity, since
                // it is cast in every such check.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                            String netWorkName = "";
                            if (ad.getNetworkName() != null) {
                                netWorkName = ad.getNetworkName();
                                loadNetWorkName = ad.getNetworkName();
                            }
                            log(" Inter Loaded name : " + netWorkName + " pid " + ad.getNetworkPlacement());
                            // Order matters: the virtual ids depend on the child placement, and
                            // both feed the price bean below.
                            childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(netWorkName, ad.getNetworkPlacement(), adzConfig, mPid, isBidding());
                            mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                            ecpm = ad.getRevenue();

                            // isErrorMetaPrice runs first and may raise ecpm, so the second test
                            // sees the raised value. Example: revenue 0 from the matching network
                            // with floor 0.3 makes ecpm 0.3 and passes on the first test; revenue
                            // 0 from any other network passes on the second. The report always
                            // uses the raw revenue.
                            if (isErrorMetaPrice(netWorkName) || ecpm <= 0) {
                                reportFilledValueEvent(netWorkName, childPlacementId, ad.getRevenue());
                                adNetWorkName = netWorkName;
                            }

                            // Runs before the success notice so canReportData and the exchange
                            // parameters are already set when success is reported.
                            setWFPlatformId(netWorkName);
                            notifyWFRequestAdSuccessWithTimeOut();
                            // The bean's success platform and second prices are stored here and
                            // read later by reportMaxValue through getMaxSecondPrice.
                            MaxPriceBean maxPriceBean = AdPlatManager.getInstance().getMaxPriceBean(ad, adzConfig, isBidding(),
                                    getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), ad.getRevenue());
                            setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                            setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                            reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                        }
                    }
                }, 200);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" onAdLoadFailed : " + error.getMessage());
                // Failures after a timeout or once the activity is finishing are dropped without
                // reporting.
                if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                    reportRequestAd();
                    notifyRequestAdFail(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" onAdDisplayed ");
                AdsEventTracker.getInstance().trackAd(ad);
                notifyShowAd();
                // Reported with this load's mediation id and ecpm as possibly raised to the floor.
                AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10001, adzConfig.adzType, ad.getNetworkName(), ecpm);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" onAdHidden ");
                AdsEventTracker.getInstance().trackAd(ad);
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" onAdClicked ");
                AdsEventTracker.getInstance().trackAd(ad);
                notifyClickAd();
                AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10002, adzConfig.adzType, ad.getNetworkName(), ecpm);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                AdsEventTracker.getInstance().trackAd(ad);
                log(" onAdDisplayFailed :" + error.getMessage());
                // Counts as a main-platform failure when the ad came from MAX's own network or its
                // exchange.
                boolean isMainShow = MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName());
                setShowFailMainPlat(isMainShow);
                notifyShowAdError(error.getCode(), error.getMessage());
            }
        });

        this.interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                // Stored creative id is read later by the revenue reports.
                setCreativeId(s);
            }
        });
        this.interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                AdsEventTracker.getInstance().trackAd(maxAd);
                log("onAdRevenuePaid " + maxAd);
                if (maxAd != null) {
                    double singleShowPrice = maxAd.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                    // The user value group price is saved only in waterfall mode, not when
                    // bidding.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(singleShowPrice);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
                    String netName = maxAd.getNetworkName();
                    boolean isReportMax = MaxNetworkUtils.isMaxMainNetWorkName(netName);
                    // isReportMax says whether MAX's own network served the ad; isMaxReport says
                    // whether the revenue passes the adz price filter for that network's platform.
                    boolean isMaxReport = AdPlatManager.canReportPurchase(maxAd.getRevenue(), AdPlatManager.getAdzPlatByName(netName), adzConfig.priceFilterMap);
                    String reportPid = MaxReportPid.getReportPid(maxAd, adzConfig, isBidding());
                    if (isMaxReport && maxAd.getRevenue() > 0) {
                        // Revenue is scaled by a million before formatting, for example 0.0025
                        // becomes 2500. Main networks report through reportAdvPrice and others
                        // through the bidding manager, keyed by the report pid.
                        String maxPrice = NumberUtils.formatPrice(maxAd.getRevenue() * 1000000.0);
                        if (isReportMax) {
                            reportAdvPrice(maxPrice, 1);
                        } else {
                            BiddingReportManager.getInstance().reportPrice(reportPid, maxPrice, mPid, creativeId);
                        }
                        reportUnionAdvPrice(maxPrice);
                    }
                    // Built now from revenue, platform, adz code, network, precision and the
                    // current show code; the creative id is set only when MAX gives one, and the
                    // rest is filled in reportMaxValue.
                    PurchaseReportData reportData = new PurchaseReportData(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, netName);
                    reportData.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    reportData.setJhAdzCode(AdsShowManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                    String creativeId = maxAd.getCreativeId();
                    if (creativeId != null) {
                        reportData.setCreativeId(creativeId);
                    }
                    fillAdQualityReportContext(reportData);
                    reportMaxValue(reportData, isReportMax, reportPid, isMaxReport);
                }
            }
        });
        // Retry, floor and mediation id are all set before loadAd so this load carries them;
        // request time and the union request are recorded after it starts.
        setAutoRetry();
        backFloorPriceToMax(interstitialAd);
        mediationUniqueId = UUID.randomUUID().toString();
        this.interstitialAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        this.interstitialAd.loadAd();
        setRotaRequestTime();
        reportUnionRequest();
    }
    /**
     * Completes the record after 2000 ms on the main thread, so the creative id, second prices and
     * show type are read as they stand then, not at revenue time. For networks other than MAX's
     * own, the creative id comes from what the bidding manager stored for the report pid.
     */
    private void reportMaxValue(PurchaseReportData reportData, boolean finalIsReportMax, String finalReportPid, boolean finalIsMaxReport) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reportData.setCreativeIdPrimary(creativeId);
                reportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                reportData.setSecond_price_max(getMaxSecondPrice());
                reportData.setSecond_price_backup(getMaxSecondPriceBackUp());
                if (finalIsReportMax) {
                    reportData.setCreativeIdSdk(creativeId);
                } else {
                    String realCreativeId = BiddingReportManager.getInstance().getCreativeId(finalReportPid);
                    reportData.setCreativeIdSdk(realCreativeId);
                }
                reportData.setShowType(InterstitialConfigUtils.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess));
                MaxReportManager.getInstance().reportMaxAppPurchase(reportData, finalIsMaxReport);
            }
        }, 2000);
    }
    /**
     * Called from loadAd after the ad object exists and before loadAd starts the request, so the
     * retry settings apply to that load.
     */
    private void setAutoRetry() {
        if (this.interstitialAd != null) {
            InterstitialConfigUtils.setInterstitialAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, interstitialAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    /**
     * MAX's own network allows reporting and reports the request; the exchange does the same but
     * first adds its platform id, a sub-platform flag and the parent platform id; any other
     * network disables canReportData and reports nothing here.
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
     * A floor from the extra params is always pushed to MAX; without them it is pushed only when
     * the custom param SetMaxIdPrice is "1", and a missing value counts as "0".
     */
    public void backFloorPriceToMax(MaxInterstitialAd maxInterstitialAd) {
        if (getPlatExtraParam() != null) {
            log(" 设置底价 " + getPlatExtraParam().getMaxFloorPrice());
            InterstitialConfigUtils.setIntBackFloorPriceToMax(maxInterstitialAd, getPlatExtraParam().getMaxFloorPrice());
        } else {
            String isMaxPrice = NumberUtils.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
            if (TextUtils.equals(isMaxPrice, "1")) {
                InterstitialConfigUtils.setIntBackFloorPriceToMax(maxInterstitialAd, getBidOrWfFloorPrice());
            }
        }
    }
    private void log(String content) {
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int isCacheRequest) {
        HashMap<String, Object> params = new HashMap<>();
        AdsEventTracker.getInstance().fillCreativeInfo(params, mPid, isCacheRequest);
        // Returns null instead of an empty map when the tracker added nothing.
        return params.isEmpty() ? null : params;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The listener is removed before the object is dropped so late callbacks from it no longer
        // reach this adapter; the next loadAd makes a new object.
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 805;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends this request through finish().
        finish();
    }


    @Override
    public boolean isLoaded() {
        // Ready only when the object exists and MAX reports it ready.
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startRequestAd() {
        // Clears parameters left by an earlier exchange fill.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }

        String pid = adPlatConfig.adIdVals;

        // Only the first id is used. split drops trailing empty strings, so "," or ",," give an
        // empty array and return false, while "" gives one empty id that the check below rejects.
        String[] params = pid.split(",");
        String adid;
        if (params.length < 1) {
            return false;
        }

        adid = params[0];
        log("广告开始 pid : " + adid);

        if (TextUtils.isEmpty(adid)) {
            return false;
        }


        // Refused when the activity is gone or the SDK may not init at request time; the creative
        // id is cleared before that init check.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        setCreativeId("");
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        adNetWorkName = "";
        MaxSdkManager.getInstance().setMediationProvider("max");
        // Loading starts only if the activity is still alive once init succeeds; an init failure
        // is reported only before a timeout. Returning true means the request started, not that an
        // ad filled.
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    log("onInitSucceed");
                    loadAd(adid);
                }

            }

            @Override
            public void onInitFail(Object o) {
                if (!isTimeOut) {
                    notifyRequestAdFail(0, "init fail");
                }
            }
        });

        return true;
    }


    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // The bidding price for the child placement is saved before showing; the UI-thread
            // task checks readiness again because the ad can be cleared or expire before it runs.
            BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.showAd((Activity) ctx);
                    }
                }
            });
        }
    }

}
