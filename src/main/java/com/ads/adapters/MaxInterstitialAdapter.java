/*
 * Wraps an AppLovin MAX interstitial as an ad-platform adapter. startRequestAd takes the first
 * configured unit id and initializes the MAX SDK. It then either reuses a loaded ad parked in
 * MaxAdsCache under "pid_key" or creates and loads a new MaxInterstitialAd. The load listener
 * hands off to notifyAdLoad, which works out the winning child network, price and report
 * parameters on the main thread. The revenue listener reports paid revenue and sends a purchase
 * report two seconds later. If a C2S request times out after loading started, requestC2STimeOut
 * parks the in-flight ad in MaxAdsCache for a later request.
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
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;
import com.jh.utils.MaxReportManager.PurchaseReportData;

import config.AdNetworkConfig;
import config.InterstitialAdConfig;
import config.PlatConfig;
import explore.ExploreResultHolder.ExploreResult;
import listener.InterstitialAdCallback;
import app.route.AdsEventTracker;

import java.util.HashMap;
import java.util.UUID;

public class MaxInterstitialAdapter extends BaseInterstitialAdapter {
    // 渠道ID
    public static final int ADPLAT_C2S_ID = 859;

    /**
     * MAX ad unit id: the first comma-separated entry of adPlatConfig.adIdVals, set in
     * startRequestAd and also used as the prefix of the MaxAdsCache key.
     */
    private String mPid;
    private MaxInterstitialAd interstitialAd;
    /**
     * Child-network config looked up in notifyAdLoad from the resolved child placement; it stays
     * null until then, and setBidPlatformId treats null as "no bidding report".
     */
    private AdNetworkConfig mVirIds = null;
    /**
     * Cleared at the start of each request and filled by setBidPlatformId; getExtraReportParameter
     * hands out this same map instance, not a copy.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<String, Object>();

    /**
     * Reset to 0 in loadAd and set to the ad's revenue in notifyAdLoad, where isErrorMetaPrice may
     * raise it to floorPrice; display and click events report its current value.
     */
    private double ecpm = 0;
    private String mediationUniqueId;//贯穿整个生命周期的唯一 id
    /**
     * Set only in notifyAdLoad, and only when the price was floor-adjusted or is zero or less;
     * otherwise it keeps its previous value.
     */
    private String adNetWorkName = "";

    private String childPlacementId; // 子广告位
    /**
     * Set only in loadAd; requestC2STimeOut caches nothing unless it is true, so an ad reused from
     * the cache is never parked again.
     */
    private boolean isStartLoad; // 是否已开始加载
    private String loadNetWorkName = "";

    /**
     * Points at the cache entry when a timeout happens before a creative id is known, so the
     * review listener in loadAd can pass a late id on to that entry.
     */
    private MaxAdReviewListener maxCreativeIdListener;

    public MaxInterstitialAdapter(Context ctx, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        super(ctx, adzConfig, platConfig, listener);

    }

    /**
     * Has a side effect on ecpm. Example: ecpm 0.5, floorPrice 1.0, network "facebook" gives ecpm
     * 1.0 and returns true; with ecpm 1.2, or another network, nothing changes and it returns
     * false.
     */
    private boolean isErrorMetaPrice(String network) {
        // Facebook 价格低于底价时按底价处理
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(network)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }


    /**
     * Listeners are attached before loadAd() so no callback is missed. A fresh mediationUniqueId
     * is made per load, passed to MAX as a local extra parameter, and reused in the display and
     * click event reports.
     */
    private void loadAd() {
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        AdsCacheManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        ecpm = 0;
        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, ad);
                }
            }
        });
        interstitialAd.setRevenueListener(revenueListener);

        // Auto-retry and the optional floor price must be set on the ad before loadAd() is called.
        setAutoRetry();
        // 是否使用底价去对接 Max 进行竞价
        backFloorPriceToMax(interstitialAd);
        mediationUniqueId = UUID.randomUUID().toString();
        interstitialAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId); // 贯穿整个生命周期的唯一 id

        interstitialAd.loadAd();
        // The rota request time is recorded right after the load is started; a cached ad reused
        // later carries this time over.
        setRotaRequestTime();
        // 上报对应子聚合平台请求数量
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    /**
     * Converts each paid impression into price reports and a purchase report. The price goes to
     * reportAdvPrice for AppLovin's own networks, and otherwise to BiddingReportManager keyed by
     * child placement.
     */
    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            AdsEventTracker.getInstance().trackAd(ad);
            log("onAdRevenuePaid " + ad);
            // 获取收益价格
            if (ad != null) {
                double revenue = ad.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + revenue);
                // Max 广告价格回调
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
                String networkName = ad.getNetworkName();
                boolean isMainNetWorkCreative = com.jh.utils.MaxNetworkUtils.isMaxMainNetWorkName(networkName);
                boolean canReportPurchase = com.jh.utils.AdPlatManager.canReportPurchase(ad.getRevenue(), com.jh.utils.AdPlatManager.getAdzPlatByName(networkName), adzConfig.priceFilterMap);

                // This local shadows the childPlacementId field and is derived from the paid ad
                // itself rather than from the load result.
                String childPlacementId = MaxReportPid.getReportPid(ad, adzConfig, isBidding());
                if (canReportPurchase) {
                    if (ad.getRevenue() > 0) {
                        // Revenue is sent in millionths. For example, 0.0025 becomes 2500. Zero or
                        // negative revenue skips the price reports.
                        String price = NumberUtils.doubleToString(ad.getRevenue() * 1000000);
                        if (isMainNetWorkCreative) {
                            reportAdvPrice(price, 1);
                        } else {
                            // creativeId here is still the inherited field; the local creativeId
                            // is declared further down and is not yet in scope.
                            BiddingReportManager.getInstance().reportPrice(childPlacementId, price, mPid, creativeId);
                        }
                        reportUnionAdvPrice(price);
                    }
                }

                // The purchase report is built even when canReportPurchase is false; the flag is
                // passed along with it.
                PurchaseReportData data = new PurchaseReportData(ad.getRevenue(), adPlatConfig.platId,
                        adzConfig.adzCode, networkName);
                data.setPrecisionTypeStr(ad.getRevenuePrecision()); // 收益精度
                data.setJhAdzCode(AdsShowManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                // This id comes from the paid ad; the report only takes it when it is non-null,
                // and reportMaxValue later adds the adapter's own id as the primary one.
                String creativeId = ad.getCreativeId();
                if (creativeId != null) {
                    data.setCreativeId(creativeId);
                }
                fillAdQualityReportContext(data);
                reportMaxValue(data, isMainNetWorkCreative, childPlacementId, canReportPurchase);

            }
        }
    };


    private void setAutoRetry() {
        if (interstitialAd != null) {
            InterstitialConfigUtils.setInterstitialAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, interstitialAd, adPlatConfig, adzConfig.adzCode);
        }
    }


    /**
     * Posts the purchase report 2000 ms later on the main looper. By the time run() executes,
     * values from other callbacks have usually arrived: the creative id from the review listener
     * and the second prices set in notifyAdLoad. The creativeId field is read at that later
     * moment.
     */
    private void reportMaxValue(PurchaseReportData data, boolean isMainNetWorkCreative, String childPlacementId, boolean canReportPurchase) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                data.setCreativeIdPrimary(creativeId);
                data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                data.setSecond_price_max(getMaxSecondPrice());
                data.setSecond_price_backup(getMaxSecondPriceBackUp());
                // When explore metadata exists, its request count is used as the show type;
                // otherwise the show type is left unset.
                ExploreResult maxPreAdInfo = customExploreReportMeta;
                if (maxPreAdInfo != null) {
                    int requestCount = maxPreAdInfo.getRequestCount();
                    data.setShowType(requestCount);
                }
                // For AppLovin's own networks the SDK creative id is this adapter's id; for child
                // networks it is whatever BiddingReportManager stored for the child placement.
                if (isMainNetWorkCreative) {
                    data.setCreativeIdSdk(creativeId);
                } else {
                    // 从BiddingReportManager获取creativeId
                    String creativeIdFromBiddingReportManager = BiddingReportManager.getInstance().getCreativeId(childPlacementId);
                    data.setCreativeIdSdk(creativeIdFromBiddingReportManager);
                }
                MaxReportManager.getInstance().reportMaxAppPurchase(data, canReportPurchase);
            }
        }, 2000);
    }

    /**
     * Sorts the winning network into three cases. AppLovin itself only allows data reporting. The
     * AppLovin exchange is tagged with the exchange platform id and the parent platform. Any other
     * network disables data reporting and takes its platform ids from mVirIds.
     */
    private void setBidPlatformId(String networkName) {
        if (com.jh.utils.MaxNetworkUtils.isMaxApplovin(networkName)) { // 主网络数据
            canReportData = true;
        } else if (com.jh.utils.MaxNetworkUtils.isMaxApplovinExchange(networkName)) { // 主网络exchange
            extraReportParameter.put("platformId", getMaxExchangePlatId()); // MAX Exchange
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);

            canReportData = true;
        } else { // 子网络数据
            canReportData = false;
            // With no child config there is nothing to fill, so bidding reports are disabled and
            // no parameters are added.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            // Bidding reports are enabled only when the child config's bidding flag is exactly 1.
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);// 对应广告位平台 id
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }


    /**
     * A null ad is ignored. Processing runs 500 ms later on the main looper, and a cached ad's
     * info goes through this same path. It resolves the child placement and config before any
     * price or platform reporting reads them.
     */
    private void notifyAdLoad(MaxAd maxAd) {
        if (maxAd == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = "";
                // The network name defaults to "" when MAX gives none, so later lookups never get
                // null; loadNetWorkName keeps its old value in that case.
                if (maxAd.getNetworkName() != null) {
                    name = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                log(" Inter Loaded name : " + name + " pid " + maxAd.getNetworkPlacement());
                childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                ecpm = maxAd.getRevenue();
                // isErrorMetaPrice runs first, so a low Facebook price is lifted even when
                // positive; if it returns true the ecpm check is skipped. The filled-value event
                // gets the raw revenue, not the adjusted ecpm.
                if (isErrorMetaPrice(name) || ecpm <= 0) {
                    reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
                    adNetWorkName = name;
                }


                setBidPlatformId(name);

                // Success is reported with the possibly floor-adjusted ecpm, which becomes the
                // price this adapter competes with.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                // 获取MAX竞价平台数据， 上报对应MAX 仲裁成功对应的子聚合平台请求数量
                MaxPriceBean maxPriceBean = com.jh.utils.AdPlatManager.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds),
                        getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());

                // The price bean gives the winning platform and the second and backup prices,
                // which reportMaxValue later reads through getMaxSecondPrice and
                // getMaxSecondPriceBackUp.
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat()); // 设置 max 价格胜利的平台
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
            }
        }, 500);
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    /**
     * Shared by fresh loads and by cached ads, which startRequestAd re-points to this instance.
     */
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log(" onAdLoaded ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyAdLoad(ad);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log(" onAdLoadFailed : " + error.getMessage());
            // A load failure is forwarded with MAX's error code and message; nothing is retried
            // here apart from the auto-retry set on the ad.
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log(" onAdDisplayed ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyShowAd();
            // The display event carries the per-load mediationUniqueId and the current ecpm.
            AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10001, adzConfig.adzType
                    , ad.getNetworkName(), ecpm);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            AdsEventTracker.getInstance().trackAd(ad);
            log(" onAdDisplayFailed :" + error.getMessage());
            // The show failure counts as a main-platform failure only when the network is AppLovin
            // or the AppLovin exchange.
            boolean isMapp = MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName());
            setShowFailMainPlat(isMapp);
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log(" onAdClicked ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyClickAd();
            AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10002, adzConfig.adzType
                    , ad.getNetworkName(), ecpm);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log(" onAdHidden ");
            AdsEventTracker.getInstance().trackAd(ad);
            notifyCloseAd();
        }
    };

    /**
     * Controlled by the custom param SetMaxIdPrice. A missing value defaults to "0", and only the
     * exact string "1" sends the bid or waterfall floor price to MAX.
     */
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd) {
        // 是否需要设置，设置 1 设置 0 不设置，默认不设置
        String needSet = NumberUtils.getString(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(needSet, "1")) {
            InterstitialConfigUtils.setIntBackFloorPriceToMax(interstitialAd, getBidOrWfFloorPrice());
        }
    }

    /**
     * Returns true once SDK init has been requested; the load itself starts later in
     * onInitSucceed. ctx is cast to Activity, so it must be an Activity.
     */
    @Override
    public boolean startRequestAd() {
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // An empty config splits into one empty entry, so the length check passes and the isEmpty
        // check below rejects it; ",abc" is rejected the same way.
        String adIdVals[] = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        mPid = adIdVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }

        MaxSdkManager.getInstance().setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitFail(Object error) {
                log("onInitFail");
            }

            @Override
            public void onInitSucceed(Object data) {
                log("onInitSucceed");
                // Init can finish after the activity has closed or the request has timed out; in
                // that case nothing is loaded.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }

                // Same key format as requestC2STimeOut and isRequestingC2SInstanceAds: unit id,
                // '_' and the adz code/type key.
                String key = mPid + '_' + getPlatAdzCodeAdzTypeKey();
                MaxCachedAd adsBean = MaxAdsCache.getMaxAds(key);
                if (adsBean == null) {
                    loadAd();
                } else {
                    // A cache entry that exists but has not finished loading leads to neither a
                    // new load nor a load notification in this request.
                    if (adsBean.isLoadAds() && adsBean.getInterstitialAd() != null) {
                        log("存在缓存，直接使用");
                        // The entry is removed before reuse so no other request can take the same
                        // ad.
                        MaxAdsCache.removeMaxAds(key);
                        // 沿用缓存阶段的 startRotaRequestTime
                        setStartRotaRequestTime(adsBean.getStartRotaRequestTime());
                        interstitialAd = adsBean.getInterstitialAd();
                        // The cached ad's listeners are re-pointed to this adapter so its load,
                        // show and revenue callbacks land here.
                        interstitialAd.setListener(adListener);
                        interstitialAd.setRevenueListener(revenueListener);
                        if (!TextUtils.isEmpty(adsBean.getCreativeId())) {
                            setCreativeId(adsBean.getCreativeId());
                        }else {
                            // If the creative id was not generated while the ad was cached, a
                            // listener on the entry sets it here when it arrives.
                            adsBean.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                                    setCreativeId(creativeId);
                                }
                            });
                        }
                        notifyAdLoad(adsBean.getAdInfo());
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        if (!isStartLoad) {
            return;
        }
        if (interstitialAd != null) {
            String key = mPid + '_' + getPlatAdzCodeAdzTypeKey();
            MaxCachedAd cacheEntity = new MaxCachedAd(key, interstitialAd);
            cacheEntity.setStartRotaRequestTime(getStartRotaRequestTime());
            if (!TextUtils.isEmpty(creativeId)){
                cacheEntity.setCreativeId(creativeId);
            }else {
                // 设置回调
                maxCreativeIdListener = cacheEntity;
            }
            MaxAdsCache.putMaxAds(key, cacheEntity);
        }
    }


    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the ad belongs to the cache entry, so its listener and reference are
        // left in place.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }


    /**
     * The bidding price is saved before showing. The show runs on the UI thread, where readiness
     * is checked again because the ad may have changed in between.
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // 保存本地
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

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * True only while an entry for this unit exists in the cache and has not finished loading.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String adIdVals[] = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        String adId = adIdVals[0];
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        String key = adId + '_' + getPlatAdzCodeAdzTypeKey();
        MaxCachedAd adsMax = MaxAdsCache.getMaxAds(key);
        if (adsMax == null) {
            return false;
        }
        if (adsMax.isLoadAds()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // Used by setBidPlatformId as the platformId for AppLovin exchange wins.
        return 871;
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
    protected int getMediationType() {
        return 3;
    }

    /**
     * Returns null rather than an empty map when the tracker adds nothing for this unit and key.
     */
    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int keyInt) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        AdsEventTracker.getInstance().fillCreativeInfo(params, mPid, keyInt);
        return !params.isEmpty() ? params : null;
    }

    private void log (String msg) {

    }

}
