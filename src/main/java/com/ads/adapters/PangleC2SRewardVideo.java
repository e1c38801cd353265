/*
 * Loads and shows a Pangle rewarded video in both waterfall and bidding mode, switching on
 * isBidding. startRequestAd initialises the SDK; once init succeeds it resets the per-request
 * state and starts a load whose result arrives in loadListener. onAdLoaded reads the winning eCPM,
 * applies a floor check in waterfall mode and looks up virtual ids for the winning child
 * placement. It then sets the reporting flags and extraReportParameter through setBidPlatformId or
 * setWFPlatformId before notifying success. Revenue callbacks during showing feed reportAdRevenue,
 * and getSDKPrice exposes the stored eCPM.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxReportManager;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.PangleInitManager;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;

import java.util.HashMap;

/**
 * @功能介绍：穿山甲激励视频
 */
public class PangleC2SRewardVideo extends AbstractS2sAdapter {
    public static final int ADPLAT_ID = 393;
    public static final int ADPLAT_C2S_ID = 439;
    private PAGRewardedAd pagRewardedAd;
    /**
     * Winning revenue parsed in onAdLoaded; reset to 0 when each load starts, and 0 when the value
     * cannot be parsed.
     */
    private double ecpm = 0;
    /**
     * Unit id of the current load, paired with the child placement to look up mVirIds.
     */
    private String jhId;
    /**
     * Reset to null at each load start and set from the lookup in onAdLoaded; both set*PlatformId
     * methods branch on it.
     */
    private AdNetworkConfig mVirIds = null;
    private String childPlacementId;
    /**
     * Report fields for the current load, cleared at each load start, filled from mVirIds and
     * returned by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<String, Object>();

    public PangleC2SRewardVideo(Context ctx, AdPlatConfig adPlatConfig, PlatConfig platConfig, AdListener adListener) {
        super(ctx, adPlatConfig, platConfig, adListener);
    }

    private void log(String msg) {
        String tag;
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Pangle" + "JH C2S Video ";
        } else {
            tag = adPlatConfig.platId + "------Pangle" + "JH Video ";
        }
        LogUtil.LogDByDebug(tag + msg);
    }
    /**
     * Sets the reporting flags for a bidding load from the winning network name; only "pangle"
     * enables canReportData. With virtual ids, canReportBidding follows mVirIds.bidding == 1 in
     * both branches and the five report fields are filled. Without them, a non-pangle winner
     * clears canReportBidding, while a pangle winner leaves it unchanged.
     */
    private void setBidPlatformId(String platformId) {
        if (TextUtils.equals(platformId, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
            } else {
                canReportData = true;
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }
    /**
     * Waterfall counterpart: a pangle winner enables canReportData, copies the virtual id fields
     * when present and then calls reportRequestAd; any other network only clears canReportData.
     * canReportBidding is never changed here.
     */
    private void setWFPlatformId(String platformId) {

        if (TextUtils.equals(platformId, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
                reportRequestAd();
            } else {
                canReportData = true;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }
        } else {
            canReportData = false;
        }
    }

    @Override protected int getMediationType() {
        return 581;
    }

    @Override public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * adIdVals needs at least two comma-separated values, app id then unit id; "app,unit" passes,
     * while "app" or "app," splits to one value and returns false.
     */
    @Override public boolean startRequestAd() {
        log(" 广告开始");
        String[] mPangles = adPlatConfig.adIdVals.split(",");
        if (mPangles.length < 2) {
            return false;
        }

        String appid = mPangles[0];
        String adunitid = mPangles[1];

        log("appkey : " + appid);
        log("pid : " + adunitid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(adunitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Returns true as soon as init is requested, and the load starts only in onInitSucceed.
        // A failed init is notified as a request failure in onInitFail.
        PangleInitManager.getInstance().initSDK(ctx, appid, new BaseInitManager.SdkInitCallback() {
            // Previous report fields, price and virtual ids are reset before the new load, so this
            // request's callbacks do not reuse them.
            @Override public void onInitSucceed(Object o) {
                log("start load");
                extraReportParameter.clear();
                ecpm = 0;
                jhId = adunitid;
                mVirIds = null;
                PAGRewardedRequest request = new PAGRewardedRequest(ctx);
                PAGRewardedAd.loadAd(adunitid, request, loadListener);
                // Bidding loads send both child and union bid requests; waterfall loads send only
                // the union request.
                if (isBidding()) {
                    reportChildBidRequest();
                    reportUnionBidRequest();
                } else {
                    reportUnionRequest();
                }
                setRotaRequestTime();
            }
            @Override public void onInitFail(Object o) {
                log("init fail");
                notifyRequestAdFail(-999, "init fail");
            }
        });

        return true;
    }

    /**
     * Any non-positive eCPM is returned as 0, e.g. a revenue of -1 or one that could not be
     * parsed.
     */
    @Override public double getSDKPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        return 0D;
    }

    /**
     * True only when onAdLoaded stored an ad and the SDK still reports it ready.
     */
    @Override public boolean isLoaded() {
        return this.pagRewardedAd != null && this.pagRewardedAd.isReady();
    }

    @Override public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override public void run() {
                // The show is skipped without notice when the ad is gone or no longer ready.
                if (pagRewardedAd != null && pagRewardedAd.isReady()) {
                    log(" showVideo ");
                    pagRewardedAd.show((Activity) ctx);
                }
            }
        });
    }

    /**
     * Dropping the reference makes isLoaded return false afterwards.
     */
    @Override public void onFinishClearCache() {
        log("onFinishClearCache");
        if (pagRewardedAd != null) {
            pagRewardedAd = null;
        }
    }

    @Override public boolean isCacheRequest() {
        return false;
    }


