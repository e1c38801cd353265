/*
 * Mintegral interstitial loaded through MBNewInterstitialHandler. startRequestAd reads the unit id
 * from the config and initialises the SDK. On success, loadVideo creates or reuses a handler on
 * the UI thread and either reports an already ready ad or starts a load. The shared listener
 * checks readiness again before reporting success, records the handler's request id as the
 * creative id and maps show, click, close and failure events to the base adapter's notify calls.
 * interHandler is the state that loading, showing and cleanup all share.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import callbacks.InterstitialAdCallback;
import config.AdCallback;
import config.InterstitialAdConfig;
import logging.AdLogger2;

/**
 * @Description: Mintegral 插屏广告
 */
public class MintegralNewInterstitial extends BaseInterstitialAdapter {

	// Mintegral_聚合ID
	public final static int ADPLAT_ID = 661;
	//Mintegral_聚合ID2
	public final static int ADPLAT_ID2 = 804;

	/**
	 * Rebuilt by log on every call from the config's platId, so the prefix follows whichever
	 * aggregation id this instance runs under.
	 */
	private static String TAG = "661------Mintegral New Inters ";
	/**
	 * Unit id the current handler was built for; loadVideo compares against it to decide whether
	 * the handler can be reused.
	 */
	private String mPid;
	private MBNewInterstitialHandler interHandler = null;

	public MintegralNewInterstitial(Context context, InterstitialAdConfig adConfig, AdCallback adCallback, InterstitialAdCallback interstitialCallback) {
		super(context, adConfig, adCallback, interstitialCallback);
	}

	@Override
	public boolean isLoaded() {
		// Readiness comes from the handler; with no handler, for example after a show failure or
		// cleanup, the ad counts as not loaded.
		return interHandler != null && interHandler.isReady();
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if (videoListener != null){
			videoListener = null;
		}
		if (interHandler != null) {
			interHandler.setInterstitialVideoListener(null);
			interHandler = null;
		}
	}

	// 视频播放的监听器
	private NewInterstitialListener videoListener = new NewInterstitialListener() {

		@Override
		public void onLoadCampaignSuccess(MBridgeIds ids) {
			log("onLoadCampaignSuccess:" + ids);
		}

		@Override
		public void onResourceLoadSuccess(MBridgeIds ids) {
			log("onResourceLoadSuccess " + "请求成功" + ids);
			// Success is reported only if the handler also says it is ready; otherwise this
			// callback becomes a request failure.
			if(interHandler != null && interHandler.isReady()) {
				String creativeId = interHandler.getRequestId();
				String cIdWithUnit = interHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeId);
				log(" creativeIdWithUnitId:" + cIdWithUnit);
				setCreativeId(creativeId);
				notifyRequestAdSuccess();
			}else{
				notifyRequestAdFail("虽然返回成功，实际失败");
			}
		}

		@Override
		public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
			log("id: " + ids + "onResourceLoadFail " + "请求失败 errorCode :" + errorMsg);
			notifyRequestAdFail(errorMsg);
		}

		@Override
		public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
			log(" ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
		}

		@Override
		public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
			log(" onAdClose" + " 广播广告 " + ids);
			notifyCloseAd();
		}

		@Override
		public void onVideoComplete(MBridgeIds ids) {
			log(" onVideoComplete" + " 视频播放完成" + ids);
		}

		@Override
		public void onShowFail(MBridgeIds ids, String errorMsg) {
			log("id: " + ids + " onShowFail " + "展示失败" + errorMsg);
			if(interHandler != null) {
				// Dropping the handler after a show failure makes the next loadVideo build a new
				// one.
				interHandler = null;
			}
			notifyShowAdError(0, errorMsg);
			notifyCloseAd();
		}

		@Override
		public void onAdShow(MBridgeIds ids) {
			log("id: " + ids + " onAdShow" + " 展示广告");
			notifyShowAd();
		}

		@Override
		public void onAdClicked(MBridgeIds ids) {
			log(" onAdClicked" + " 点击广告"+ ids);
			notifyClickAd();
		}

		@Override
		public void onEndcardShow(MBridgeIds ids) {
			log(" ==onEndcardShow=="+ ids);
		}

	};

	private void loadVideo(final String unitid) {
		((Activity)ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A handler is reused only for the same unit id; switching from unit A to unit B
				// creates a fresh handler with the listener attached.
				if (interHandler == null || !unitid.equals(mPid)) {
					interHandler = new MBNewInterstitialHandler(ctx, "", unitid);
					interHandler.setInterstitialVideoListener(videoListener);
				}
				mPid = unitid;
				// If the reused handler still holds a ready ad, success is reported at once
				// without a new load.
				if (interHandler.isReady()) {
					log(" loadVideo isReady ");
					String creativeId = interHandler.getRequestId();
					log("creativeId:" + creativeId);
					setCreativeId(creativeId);
					notifyRequestAdSuccess();
				} else {
					log("loadVideo noReady");
					// 获取广告
					interHandler.load();
				}
			}
		});
	}

	private void log(String msg) {
		TAG = adPlatConfig.platId + "------Mintegral New Inters ";
		AdLogger2.LogDByDebug(TAG + msg);
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		// A timeout ends this request through the base finish().
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		String unitid;
		String[] idsArr = adPlatConfig.adIdVals.split(",");
		// adIdVals needs at least three comma separated entries: index 2 is the unit id, while the
		// whole string is passed to the SDK init.
		if (idsArr.length < 3) {
			return false;
		}

		unitid = idsArr[2];
		log(" unitid: " + unitid);
		if (TextUtils.isEmpty(unitid)){
			return false;
		}
		if (ctx == null || ((Activity)ctx).isFinishing()){
			return false;
		}

		MintegralInitManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals, new BaseInitManager.InitCallback() {
			@Override
			public void onInitSucceed(Object result) {
				loadVideo(unitid);
			}

			// An init failure is reported as a request failure.
			@Override
			public void onInitFail(Object error) {
				log(" onInitFail: " + error);
				notifyRequestAdFail("init fail: " + error);
			}
		});
		return true;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (interHandler != null && interHandler.isReady()) {
					interHandler.show();
				}
			}
		});
	}

}
