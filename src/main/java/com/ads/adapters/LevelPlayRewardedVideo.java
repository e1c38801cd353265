/*
 * Wraps a LevelPlay rewarded ad as a mediation adapter. startRequestAd reads an app key and unit
 * id from the comma-separated adIdVals and initializes the SDK through LevelPlaySdkManager. On
 * success, loadIronAds builds and loads a LevelPlayRewardedAd whose events arrive at
 * rewardedListener. Load, display and info-change callbacks run parseAdInfo, which sets
 * childPlacementId, mVirIds and canReportData from the serving network. startShowAd's impression
 * listener later reads those fields, along with ecpm and creativeId, to report revenue. Calls go
 * startRequestAd, then isLoaded, then startShowAd, because showing relies on the unitId and ad
 * object set while loading.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.utils.NumberUtils;
import com.synovan.adapters.BaseInitManager;
import com.jh.report.BiddingReportManager;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.UUID;

import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;

public class LevelPlayRewardedVideo extends AbstractS2sAdapter  {
	public static final int ADPLAT_ID = 734;

	private LevelPlayRewardedAd mRewardedAd;
	private String unitId;
	private String mediationUniqueId ;
	/**
	 * Stays null until parseAdInfo runs for a loaded, displayed, failed or changed ad;
	 * getAdNetworkConfig returns it as is.
	 */
	private AdNetworkConfig mVirIds = null;
	/**
	 * Reset to empty on each load and set only when isErrorMetaPrice replaces the load price, so
	 * getAdNetworkName names a network only in that case.
	 */
	private String adNetWorkName = "";
	/**
	 * Revenue from onAdLoaded, reset to 0 per load and possibly replaced by the configured price;
	 * getSDKPrice exposes it.
	 */
	private double ecpm = 0;
	/**
	 * Reset to false by every startShowAd so the impression listener reports revenue once per
	 * show.
	 */
	private boolean isReportPrice = false;
	private String loadNetWorkName = "";
	private static final String ADMOB_NETWORK = "admob";
	private static final String META_NETWORK = "facebook";
	private String childPlacementId;

	public LevelPlayRewardedVideo(Context context, AdPlatConfig adPlatConfig, PlatConfig platConfig, AdListener adListener) {
		super(context, adPlatConfig, platConfig, adListener);
	}

	/**
	 * For a load from the facebook or admob network (any case) whose ecpm is below the bid or
	 * waterfall floor, ecpm becomes adPlatConfig.price and the method returns true. For example,
	 * admob at 0.002 under a floor of 0.005 is replaced; any other network, or a price at or above
	 * the floor, keeps ecpm.
	 */
	private boolean isErrorMetaPrice(String adNetwork) {
		if (ecpm < getBidOrWfFloorPrice() && (META_NETWORK.equalsIgnoreCase(adNetwork) || ADMOB_NETWORK.equalsIgnoreCase(adNetwork))) {
			ecpm = adPlatConfig.price;
			return true;
		}
		return false;
	}

	@Override
	protected int getMediationType() {
		return 5;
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
	public boolean startRequestAd() {
		log(" 广告开始");
		// adIdVals needs at least appKey,unitId: "k1,u1" gives appKey k1 and unitId u1, later
		// entries are ignored, and a single entry returns false before any SDK work.
		String[] adidArr = adPlatConfig.adIdVals.split(",");
		if(adidArr.length < 2){
			return false;
		}
		String appKey = adidArr[0];
		 unitId = adidArr[1];
		log("appkey : " + appKey);
		log("unitId : "+unitId);
		if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId)){
			return false;
		}

		// ctx is cast to Activity without a check here and at every later use, so it must be an
		// Activity.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		LevelPlaySdkManager.getInstance().initSDK(ctx, appKey, new BaseInitManager.SdkInitCallback() {
			@Override
			public void onInitSucceed(Object o) {
				// Init can finish after the request has timed out or the activity has closed; the
				// load is skipped in those cases.
				if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
					return;
				}
				loadIronAds();
			}

			@Override
			public void onInitFail(Object o) {
				log(" onInitFail " + o);
				notifyRequestAdFail(-999, "init fail " + o);
			}
		});

		// True only means the request started; an init failure is reported later through
		// notifyRequestAdFail.
		return true;
	}


	private void loadIronAds() {
		// Clears price and network from any earlier load before the new one starts.
		ecpm = 0;
		adNetWorkName = "";
		// Create an instance of LevelPlayRewardedAd.
		LevelPlayRewardedAd.Config.Builder builder = new LevelPlayRewardedAd.Config.Builder();
		if (adPlatConfig.price > 0) {
			// The SDK floor is the configured price times 1000, so a price of 0.005 sets a floor
			// of 5; a price of 0 or less sets no floor.
			builder.setBidFloor(adPlatConfig.price * 1000);
		}
		LevelPlayRewardedAd.Config config = builder.build();
		// Each load creates a new ad object, replacing the previous one and its readiness.
		this.mRewardedAd = new LevelPlayRewardedAd(unitId,config);
		// Set the LevelPlayRewardedAd listener.
		this.mRewardedAd.setListener(rewardedListener);
		setRotaRequestTime();
		reportUnionRequest();
		BiddingReportManager.getInstance().cleanCreativeId(unitId);
		this.mRewardedAd.loadAd();
		// A fresh id per load; display and click events sent to LormeTix carry it to tie them to
		// this load.
		mediationUniqueId = UUID.randomUUID().toString();
	}

	@Override
	public boolean isLoaded() {
		log("mRewardedAd isReady ");
		// False before the first load and after onFinishClearCache.
		return mRewardedAd != null && mRewardedAd.isAdReady();
	}

	@Override
	public void startShowAd() {
		log(" showAd ");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		// childPlacementId comes from parseAdInfo during the load, so it matches the network that
		// filled the ad.
		BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(), getLosePrice(), getLosePlat());
		isReportPrice = false;
		// A new impression listener is registered for this unitId on every show.
		LevelPlaySdkManager.getInstance().registerImpressionDataListener(unitId, new LevelPlaySdkManager.ImpressionListener() {
			@Override
			public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
				if (isReportPrice) {
					return;
				}
				isReportPrice = true;
				log("onImpressionSuccess " + impressionData.toString());
				AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, impressionData.getRevenue());
				String adNetwork = impressionData.getAdNetwork();
				boolean mainton = MaxNetworkUtils.isLevelPlayMainNetworkName(adNetwork);
				{
					double ironsourcePrice = impressionData.getRevenue();
					if (ironsourcePrice > 0) {
						// Revenue is scaled by 1,000,000 before formatting, so 0.00002 becomes 20.
						// Zero or negative revenue skips both price reports, but the purchase
						// report below is still sent.
						String pecpm = NumberUtils.formatDouble(ironsourcePrice * 1000000);
						// Main-network revenue goes through reportAdvPrice; other networks report
						// under the child placement with unitId and creativeId.
						if (mainton)
						{
							reportAdvPrice(pecpm, 1);
						} else {
							BiddingReportManager.getInstance().reportPrice(childPlacementId, pecpm, unitId, creativeId);

						}

						reportUnionAdvPrice(pecpm);
					}
				}
				MaxReportManager.PurchaseReportData purchaseReportData = new MaxReportManager.PurchaseReportData(impressionData.getRevenue(),adPlatConfig.platId,adzConfig.adzCode,adNetwork);
				purchaseReportData.setPrecisionTypeStr(impressionData.getPrecision());
				purchaseReportData.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
				purchaseReportData.setSecond_price_max(getMaxSecondPrice());
				purchaseReportData.setSecond_price_backup(getMaxSecondPriceBackUp());
				// For the main network the creative id is the one set at load; for others it is
				// read from BiddingReportManager, which loadIronAds clears for this unitId on each
				// load.
				if (mainton){
					purchaseReportData.setCreativeIdSdk(creativeId);
				}else {
					purchaseReportData.setCreativeIdSdk(BiddingReportManager.getInstance().getCreativeId(unitId));
				}
				fillAdQualityReportContext(purchaseReportData);
				MaxReportManager.getInstance().reportIrsAppPurchase(purchaseReportData);
			}
		});
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				// rewarded video ad is ready.
				if (mRewardedAd.isAdReady()) {
					// Show the rewarded video ad.
					log("IronSource showVideo ");
					mRewardedAd.showAd((Activity) ctx);
				}
			}
		});
	}

	@Override
	public boolean canShowOrCacheLoad() {
		return false;
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (mRewardedAd != null) {
			// After this, isLoaded returns false until the next load creates a new ad.
			mRewardedAd = null;
		}
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public double getSDKPrice() {
		// Returns 0 for zero, negative or NaN ecpm, since all of these fail ecpm > 0.
		return !(ecpm > 0) ? 0 : ecpm;
	}

	@Override
	public String getLoadNetWorkName() {
		return loadNetWorkName;
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(adPlatConfig.platId + "------Levelplay Video " + msg);
	}


	/**
	 * A single listener instance serves every ad object created by loadIronAds.
	 */
	LevelPlayRewardedAdListener rewardedListener = new LevelPlayRewardedAdListener() {
		//Invoked when the video ad was loaded successfully.
		@Override
		public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdLoaded ");
			// Callbacks that arrive after a timeout or after the activity closes are ignored
			// entirely.
			if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			loadNetWorkName = adInfo.getAdNetwork();
			parseAdInfo(adInfo);
			ecpm = adInfo.getRevenue();
			// Only a below-floor facebook or admob price is replaced; it is reported as a filled
			// value and its network is recorded for getAdNetworkName.
			if (isErrorMetaPrice(adInfo.getAdNetwork())) {
				log("isErrorMetaPrice ecpm " + ecpm);
				reportFilledValueEvent(adInfo.getAdNetwork(), childPlacementId, adInfo.getRevenue());
				adNetWorkName = adInfo.getAdNetwork();
			}
			setCreativeId(adInfo.getCreativeId());
			setWFPlatformId(adInfo.getAdNetwork());
			// Runs last, after the price, creative id and report flag for this load are set.
			notifyWFRequestAdSuccessWithTimeOut();
		}
		//Invoked when the video ad was failed to load.
		@Override
		public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
			log(" onAdLoadFailed "+error.toString());
			if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			// A failed load always calls reportRequestAd, whereas a successful one calls it only
			// for the main network through setWFPlatformId.
			reportRequestAd();
			notifyRequestAdFail(error.getErrorCode(),error.getErrorMessage());
		}
		// The rewarded ad displayed and the user should receive the reward.
		@Override
		public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) {
			log(" onAdRewarded");
			// The reward is notified before completion.
			notifyVideoRewarded("");
			notifyVideoCompleted();
		}
		//The rewarded ad displayed and the ad window closed.
		@Override
		public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdClosed");
			notifyCloseVideoAd();
		}

		//Invoked when the video ad displayed.
		@Override
		public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
			log (" onAdDisplayed");
			// Refreshes childPlacementId, mVirIds and canReportData from the ad actually
			// displayed.
			parseAdInfo(adInfo);
			notifyVideoStarted();
			AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10001,
					adzConfig.adzType,  adInfo.getAdNetwork(), getAdPrice());
		}

		//Invoked when the video ad was failed to show.
		@Override
		public void onAdDisplayFailed(@NonNull LevelPlayAdError error, @NonNull LevelPlayAdInfo adInfo) {
			log("onAdDisplayFailed");
			parseAdInfo(adInfo);
			// Records whether the network that failed to show is the main one before the error is
			// notified.
			setShowFailMainPlat(MaxNetworkUtils.isLevelPlayMainNetworkName(adInfo.getAdNetwork()));
			notifyShowAdError(error.getErrorCode(),error.getErrorMessage());
		}

		@Override
		public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdClicked");
			notifyClickAd();
			AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10002,
					adzConfig.adzType,  adInfo.getAdNetwork(), getAdPrice());
		}
		@Override
		public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
			log("onAdInfoChanged");
			parseAdInfo(adInfo);
		}
	};


	/**
	 * Sets childPlacementId from the network and instance id, then sets mVirIds from that child id
	 * and the unit, overwriting the values from any earlier callback.
	 */
	private void parseAdInfo(LevelPlayAdInfo adInfo) {
		log ("notifyIronAdLoad adInfo: " + adInfo.toString());
		log ("onInterAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdFormat()
				+ " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId()
				+ " Revenue " + adInfo.getRevenue());

		//获取真实的platform id
		childPlacementId = MaxBiddingUtils.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(),adInfo.getInstanceId(),adzConfig, unitId, false);

		//上报对应的 virids
		mVirIds = MaxBiddingUtils.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
		// canReportData is true only when the serving network is the LevelPlay main network.
		if (MaxNetworkUtils.isLevelPlayMainNetworkName(adInfo.getAdNetwork())) {
			canReportData = true;
		}else {
			canReportData = false;
		}
	}

	/**
	 * Sets the same report flag as parseAdInfo and also calls reportRequestAd, but only for the
	 * main network.
	 */
	private void setWFPlatformId(String adNetwork) {
		if (MaxNetworkUtils.isLevelPlayMainNetworkName(adNetwork)) {
			canReportData = true;
			reportRequestAd();
		}else {
			canReportData = false;
		}
	}

}
