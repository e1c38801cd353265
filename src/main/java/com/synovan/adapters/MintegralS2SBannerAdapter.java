/*
 * Wraps the Mintegral banner for server-to-server bidding and shows it in the adapter's root view.
 * preLoadBid reads the app id and unit, makes sure the SDK is initialized, and returns a bid
 * request that carries the buyer uid as its token. onBidResult keeps the result and its payload
 * and reports the price, and receiveBidResult passes on the win or loss URLs. startRequestAd then
 * builds an MBBannerView sized for the screen orientation on the UI thread and loads it from that
 * payload. startShowAd centers the view in the root view. The unit id, payload and banner view are
 * shared between these steps, so they must run in this order.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.UserApp;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import adconfig.AdCallback;
import adconfig.AdSlot;
import adlistener.AdzConfig;
import adutils.AdLogger2;
import app.ContextHolder;
import bidding.BidRequest;
import bidding.BidResult;
import utils.DensityUtils;
import utils.TypeUtil;

public class MintegralS2SBannerAdapter extends BaseBannerAdapter {
    // 广告平台id
    public static final int ADPLAT_S2S_ID = 789;

    /**
     * App id and unit id are set in preLoadBid; the banner built in startRequestAd uses this unit
     * id, not the one parsed there.
     */
    private String mAppid;
    private String mUnitid;
    /**
     * Bid payload from onBidResult; the banner is loaded only when it is non-empty.
     */
    private String mPayload;
    /**
     * Created on the UI thread in startRequestAd; lifecycle calls and cleanup skip it while it is
     * null.
     */
    private MBBannerView mMBBannerView;
    private BidResult resultBidder;

    // banner广告 构造方法
    public MintegralS2SBannerAdapter(ViewGroup parentView, Context context, AdSlot adslot, AdCallback lsn, AdzConfig config) {
        super(parentView, context, adslot, lsn, config);
    }

    private void log(final String text) {
        // 打印日志时，标上自己的广告平台，方便定位
        String logtext = adPlatConfig.platId + "------Mintegral S2S Banner " + text;
        AdLogger2.LogDByDebug(logtext);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.resultBidder = result;
        // 获取第三方的出价结果信息
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    // 清除缓存时会调用此方法，做资源释放
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            mMBBannerView.release();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    // 竞价前预加载，返回竞价请求参数
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals holds "appId,signature,unitId"; for "a1,s1,u1" the app id is a1 and the unit is
        // u1, and the signature is not used here.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        MintegralInitManager mintegralInitManager = MintegralInitManager.getInstance();
        boolean isInit = mintegralInitManager.isInit();
        // If the SDK is not ready, the whole config string is handed to init and this round makes
        // no bid; a later call builds the request.
        if (!isInit) {
            mintegralInitManager.initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer uid from the bid manager is sent as the bid token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(TypeUtil.intToString(15))
                .setAdzTag(TypeUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

    }

    // 竞价结果回调
    @Override
    public void receiveBidResult(boolean isWinner, double price, String failedReason, Map<String, Object> extInfo) {
        super.receiveBidResult(isWinner, price, failedReason, extInfo);
        // Without a stored bid result there are no win or loss URLs to report.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), price, failedReason);

    }

    // 广告请求方法
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        //初始化平台
        String appid = null;
        String appsignatrure = null;
        String unitid = null;
        // The config is parsed and checked again, so a bad config fails the request before any
        // view is built.
        String[] adids = adPlatConfig.adIdVals.split(",");
        if (adids.length < 3) {
            return false;
        }
        appid = adids[0];
        appsignatrure = adids[1];
        unitid = adids[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        // ctx must be an Activity, as it is cast; returning true below only means the view build
        // was queued on the UI thread.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int deviceWidth;
                int deviceHeight;
                deviceWidth = DensityUtils.getScreenWidth(ContextHolder.getContext());
                deviceHeight = DensityUtils.getScreenHeight(ContextHolder.getContext());
                mMBBannerView = new MBBannerView(ctx);
                // Landscape uses a fixed 320 by 50 size; portrait spans the full screen width at a
                // 56 dp height, so a 1080 by 2400 px screen gives a width of 1080.
                if (deviceWidth > deviceHeight) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, DensityUtils.getScreenWidth(ctx), DensityUtils.dip2px(ctx, 56)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);// 关闭banner上的关闭按钮
                mMBBannerView.setRefreshTime(0);// 不允许banner刷新

                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }


                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    // 广告关闭时触发
                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        // A close by the user is passed on as an ad close.
                        notifyCloseAd();
                    }

                    // 广告加载失败时触发
                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                        log("onLoadFailed: " + s);
                        // The SDK's message is only logged; an empty reason is passed on.
                        notifyRequestAdFail("");
                    }

                    // 广告加载成功时触发
                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    // 广告显示成功时触发
                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        // The impression, not adding the view, is what counts as the ad being
                        // shown.
                        notifyShowAd();
                    }
                });
                // Without a bid payload no load is started.
                if (mMBBannerView != null && !TextUtils.isEmpty(mPayload)) {
                    mMBBannerView.loadFromBid(mPayload);
                }

            }
        });
        return true;
    }

    // 展示广告时调用
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        // Any earlier banner is removed first, so the root view holds only this
                        // one.
                        rootView.removeAllViews();
                        RelativeLayout.LayoutParams lp;
                        int deviceWidht, deviceHeight;

                        deviceWidht = DensityUtils.getScreenWidth(ContextHolder.getContext());
                        deviceHeight = DensityUtils.getScreenHeight(ContextHolder.getContext());
                        // The layout size matches the size requested at init: 320 by 50 dp in
                        // landscape, and full width (-1 is MATCH_PARENT) by 56 dp in portrait.
                        if (deviceWidht > deviceHeight) {
                            // 宽屏
                            lp = new RelativeLayout.LayoutParams(DensityUtils.dip2px(ContextHolder.getContext(), 320), DensityUtils.dip2px(ContextHolder.getContext(), 50));
                        } else {
                            // 竖屏
                            lp = new RelativeLayout.LayoutParams(-1, DensityUtils.dip2px(UserApp.curApp(), 56));
                        }

                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        // If startRequestAd never built the view, the root view is left cleared.
                        if (mMBBannerView != null) {
                            // The banner's request id is recorded as the creative id.
                            String requestId = mMBBannerView.getRequestId();
                            log("creativeId:" + requestId);
                            setCreativeId(requestId);
                            mMBBannerView.setLayoutParams(lp);
                            rootView.addView(mMBBannerView);
                        }
                    }
                }
            });
        }
    }
}
