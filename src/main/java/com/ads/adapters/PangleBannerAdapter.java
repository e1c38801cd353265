/*
 * Requests, shows and reports a 320x50 Pangle banner, in either a bidding mode or a waterfall mode
 * chosen by isBidding. startRequestAd needs the app id and placement id from adIdVals, and it
 * resets the per-request state before calling PAGBannerAd.loadAd. The load callback reads the
 * winning eCPM and the ad network name, looks up virtual ids for the child placement, and then
 * sets the reporting flags and the extra report parameters through setBidPlatformId or
 * setWFPlatformId. Revenue callbacks feed reportAdRevenue, and startShowAd places the banner view
 * into a centred layout on the UI thread.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxReportManager;
import com.synovan.adapters.PangleInitManager;

import java.util.HashMap;

import config.AdNetworkConfig;
import listener.AdEventSink;

public class PangleBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_C2S_ID = 439;//c2s category
    public static final int ADPLAT_ID = 393;//平台id
    private PAGBannerAd pagBannerAd;
    /**
     * The winning revenue of the last load, parsed with a default of 0 and reset to 0 on each
     * request.
     */
    private double ecpm = 0;
    /**
     * The placement reported by the winning eCPM info, used as the key for the virtual id lookup.
     */
    private String childPlacementId;
    /**
     * The placement id of the current request, kept so onAdLoaded can pass it to the virtual id
     * lookup.
     */
    private String jhId;
    /**
     * Virtual ids for the child placement. They are null until a load finds them, and null means
     * no extra parameters are added.
     */
    private AdNetworkConfig mVirIds = null;
    /**
     * Filled by the platform id setters and cleared at the start of each request.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private View bannerView;

    private PAGBannerAdLoadCallback loadListener = new PAGBannerAdLoadCallback() {
        @Override
        public void onError(@NonNull PAGErrorModel error) { // 请求失败
            //返回横幅请求失败的code以及message
            String errorMsg = " onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMessage();
            log(errorMsg);
            // In waterfall mode a failure still counts as a request. In bidding mode the request
            // was already counted in startRequestAd.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(error.getErrorCode(), error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGBannerAd pagBannerAd) {
            log(" onAdLoaded ");
            if (pagBannerAd == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            // The outer class is named explicitly because the callback parameter has the same name
            // as the field.
            PangleBannerAdapter.this.pagBannerAd = pagBannerAd;
            PangleBannerAdapter.this.pagBannerAd.setAdInteractionCallback(new PAGBannerAdInteractionCallback() {
                @Override
                public void onAdClicked() { // 广告点击
                    log(" onAdClicked ");
                    notifyClickAd(); //回调聚合点击广告方法
                }

                @Override
                public void onAdDismissed() { // 广告关闭
                    log(" onAdDismissed ");
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel error) { // 广告展示失败
                    String errorMsg = "onAdShowFailed";
                    int errorCode = 0;
                    if (error != null) {
                        errorCode = error.getErrorCode();
                        errorMsg = " onAdShowFailed " + error.getErrorCode() + " msg " + error.getErrorMessage();
                    }
                    log(errorMsg);
                    notifyShowAdError(errorCode, errorMsg);
                }

                @Override
                public void onAdShowed() { // 广告展示成功
                    log(" onAdShowed ");
                    notifyShowAd(); // 回调聚合展示广告方法
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo adEcpmInfo) {
                    log(" onAdReturnRevenue " + adEcpmInfo);
                    if (adEcpmInfo == null) {
                        return;
                    }

                    // The revenue string falls back to getAdPrice when it is not positive. The
                    // negated comparison also catches a NaN result.
                    double adPrice = NumberUtils.toDouble(adEcpmInfo.getRevenue(), 0);
                    if (!(adPrice > 0)) {
                        adPrice = getAdPrice();
                    }
                    reportAdRevenue(adEcpmInfo, adPrice);
                }
            });

            // A banner without revenue or win eCPM data is treated as a failed load, even though
            // the ad object arrived.
            PAGRevenueInfo revenueInfo = PangleBannerAdapter.this.pagBannerAd.getPAGRevenueInfo();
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
            log(" onAdLoaded adSourceName " + ecpmInfo.getAdnName() + " adSourceId " + ecpmInfo.getPlacement()
                    + " ecpm " + ecpmInfo.getRevenue()
                    + " isBiddingNetwork " + ecpmInfo.getBiddingType() + " jhID " + ecpmInfo.getAdUnit()
            );
            log(" onAdLoaded getCpm " + ecpmInfo.getCpm()
                    + " getCurrency " + ecpmInfo.getCurrency()
                    + " getAdFormat " + ecpmInfo.getAdFormat()
                    + " getPrecision " + ecpmInfo.getPrecision()
            );
            childPlacementId = ecpmInfo.getPlacement();
            // The virtual ids are looked up from the child placement together with the requested
            // placement id, and they are used by the platform id setters below.
            mVirIds = MaxBiddingUtils.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);
            ecpm = NumberUtils.toDouble(ecpmInfo.getRevenue(), 0);
            // A bid passes its price to the success notice. A waterfall success carries no price,
            // and its request is counted inside setWFPlatformId.
            if (isBidding()) {// 竞价广告上报
                setBidPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
    };

    public PangleBannerAdapter(ViewGroup viewGroup, Context context, config.AdConfig2 adzConfig, config.PlatConfig platConfig, AdEventSink listener) {
        super(viewGroup, context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        String mLogtag;
        if (isBidding()) {
            mLogtag = adPlatConfig.platId + "------PangleJH C2S Banner ";
        } else {
            mLogtag = adPlatConfig.platId + "------PangleJH Banner ";
        }
        LogUtil.LogDByDebug(mLogtag + msg);
    }

    @Override
    protected int getMediationType() {
        // This value is also written into the extra parameters under "isSubPlat".
        return 581;
    }

    @Override
    public double getSDKPrice() {
        // Zero, negative and NaN eCPM values all return 0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    /**
     * 做该平台的销毁操作
     */
    @Override
    public void onFinishClearCache() {
        if (pagBannerAd != null) {
            pagBannerAd.destroy();
            pagBannerAd = null;
        }
    }

    public void reportAdRevenue(PAGAdEcpmInfo ecpmInfo, double adPrice) {
        // A missing info object or a price that is not positive reports nothing.
        if (ecpmInfo != null && adPrice > 0) {
            String adnName = ecpmInfo.getAdnName();
            MaxReportManager.PurchaseReportData pData = new MaxReportManager.PurchaseReportData(adPrice, adPlatConfig.platId, adzConfig.adzCode, adnName);
            pData.setPrecisionTypeStr(ecpmInfo.getPrecision());
            pData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            pData.setSecond_price_max(getMaxSecondPrice());
            pData.setSecond_price_backup(getMaxSecondPriceBackUp());
            MaxReportManager.getInstance().reportPangleAppPurchase(pData);

            // The price is scaled by one million before formatting, so 0.0025 becomes 2500. The
            // advertiser price goes out only for the "pangle" network, and the union price for
            // every network.
            String bidPrice = NumberUtils.doubleToString(adPrice * 1000000);
            if (TextUtils.equals(adnName, "pangle")) {
                reportAdvPrice(bidPrice, 1);
            }
            reportUnionAdvPrice(bidPrice);
        }
    }

    /**
     * 广告请求方法
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        int idValsLength = idVals.length;
        // Fewer than two comma parts fails the request. The first part is the app id and the
        // second the placement id.
        if (idValsLength < 2) {
            return false;
        }
        String appId = idVals[0];
        String pid = idVals[1];
        log("appkey : " + appId);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not ready, this call starts initialisation and fails the current
        // request, so only a later request can load.
        if (!PangleInitManager.getInstance().isInit()) {
            PangleInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        } else {
            log("start load");
            // Results from the previous load are cleared before the next one, so they cannot mix
            // into this request's reports.
            extraReportParameter.clear();
            ecpm = 0;
            jhId = pid;
            mVirIds = null;
            // 普通横幅尺寸 320x50
            PAGBannerSize pagBannerSize = new PAGBannerSize(320, 50);
            // The request is reported right after the asynchronous load is started, without
            // waiting for its result.
            PAGBannerAd.loadAd(pid, new PAGBannerRequest(ctx, pagBannerSize), loadListener);
            if (isBidding()) { // 竞价
                reportChildBidRequest();
                reportUnionBidRequest();
            } else {
                reportUnionRequest();
            }
            setRotaRequestTime();
            return true;
        }
    }

    /**
     *广告展示方法
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = new RelativeLayout(ctx);
                // The wrapper has wrap_content width and 50 dp height to match the 320x50 size,
                // and it is centred in its parent.
                RelativeLayout.LayoutParams mreLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DateUtil.dip2px(ctx, 50));
                mreLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                if (pagBannerAd != null ) {
                    bannerView =  pagBannerAd.getBannerView();
                    if (bannerView != null) {
                        // An Android view can have only one parent, so the banner is removed from
                        // any earlier wrapper before addView, which would otherwise throw.
                        ViewGroup parent = (ViewGroup)bannerView.getParent();
                        if (parent != null) {
                            parent.removeView(bannerView);
                        }
                        relativeLayout.addView(bannerView, mreLayoutParams);

                        addAdView(relativeLayout);
                    }
                }
            }
        });
    }

    /**
     * For a "pangle" win, data reporting is on, and with virtual ids the bidding flag follows
     * bidding == 1 and the extra parameters are filled. Without virtual ids, canReportBidding
     * keeps its earlier value. For any other network, data reporting is off, and bidding reporting
     * is off unless the virtual ids say bidding == 1.
     */
    private void setBidPlatformId(String adnName) {
        if (TextUtils.equals(adnName, "pangle")) {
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
            extraReportParameter.put("isSubPlat", getMediationType());
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * A request is counted only when the winning network is "pangle", with virtual ids added to
     * the extra parameters when the lookup found them. Any other network turns data reporting off,
     * and the request is not counted.
     */
    private void setWFPlatformId(String adnName) {
        // 非竞价adnName == pangle才上报 pangle 数据

        if (TextUtils.equals(adnName, "pangle")) {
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
}
