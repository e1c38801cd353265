/*
 * Loads and shows a LormeTix rewarded ad through the notify callbacks of AbstractS2sAdapter.
 * startRequestAd splits adIdVals into appId and unitId, initialises through AdsReportManager with
 * the appId only, then creates a new RewardedAd with a muted config and loads it. A listener maps
 * load, failure, impression, click, reward and dismissal onto the matching notify calls. Readiness
 * is tracked only by adLoaded, which is set on the first onAdLoaded and cleared on a new load, on
 * timeout, on cache clear and when a show is posted.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;
import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.rewarded.RewardItem;
import com.lormetix.adn.ads.rewarded.RewardedAd;
import com.lormetix.adn.ads.rewarded.RewardedAdListener;
import com.jh.utils.LogUtil;
import com.synovan.adapters.BaseInitManager;

import java.util.HashMap;

/**
 * Rewarded-video adapter for the LormeTix SDK. adIdVals is "appId,unitId".
 */
public class SerafinoVideoAdapter extends AbstractS2sAdapter {

    // 平台标识
    public final static int ADPLAT_ID = 420;

    /**
     * Also keeps notifyRequestAdSuccess to one call per load if onAdLoaded fires more than once.
     */
    private boolean adLoaded = false;

    /**
     * Replaced with a new instance after each successful init; startShowAd shows whichever
     * instance is current.
     */
    private RewardedAd rewardedAd;

    /**
     * 初始化
     *
     * @param ctx           上下文
     * @param adzConfig     广告位配置信息
     * @param platConfig    平台配置信息
     * @param listener      广告监听
     */
    public SerafinoVideoAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);
    }

    private void log(String str) {
        LogUtil.LogDByDebug(this.adPlatConfig.platId + "------Serafino Video " + str);
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // With no context or a finishing Activity this returns early and leaves adLoaded as it
        // was.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        // Only the flag is reset; the RewardedAd object itself is kept.
        adLoaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String[] units = adPlatConfig.adIdVals.split(",");
        // For example, "app1,unit1" gives appId "app1" and unitId "unit1"; a string with no comma
        // returns false.
        if (units.length < 2) {
            return false;
        }

        String appId = units[0]; // 初始化参数
        String unitId = units[1]; // 广告位参数

        // Empty fields, a null context or a finishing Activity stop the request before init; ctx
        // must be an Activity.
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(appId)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Only appId goes to init; unitId is used later to build the RewardedAd.
        AdsReportManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object var) {
                log("startRequestAd");
                // Cleared before loading so that the first onAdLoaded of this load notifies
                // success.
                adLoaded = false;
                rewardedAd = new RewardedAd(ctx, unitId);
                HashMap<String, String> extra = new HashMap<>();
                // The extra map is empty and sound starts muted.
                AdConfig config = new AdConfig.Builder()
                        .extra(extra)
                        .mute(AdConfig.SoundState.MUTED)
                        .build();
                rewardedAd.loadAd(config, new RewardedAdListener() {
                    @Override
                    public void onAdLoaded(LormeTixAd ad) {
                        log("onAdLoaded");
                        if (ad != null) {
                            String creativeId = ad.getCreativeId();
                            setCreativeId(creativeId);
                        }
                        // The creative id above is updated on each callback, but success is
                        // notified only on the first callback.
                        if (!adLoaded) {
                            adLoaded = true;
                            notifyRequestAdSuccess();
                        }
                    }

                    @Override
                    public void onAdFailed(LormeTixAdError error) {
                        String log = "";
                        if (error != null) {
                            log = error.getErrorCode() + " " + error.getErrorMsg();
                        }
                        log("onAdFailed " + log);
                        // A null error is reported as code -999 with an empty message.
                        if (error == null) {
                            notifyRequestAdFail(-999, log);
                            return;
                        }
                        notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                    }

                    @Override
                    public void onAdImpression(LormeTixAd ad) {
                        log("onAdImpression");
                        notifyVideoStarted();
                    }

                    @Override
                    public void onAdClicked(LormeTixAd ad) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onUserEarnedReward(LormeTixAd ad, RewardItem reward) {
                        log("onUserEarnedReward");
                        // Completion is notified before the reward, and the reward carries an
                        // empty string.
                        notifyVideoCompleted();
                        notifyVideoRewarded("");
                    }

                    @Override
                    public void onAdDismissed(LormeTixAd ad) {
                        log("onAdDismissed");
                        notifyCloseVideoAd();
                    }
                });

            }

            @Override
            public void onInitFail(Object var) {
                log("onInitFail " + var);
                notifyRequestAdFail(-999, "init fail " + var);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        // No show is attempted without a live Activity, and adLoaded stays set in that case.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showAd needs the Activity, so ctx is cast again inside the UI-thread task.
                rewardedAd.showAd((Activity) ctx);
            }
        });
        // Cleared right after the show is posted, before the task runs, so isLoaded is false from
        // the moment a show is requested.
        adLoaded = false;
    }

}
