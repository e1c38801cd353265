/*
 * Adapts a MAX rewarded video unit to the ad framework. startRequestAd takes the first configured
 * unit id and initializes the SDK. It then either starts a fresh load or reuses an ad left in
 * MaxAdsCache by an earlier timed-out request. MAX callbacks pass through adListener and
 * revenueListener into the base class's notify and report methods. notifyAdLoad, run 500 ms later
 * on the main thread, resolves the child network, virtual ids and price, and fills
 * extraReportParameter. requestC2STimeOut parks a still-loading ad in the cache for a later
 * request, and onFinishClearCache detaches the listener only when the request did not time out.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.NumberUtils;
import com.synovan.adapters.BaseInitManager;
import com.jh.bean.MaxPriceBean;
import com.jh.report.BiddingReportManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;
import app.route.AdsEventTracker;

import java.util.HashMap;
import java.util.UUID;

/**
 * max 视频
 */
public class MaxRewardedAdapter extends AbstractS2sAdapter {
	public static final int ADPLAT_C2S_ID = 859;
	private String mPid;
	private MaxRewardedAd rewardedAd;
	/**
	 * Stays null until the delayed task in notifyAdLoad fills it; setBidPlatformId treats null as
	 * no reportable child platform.
	 */
	private AdNetworkConfig mVirIds = null;
	private String mediationUniqueId;
	/**
	 * Revenue of the loaded ad, reset to 0 on each fresh load and possibly raised to floorPrice by
	 * isErrorMetaPrice before it is passed to notifyRequestAdSuccess.
	 */
	private double ecpm = 0;
	/**
	 * Cleared at the start of each request and filled by setBidPlatformId after a load, so entries
	 * from a previous ad do not leak into the next report.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
	/**
	 * Set only when the load price was floored or not positive, so getAdNetworkName returns an
	 * empty string for normally priced loads.
	 */
	private String adNetWorkName = "";
	private String loadNetWorkName = "";

	private String childPlacementId;
	/**
	 * Set in requestC2STimeOut to the cache entry when no creative id is known yet, so the review
	 * listener installed in loadAd forwards a late creative id to that entry.
	 */
	private MaxAdReviewListener maxCreativeIdListener;
	private boolean isCacheInstance;
	/**
	 * Set by loadAd; requestC2STimeOut caches the ad only after a load has actually started.
	 */
	private boolean isStartLoad;