    private PAGRewardedAdLoadCallback loadListener = new PAGRewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
            // Callbacks arriving after a timeout or after the activity finishes are ignored, so no
            // late success or failure is notified.
            if (isTimeOut
                    || ctx == null
                    || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" onAdLoaded ");
            // Each failure path in this method calls reportRequestAd before notifying in waterfall
            // mode; bidding mode only notifies the failure.
            if (pagRewardedAd == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }

            PangleC2SRewardVideo.this.pagRewardedAd = pagRewardedAd;

            PangleC2SRewardVideo.this.pagRewardedAd.setAdInteractionCallback(new PAGRewardedAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyVideoStarted();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed");
                    notifyCloseVideoAd();
                }

                // Without an error model, the show error is reported with code 0.
                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                    String msg = "onAdShowFailed";
                    int code = 0;
                    if (pagErrorModel != null) {
                        msg = " onAdShowFailed " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
                        code = pagErrorModel.getErrorCode();
                    }
                    log(msg);
                    notifyShowAdError(code, msg);
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    log(" onUserEarnedReward");
                    notifyVideoRewarded("");
                    notifyVideoCompleted();
                }

                @Override
                public void onUserEarnedRewardFail(@NonNull PAGErrorModel pagErrorModel) {
                    if (pagErrorModel != null) {
                        log(" onUserEarnedRewardFail " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage());
                    }
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo adEcpmInfo) {
                    log(" onAdReturnRevenue " + adEcpmInfo);
                    if (adEcpmInfo == null) {
                        return;
                    }
                    // Falls back to getAdPrice when the SDK revenue is missing, zero or negative;
                    // e.g. "0" uses getAdPrice(), while "0.004" is used as is.
                    double adPrice = NumberUtils.safeDouble(adEcpmInfo.getRevenue(), 0);
                    double price = adPrice > 0 ? adPrice : getAdPrice();
                    reportAdRevenue(adEcpmInfo, price);
                }
            });
            // The winning eCPM comes from getPAGRevenueInfo().getWinEcpm(); a missing value at
            // either step fails the load.
            PAGRevenueInfo revenueInfo = PangleC2SRewardVideo.this.pagRewardedAd.getPAGRevenueInfo();
            if (revenueInfo == null) {
                log(" revenueInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "revenueInfo is null");
                return;
            }
            PAGAdEcpmInfo ecpmInfo = revenueInfo.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }
            log(" onAdLoaded adSourceName " + ecpmInfo.getAdnName()
                    + " adSourceId " + ecpmInfo.getPlacement()
                    + " ecpm " + ecpmInfo.getRevenue()
                    + " isBiddingNetwork " + ecpmInfo.getBiddingType()
                    + " jhID " + ecpmInfo.getAdUnit());
            log(" onAdLoaded"
                    + " getCpm " + ecpmInfo.getCpm()
                    + " getCurrency " + ecpmInfo.getCurrency()
                    + " getAdFormat " + ecpmInfo.getAdFormat()
                    + " getPrecision " + ecpmInfo.getPrecision());

            // Revenue that cannot be parsed becomes 0, which falls below any positive floor.
            ecpm = NumberUtils.safeDouble(ecpmInfo.getRevenue(), 0);
            if (!isBidding()) {
                double floorPrice = getBidOrWfFloorPrice();
                // Waterfall only: a price below the floor fails the load only when the ad zone
                // rule is 777 and the platform's ensure is not 1; e.g. with floor 2.0, an eCPM of
                // 1.5 fails under that rule and succeeds otherwise.
                if (ecpm < floorPrice) {
                    if (adzConfig.reqOpzRule == 777 && adPlatConfig.ensure != 1) {
                        reportRequestAd();
                        final String str = " ecpmInfo below price ";
                        notifyRequestAdFail(-999, str);
                        return;
                    }
                }
            }
            childPlacementId = ecpmInfo.getPlacement();
            // The winning child placement together with the current unit id selects the virtual id
            // config used by the reporting flags.
            mVirIds = MaxBiddingUtils.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);
            // Bidding loads notify success with the eCPM as price; waterfall loads notify success
            // without a price.
            if (isBidding()) {
                setBidPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
        @Override
        public void onError(@NonNull PAGErrorModel pagErrorModel) {
            if (isTimeOut
                    || ctx == null
                    || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "onError";
            if (pagErrorModel != null) {
                msg = " onAdLoadFailed 请求失败 code:" + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
            }
            log(msg);
            // Waterfall failures also go through reportRequestAd before the failure is notified.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage());
        }
    };

    /**
     * Reports nothing unless the price is positive. The purchase report carries platform, ad zone,
     * rotation ids and second prices. The price is then scaled by 1,000,000 for the price reports,
     * e.g. 0.0025 becomes 2500. The union price report is sent for every network; the plain price
     * report is sent only for pangle.
     */
    public void reportAdRevenue(PAGAdEcpmInfo adEcpmInfo, double adPrice) {
        if (adEcpmInfo != null) {
            String channel = adEcpmInfo.getAdnName();
            if (adPrice > 0) {
                MaxReportManager.PurchaseReportData reportData = new MaxReportManager.PurchaseReportData(adPrice, adPlatConfig.platId, adzConfig.adzCode, channel);
                reportData.setPrecisionTypeStr(adEcpmInfo.getPrecision());
                reportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                reportData.setSecond_price_max(getMaxSecondPrice());
                reportData.setSecond_price_backup(getMaxSecondPriceBackUp());
                fillAdQualityReportContext(reportData);
                MaxReportManager.getInstance().reportPangleAppPurchase(reportData);
                String str = NumberUtils.toNumberString(adPrice * 1000000);
                if (TextUtils.equals(channel, "pangle")) {
                    reportAdvPrice(str, 1);
                }
                reportUnionAdvPrice(str);
            }
        }
    }
}
