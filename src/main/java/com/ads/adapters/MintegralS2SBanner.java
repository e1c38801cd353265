/*
 * Adapts a Mintegral banner to the server-to-server bidding flow of BannerAdapterBase. preLoadBid
 * builds a bid request from the comma-separated adIdVals and the SDK buyer uid. onBidResult keeps
 * the returned result and its payload and reports the price, and receiveBidResult forwards the
 * auction outcome with that result's win and loss URLs. startRequestAd then creates an
 * MBBannerView on the UI thread and loads it from the stored payload, and startShowAd places it in
 * rootView, so a load happens only if a bid result arrived first.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;

import java.util.Map;
import com.synovan.adapters.MintegralInitManager;

public class MintegralS2SBanner extends BannerAdapterBase{

    public static final int ADPLAT_S2S_ID = 789;
    /**
     * Created anew by each startRequestAd and attached by startShowAd; null before the first
     * request, which the show, lifecycle and release methods check for.
     */
    private MBBannerView mMBBannerView;

    private String mAppid;
    private String mUnitid;
    private String mPayload;
    /**
     * Last result from onBidResult; while it is null, receiveBidResult skips win/loss reporting.
     */
    private BidResult resultBidder;

    public MintegralS2SBanner(ViewGroup viewGroup, Context context, AdConfig2 adzConfig, PlatConfig adPlatConfig, AdEventSink adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }

    /**
     * Returns null, so no bid is placed, when the ids are incomplete, the context is gone or the
     * SDK is not ready. adIdVals needs at least three comma-separated values: index 0 is the app
     * id and index 2 the unit id. String.split drops trailing empty values, so "app,key," has
     * length 2 and returns null, while "app,,unit" passes with an empty middle value.
     */
    @Override protected BidRequest preLoadBid() {
        log(" preLoadBid");

        String[] mMintegral = adPlatConfig.adIdVals.split(",");
        if (mMintegral.length < 3) {
            return null;
        }

        mAppid = mMintegral[0];
        mUnitid = mMintegral[2];

        // ctx must be an Activity; the cast throws otherwise.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // An uninitialised SDK only starts init and this round is skipped; a later preLoadBid can
        // bid once isInit reports true.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bidding SDK's buyer uid is sent as the request token.
        String buyeruid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyeruid);
        BidRequest req = new BidRequest();
        req.setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(NumberUtils.toNumberString(15))
                .setAdzTag(NumberUtils.toNumberString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyeruid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        return req;
    }

    /**
     * The result and payload are kept so receiveBidResult can report the outcome and
     * startRequestAd can load from the payload.
     */
    @Override public void onBidResult(BidResult bidder) {
        log(" onBidResult" );
        this.resultBidder = bidder;

        mPayload = bidder.getPayLoad();

        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult" + " mPayload " + mPayload);
    }

    /**
     * The base class handles the outcome first; win and loss URLs are reported only when a bid
     * result was received.
     */
    @Override public void receiveBidResult(boolean win, double winPrice, String lossReason, Map<String, Object> extParam) {
        super.receiveBidResult(win, winPrice, lossReason, extParam);

        if (resultBidder == null) {
            return ;
        }

        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, lossReason);
    }

    /**
     * Returns true as soon as view setup is posted to the UI thread; load success or failure
     * arrives later through the banner listener. Needs the same three-part adIdVals as preLoadBid
     * plus a non-empty app id.
     */
    @Override public boolean startRequestAd() {
        log(" \u5e7f\u544a\u5f00\u59cb");
        String[] mMintegral = adPlatConfig.adIdVals.split(",");
        if (mMintegral.length < 3) {
            return false;
        }

        String appid = mMintegral[0];
        String appKey = mMintegral[1];
        String unitid = mMintegral[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override public void run() {
                // Width greater than height counts as landscape, e.g. a 2400x1080 screen picks the
                // fixed 320x50 size.
                int width = DateUtil.getScreenWidth(UserAppHelper.getApplication());
                int height = DateUtil.getScreenHeight(UserAppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                // Landscape uses a fixed 320x50 banner, portrait a full-width 56dp banner
                if (width > height) {
                    mMBBannerView.init(new BannerSize(4,
                            320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5,
                            DateUtil.getScreenWidth(ctx), DateUtil.dpToPx(ctx, 56.0F)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // Load, impression, click and close map to the base notify methods; full-screen
                // and leave-app events are only logged.
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void closeFullScreen(MBridgeIds s) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onClick(MBridgeIds s) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds s) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds s) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds s, String msg) {
                        log("onLoadFailed: " + msg);
                        notifyRequestAdFail(-999, msg);
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds s) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds s) {
                        log("banner showFullScreen");
                    }
                });
                // Without a payload from onBidResult the view is created and configured, but
                // nothing is loaded.
                if (mMBBannerView != null && !TextUtils.isEmpty(mPayload)) {
                    mMBBannerView.loadFromBid(mPayload);
                }
            }
        });
        return true;
    }

    /**
     * Replaces everything in rootView with the centred banner on the UI thread; does nothing when
     * the activity is finishing or rootView is null.
     */
    @Override public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override public void run() {
                if (rootView != null) {
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams layoutParams = null;
                    int width = DateUtil.getScreenWidth(UserAppHelper.getApplication());
                    int height = DateUtil.getScreenHeight(UserAppHelper.getApplication());
                    // Landscape gives the view 320x50 dp converted to pixels; portrait spans the
                    // parent's width at 56 dp.
                    if (width > height) {
                        layoutParams = new RelativeLayout.LayoutParams(
                                DateUtil.dpToPx(UserAppHelper.getApplication(), 320.0F),
                                DateUtil.dpToPx(UserAppHelper.getApplication(), 50.0F));
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DateUtil.dpToPx(UserApp.curApp(), 56.0F));
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    if (mMBBannerView != null) {
                        // The view's request id is recorded as the creative id before the view is
                        // added.
                        String requestId = mMBBannerView.getRequestId();
                        log("creativeId:"+requestId);
                        setCreativeId(requestId);
                        mMBBannerView.setLayoutParams(layoutParams);
                        rootView.addView(mMBBannerView);
                    }
                }
            }
        });
    }

    /**
     * Pause, resume and release reach the view only after startRequestAd has created it.
     */
    @Override public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            mMBBannerView.release();
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }
}
