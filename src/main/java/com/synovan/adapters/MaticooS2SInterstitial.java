/*
 * Maticoo server-to-server bidding interstitial. preLoadBid builds a bid request carrying an SDK
 * bidding token for the configured placement. onBidResult stores the server's result and its bid
 * id, and startRequestAd uses that id to load the matching creative through the SDK's static
 * InterstitialAd calls. receiveBidResult forwards the win or loss with the stored notice URLs, and
 * the shared listener maps SDK load, show, click and close events to the base adapter's notify
 * calls. Every SDK call is keyed by placementId, which preLoadBid sets.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import listener.InterstitialAdCallback;
import config.PlatConfig;
import config.InterstitialAdConfig;
import com.jh.utils.LogUtil;

/**
 * @Description: MaticooS2S S2S插屏广告
 *
 */
public class MaticooS2SInterstitial extends BaseInterstitialAdapter {

	//Maticoo_S2S_聚合ID
	public final static int ADPLAT_S2S_ID = 256;

	private static final String TAG = "------Maticoo S2S Interstitial ";
	
	/**
	 * Bid id from the last onBidResult; while it is empty, startRequestAd refuses to load.
	 */
	private String requestId;
	/**
	 * Kept so receiveBidResult can pass its win and loss notice URLs; while it is null, results go
	 * only to the base class.
	 */
	private BidResult resultBidder;
	private String placementId;

	public MaticooS2SInterstitial(Context context, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
		super(context, adzConfig, platConfig, listener);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		InterstitialAd.destroy(placementId);
	}

	private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

		@Override
		public void onAdLoadSuccess(String s) {
			log("onAdLoadSuccess ");
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdLoadFailed(String s, Error error) {
			String str = "";
			if (error != null) {
				str = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
			}
			log("onAdLoadFailed " + str);
			notifyRequestAdFail(str);
		}

		@Override
		public void onAdClicked(String s) {
			log("onAdClicked ");
			notifyClickAd();
		}

		@Override
		public void onAdDisplayed(String s) {
			log("onAdDisplayed ");
			notifyShowAd();
		}

		@Override
		public void onAdDisplayFailed(String s, Error error) {
			String str = "";
			if (error != null) {
				str = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
			}
			log("onAdDisplayFailed " + str);
			notifyShowAdError(0, str);
			// A failed display is reported as a show error followed by the same close event a
			// normal dismissal sends.
			notifyCloseAd();
		}

		@Override
		public void onAdClosed(String s) {
			log("onAdClosed ");
			notifyCloseAd();
		}
	};

	@Override
	public boolean isLoaded() {
		// Readiness is asked of the SDK by placement id rather than tracked in this adapter.
		return InterstitialAd.isReady(placementId);
	}

	private void loadInter() {
		// The listener is registered before loadAd so that load callbacks for this placement reach
		// this adapter.
		InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
		InterstitialAd.loadAd(placementId, requestId);
	}

	private void log(String msg) {
		msg = adPlatConfig.platId + TAG + msg;
		LogUtil.LogDByDebug(msg);
	}

	@Override
	public void onBidResult(BidResult resultBidder) {
		log(" onBidResult");
		this.resultBidder = resultBidder;
		requestId = resultBidder.getBidId();
		notifyBidPrice(resultBidder.getPrice());
	}

	@Override
	public BidRequest preLoadBid() {
		log(" preLoadBid:" + adPlatConfig.adIdVals);
		String configId;
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2){
			return null;
		}

		// When the SDK is not yet initialised, this call only starts initialisation and returns no
		// bid request, so that round sends no bid.
		if (!MaticooInitManager.getInstance().isInit()){
			MaticooInitManager.getInstance().initSDK(ctx, ids[0], null);
			return null;
		}

		configId = ids[1];
		placementId = configId;

		long timestamp = System.currentTimeMillis();
		// The token and the bid request share the same timestamp value.
		String token = MaticooAds.getBiddingToken(placementId, timestamp);

		BidRequest bidRequest = new BidRequest().setAppId(ids[0]).
				setPlacementId(placementId).setPlatId("163")
				.setAdzTag("" + adPlatConfig.platId)
				.setToken(token).setTimestamp(timestamp)
				.setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
		return bidRequest;
		
	}

	@Override
	public void receiveBidResult(boolean isWinner, double failPrice,
			String lossReason, Map<String,Object> extInfo) {
		super.receiveBidResult(isWinner, failPrice, lossReason, extInfo);
		if(resultBidder == null) {			
			return;
		}
		notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), failPrice, lossReason);
	}

	@Override
	public boolean startRequestAd() {
		if(ctx == null || ((Activity)ctx).isFinishing()) {
			return false;
		}

		if(TextUtils.isEmpty(requestId)) {
			return false;
		}
		
		log("startRequestAd ");
		loadInter();
		return true;
	}

	@Override
	public void startShowAd() {
		log("startShowAd");
		if(ctx == null || ((Activity)ctx).isFinishing()) {
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoaded()){
					InterstitialAd.showAd(placementId);
				}
			}
		});
	}

}