	public MaxRewardedAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig,
							  AdListener listener) {
		super(ctx, adzConfig, platConfig, listener);
	}


	/**
	 * Side effect on ecpm: for a Facebook network (case-insensitive) priced under floorPrice, ecpm
	 * is overwritten with the floor. For example, ecpm 0.5 with floor 2.0 becomes 2.0 and the
	 * method returns true; for any other network the price is left as is.
	 */
	private boolean isErrorMetaPrice(String netWorkName) {
		if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(netWorkName)) {
			ecpm = floorPrice;
			return true;
		}
		return false;
	}

	/**
	 * All listeners, retry settings, floor price and the mediation id are set before
	 * rewardedAd.loadAd(), so the first callback already sees them.
	 */
	private void loadAd() {
		isStartLoad = true;
		rewardedAd = MaxRewardedAd.getInstance(mPid);
		AdsCacheManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
		// Prevents a price from a previous load from surviving into this one if the new load never
		// reports revenue.
		ecpm = 0;
		rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
				if (maxCreativeIdListener != null) {
					maxCreativeIdListener.onCreativeIdGenerated(creativeId, ad);
				}
			}
		});
		rewardedAd.setListener(adListener);
		rewardedAd.setRevenueListener(revenueListener);
		setAutoRetry();
		backFloorPriceToMax(rewardedAd);
		// A new id per load; display and click events report it, tying them to this load.
		mediationUniqueId = UUID.randomUUID().toString();
		rewardedAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
		rewardedAd.loadAd();
		setRotaRequestTime();
		reportChildBidRequest();
		reportUnionBidRequest();
	}

	/**
	 * Prices are scaled by 1,000,000 before formatting; for example, revenue 0.0025 gives 2500.
	 * The purchase report is built and sent even when canReportPurchase is false; the flag is
	 * passed along instead.
	 */
	MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
		@Override
		public void onAdRevenuePaid(MaxAd ad) {
			AdsEventTracker.getInstance().trackAd(ad);
			log("onAdRevenuePaid ad " + ad);
			if (ad != null) {
				double revenue = ad.getRevenue();
				log("onAdRevenuePaid " + " singleShowPrice：" + revenue);
				AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
				String adNetwork = ad.getNetworkName();

				boolean isMaxMain = MaxNetworkUtils.isMaxMainNetWorkName(adNetwork);
				boolean canReportPurchase = AdPlatManager.canReportPurchase(ad.getRevenue(), AdPlatManager.getAdzPlatByName(adNetwork),
						adzConfig.priceFilterMap);

				String arrivedPlatId = MaxReportPid.getReportPid(ad, adzConfig, isBidding());
				// Price reports go out only when the price filter allows it and revenue is
				// positive; the main network reports through reportAdvPrice, other networks
				// through BiddingReportManager keyed by arrivedPlatId.
				if (canReportPurchase && ad.getRevenue() > 0) {
					String singleShowPrice = NumberUtils.formatNumber(ad.getRevenue() * 1000000);
					if (isMaxMain) {
						reportAdvPrice(singleShowPrice, 1);
					} else {
						// The local creativeId is declared further down, so this line reads the
						// inherited creativeId field.
						BiddingReportManager.getInstance().reportPrice(arrivedPlatId, singleShowPrice, mPid, creativeId);
					}
					reportUnionAdvPrice(singleShowPrice);
				}
				MaxReportManager.PurchaseReportData reportData = new MaxReportManager.PurchaseReportData(
						ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, adNetwork);
				reportData.setPrecisionTypeStr(ad.getRevenuePrecision());
				reportData.setJhAdzCode(AdsShowManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
				String creativeId = ad.getCreativeId();
				if (creativeId != null) {
					reportData.setCreativeId(creativeId);
				}
				fillAdQualityReportContext(reportData);
				reportMaxValue(reportData, isMaxMain, arrivedPlatId, canReportPurchase);
			}
		}
	};

	MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
		@Override
		public void onAdLoaded(MaxAd ad) {
			log(" onAdLoaded");
			AdsEventTracker.getInstance().trackAd(ad);
			notifyAdLoad(ad);
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			log("onAdLoadFailed: " + error.getMessage());
			notifyRequestAdFail(error.getCode(), error.getMessage());
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			log(" onAdDisplayed");
			AdsEventTracker.getInstance().trackAd(ad);
			notifyVideoStarted();
			AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10001, adzConfig.adzType,
					ad.getNetworkName(), ecpm);
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			log(" onAdHidden");
			AdsEventTracker.getInstance().trackAd(ad);
			notifyCloseVideoAd();
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			log("  onAdClicked : ");
			AdsEventTracker.getInstance().trackAd(ad);
			notifyClickAd();
			AdsReportManager.getInstance().reportAdsEventLormeTix(mediationUniqueId, 10002, adzConfig.adzType,
					ad.getNetworkName(), ecpm);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			AdsEventTracker.getInstance().trackAd(ad);
			log("  onAdDisplayFailed : ");
			// The show failure is flagged as a main-platform failure only when the network is
			// AppLovin itself or its exchange.
			setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
			notifyShowAdError(error.getCode(), error.getMessage());
		}

		@Override
		public void onUserRewarded(MaxAd ad, MaxReward reward) {
			log(" onUserRewarded");
			// Completion is notified before the reward; the reward label is always empty.
			notifyVideoCompleted();
			notifyVideoRewarded("");
		}
	};


	/**
	 * A null ad is ignored. The work runs 500 ms later on the main looper, and its order matters:
	 * childPlacementId feeds mVirIds, and setBidPlatformId and the price bean both read mVirIds.
	 */
	private void notifyAdLoad(final MaxAd maxAd) {
		log("notifyAdLoad");
		if (maxAd == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				String name = "";
				if (maxAd.getNetworkName() != null) {
					name = maxAd.getNetworkName();
					loadNetWorkName = maxAd.getNetworkName();
				}
				childPlacementId = MaxBiddingUtils.getInstance()
						.getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
				mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

				log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);

				ecpm = maxAd.getRevenue();
				// isErrorMetaPrice runs first so a Facebook price under the floor is raised before
				// notifyRequestAdSuccess; a flagged or non-positive price triggers a filled-value
				// report with the raw revenue.
				if (isErrorMetaPrice(name) || ecpm <= 0) {
					reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
					adNetWorkName = name;
				}

				setBidPlatformId(name);
				notifyRequestAdSuccess(ecpm);
				reportUnionBidRequestSuccess(ecpm);

				MaxPriceBean maxPriceBean = AdPlatManager.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(),
						getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
				setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
				setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());

				//内部竞价上报成功事件
				reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId, mPid);
			}
		}, 500);
	}

	@Override
	public void startShowAd() {
		log("startShowAd");
		// ctx is cast to Activity. When it is missing or finishing, nothing is shown and no
		// callback fires.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
				getLosePrice(), getLosePlat());
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				// If the ad is not ready when the UI task runs, the show silently does nothing.
				if (rewardedAd != null && rewardedAd.isReady()) {
					rewardedAd.showAd((Activity) ctx);
				}
			}
		});

	}


	/**
	 * Returning true only means SDK init was requested; the load outcome arrives later through the
	 * listeners or notifyAdLoad.
	 */
	@Override
	public boolean startRequestAd() {
		if (extraReportParameter.size() > 0) {
			extraReportParameter.clear();
		}
		String[] adIds = adPlatConfig.adIdVals.split(",");
		// split on an empty string yields one empty element, so the isEmpty check below is what
		// rejects an empty id list.
		if (adIds.length < 1) {
			return false;
		}

		mPid = adIds[0];

		log("广告开始 pid : " + mPid);
		if (TextUtils.isEmpty(mPid)) {
			return false;
		}
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			if (!MaxSdkManager.getInstance().InitAtRequest()) {
				return false;
			}
			MaxSdkManager.getInstance().setMediationProvider("max");
			MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitCallback() {
				@Override
				public void onInitSucceed(Object o) {
					log("onInitSucceed");
					if (ctx == null || ((Activity) ctx).isFinishing())
						return;
					// After a timeout no new load is started; a late init result is dropped.
					if (isTimeOut) {
						return;
					}
					MaxCachedAd maxAdInfo = MaxAdsCache.getMaxAds(mPid);
					// No cache entry starts a fresh load. A loaded entry with an ad is reused. An
					// entry that is still loading matches neither branch, so nothing starts here.
					if (maxAdInfo == null) {
						loadAd();
					} else if (maxAdInfo.isLoadAds() && maxAdInfo.getRewardedAd() != null) {
						log("存在缓存，直接使用");
						isCacheInstance = true;
						// The cached entry's request start time is restored, the entry is removed
						// so it is used once, and this adapter's listeners replace those of the
						// request that cached it.
						setStartRotaRequestTime(maxAdInfo.getStartRotaRequestTime());
						MaxAdsCache.removeMaxAds(mPid);
						rewardedAd = maxAdInfo.getRewardedAd();
						rewardedAd.setListener(adListener);
						rewardedAd.setRevenueListener(revenueListener);
						if (!TextUtils.isEmpty(maxAdInfo.getCreativeId())) {
							setCreativeId(maxAdInfo.getCreativeId());
						} else {
							// The creative id is not known yet, so a review listener on the cache
							// entry sets it when it arrives.
							maxAdInfo.setMaxAdReviewListener(new MaxAdReviewListener() {
								@Override
								public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
									setCreativeId(s);
								}
							});
						}
						notifyAdLoad(maxAdInfo.getAdInfo());
					}
				}

				@Override
				public void onInitFail(Object o) {
					log("onInitFail");
				}
			}
			);
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected String getAdNetworkName() {
		return adNetWorkName;
	}

	@Override
	public boolean isLoaded() {
		if (rewardedAd != null && rewardedAd.isReady()) {
			log(" isLoad true : ");
			return true;
		}
		return false;
	}

	@Override
	public String getLoadNetWorkName() {
		return loadNetWorkName;
	}

	@Override
	protected AdNetworkConfig getAdNetworkConfig() {
		return mVirIds;
	}

	/**
	 * Does nothing if no ad instance exists yet.
	 */
	private void setAutoRetry() {
		if (rewardedAd != null) {
			InterstitialConfigUtils.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams,
					rewardedAd, adPlatConfig, adzConfig.adzCode);
		}
	}

	/**
	 * There are four cases. AppLovin allows data reports. The exchange reports under
	 * getMaxExchangePlatId with this platform as parent. With no virtual ids both reports are off.
	 * Otherwise bidding reports follow mVirIds.bidding == 1 and the virtual ids are recorded as a
	 * sub-platform.
	 */
	private void setBidPlatformId(String adNetwork) {
		if (MaxNetworkUtils.isMaxApplovin(adNetwork)) {
			canReportData = true;
		} else if (MaxNetworkUtils.isMaxApplovinExchange(adNetwork)) {
			extraReportParameter.put("platformId", getMaxExchangePlatId());
			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);

			canReportData = true;
		} else if (mVirIds == null) {
			canReportData = false;
			canReportBidding = false;
		} else {
			canReportData = false;
			if (mVirIds.bidding == 1) {
				canReportBidding = true;
			} else {
				canReportBidding = false;
			}
			extraReportParameter.put("platformId", mVirIds.platformId);
			extraReportParameter.put("adzPlat", mVirIds.adzPlat);
			extraReportParameter.put("adIdVals", mVirIds.virId);

			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);
		}
	}

	/**
	 * The 2 s delay means creativeId and the second prices are read when the task runs, not when
	 * revenue was paid.
	 */
	private void reportMaxValue(final MaxReportManager.PurchaseReportData reportData,
								final boolean isMaxMain, final String arrivedPlatId, final boolean canReportPurchase) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				reportData.setCreativeIdPrimary(creativeId);
				reportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
				reportData.setSecond_price_max(getMaxSecondPrice());
				reportData.setSecond_price_backup(getMaxSecondPriceBackUp());
				if (customExploreReportMeta != null) {
					reportData.setShowType(customExploreReportMeta.getRequestCount());
				}
				// The main network uses the field creativeId; other networks use the creative id
				// saved for arrivedPlatId.
				if (isMaxMain) {   //max主玩法的创意id，从max返回数据获取
					reportData.setCreativeIdSdk(creativeId);
				} else { //上报max other 的创意ID
					String creativeIdPlat = BiddingReportManager.getInstance().getCreativeId(arrivedPlatId);
					reportData.setCreativeIdSdk(creativeIdPlat);
				}
				MaxReportManager.getInstance().reportMaxAppPurchase(reportData, canReportPurchase);
			}
		}, 2000);
	}

	/**
	 * Only an ad whose load has started is cached, keyed by mPid, along with its request start
	 * time and creative id. Without a creative id, the entry is registered to receive it later
	 * through maxCreativeIdListener.
	 */
	@Override
	public void requestC2STimeOut() {
		log("requestC2STimeOut isStartLoad "+isStartLoad+" rewardedAd "+rewardedAd);
		if (isStartLoad && rewardedAd != null) {
			MaxCachedAd maxAdInfo = new MaxCachedAd(mPid, rewardedAd);
			maxAdInfo.setStartRotaRequestTime(getStartRotaRequestTime());
			if(!TextUtils.isEmpty(creativeId)){
				maxAdInfo.setCreativeId(creativeId);
			}else{
				maxCreativeIdListener = maxAdInfo;
			}
			MaxAdsCache.putMaxAds(mPid, maxAdInfo);
		}
	}

	@Override
	protected int getMediationType() {
		return 3;
	}

	/**
	 * True only when a cache entry exists for the first configured id and it has not finished
	 * loading.
	 */
	@Override
	public boolean isRequestingC2SInstanceAds() {
		log("isRequestingC2SInstanceAds");
		String[] adIds = adPlatConfig.adIdVals.split(",");
		if (adIds.length < 1) {
			return false;
		}
		String pid = adIds[0];
		if (TextUtils.isEmpty(pid)) {
			return false;
		}
		MaxCachedAd maxAdsInfo = MaxAdsCache.getMaxAds(pid);
		if (maxAdsInfo == null) {
			return false;
		}
		return !maxAdsInfo.isLoadAds();
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// After a timeout the instance may be held in MaxAdsCache, so its listener and reference
		// are kept.
		if (rewardedAd != null) {
			if (!isTimeOut) {
				//如果isTimeOut，则不赋null
				rewardedAd.setListener(null);
				rewardedAd = null;
			}
		}
	}

	private void log(String log) {
	}



	/**
	 * Pushes the bid or waterfall floor to the ad only when custom param SetMaxIdPrice equals "1";
	 * a missing value defaults to "0".
	 */
	public void backFloorPriceToMax(MaxRewardedAd mRewardedAd) {
		String SetMaxIdPrice = NumberUtils.toStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
		if (TextUtils.equals(SetMaxIdPrice, "1")){
			InterstitialConfigUtils.setVideoBackFloorPriceToMax(mRewardedAd,getBidOrWfFloorPrice());
		}
	}


	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public boolean isCanReportWFUserValueGroup() {
		return false;
	}

	@Override
	public HashMap<String, Object> getExtraCreativeInfo(int requestCount) {
		HashMap<String, Object> reportData = new HashMap<>();
		AdsEventTracker.getInstance().fillCreativeInfo(reportData, mPid, requestCount);
		// Returns null instead of an empty map when the tracker added nothing.
		return reportData.isEmpty()?null:reportData;
	}

	@Override
	public Integer getMaxExchangePlatId() {
		return 871;
	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}
}
