/*
 * Requests and shows an AppLovin MAX banner inside the adapter framework and reports its prices
 * and revenue. startRequestAd checks the Activity and SDK state, then either reloads the existing
 * MaxAdView or builds a new one with an anchored adaptive size, a floor price and listeners. The
 * listener callbacks turn the loaded ad's network and revenue into price data and success or
 * failure notifications for the base class. startShowAd later attaches the view on the UI thread,
 * using the height, network name and placement ids saved during loading, so a request must come
 * first. Revenue reporting is shared between onAdDisplayed and a delayed revenue callback, which
 * coordinate through the base class show and revenue flags and maxRevenueAd.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.report.BiddingReportManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBannerUtils;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxNetworkUtils;
import com.jh.utils.MaxReportManager;

import java.util.HashMap;

import config.AdConfig2;
import config.AdNetworkConfig;
import config.PlatConfig;
import listener.AdEventSink;
import app.route.AdsEventTracker;

public class MaxBannerAdapter extends BannerAdapterBase {
	
	public static final int ADPLAT_ID = 760;
	public static final int ADPLAT_C2S_ID = 859;

	/**
	 * Ad unit id of the current MaxAdView; a new request with the same id reuses the view instead
	 * of building another.
	 */
	private String mPid;
    private MaxAdView bannerAdView;
    /**
     * Reset to false on every request and set by the first load or fail callback, so later
     * callbacks for that request are ignored.
     */
    private boolean isLoadBack;
    /**
     * Pixel height computed when the view is built and reused as the layout height in
     * showBannerView.
     */
    private int mBannerHeight;
	private AdNetworkConfig mVirIds = null;
    /**
     * Revenue of the loaded ad, possibly raised to the floor by isErrorMetaPrice; returned by
     * getSDKPrice and passed to bidding success.
     */
    private double ecpm = 0.0;
    private String mBannerLoadName = "";
	private String adNetWorkName ="";

    /**
     * Latest ad from onAdRevenuePaid, kept so reportJhAdvPrice can report it after the display
     * callback arrives.
     */
    private MaxAd maxRevenueAd = null;
	private String VallaNiaNetWorkName = "VallaNia";

	private String childPlacementId;
    /**
     * Cleared at the start of each request and filled by setBidPlatformId or setWFPlatformId with
     * the sub-platform ids the base class reports.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();
	
	public MaxBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
		super(viewGroup, context, adzConfig, platConfig, listener);
	}

	private void log(String msg) {
	}

	@Override
	public HashMap<String, Object> getExtraCreativeInfo(int adSdkPlatId){
		HashMap<String, Object> oldParams = new HashMap<>();
		AdsEventTracker.getInstance().fillCreativeInfo(oldParams,mPid,adSdkPlatId);
		return oldParams.isEmpty() ? null : oldParams;
	}

	@Override
	public boolean startRequestAd() {
		extraReportParameter.clear();
		String pid;
		// Only the first comma-separated id is used; an empty config yields one empty element,
		// which the isEmpty check below rejects.
		String[] adId = adPlatConfig.adIdVals.split(",");
		if (adId.length < 1) {
			return false;
		}
		pid = adId[0];
		log("广告开始 pid : " + pid);
		if (TextUtils.isEmpty(pid)) {
            return false;
		}

		// ctx is cast to Activity here and in the sizing and show code, so it must be an Activity.
		if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
			return false;
		} else {
			if (MaxSdkManager.getInstance().InitAtRequest() == false) {
				return false;
			}
			// When the SDK is not yet initialised, initialisation is started and this request
			// fails; a later request can load once init has finished.
			if (MaxSdkManager.getInstance().isInit() == false) {
				MaxSdkManager.getInstance().setMediationProvider("max");
				MaxSdkManager.getInstance().initSDK(this.ctx, "", null);
				return false;
			}
		}

		// Per-request state is reset so values from the previous ad cannot leak into this load's
		// reports.
		setCreativeId("");
        isLoadBack = false;
        ecpm = 0.0;
		adNetWorkName="";
        // Same unit id and an existing view: only the floor price is reapplied before reloading,
        // keeping the listeners attached earlier.
        if(bannerAdView != null && TextUtils.equals(pid,mPid)) {
            backFloorPriceToMax(bannerAdView);
            bannerAdView.loadAd();
        }else{
            mPid = pid;
            int sizeDp;

            MaxAdViewConfiguration config;
            // Portrait takes the adaptive height for the Activity width; landscape fixes the width
            // at 360dp, matching the 360dp width used in showBannerView.
            if(this.ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                sizeDp = MaxAdFormat.BANNER.getAdaptiveSize((Activity) this.ctx).getHeight();

                config = MaxAdViewConfiguration.builder()
                        .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                        .build();
            }else {
                sizeDp = MaxAdFormat.BANNER.getAdaptiveSize(360, this.ctx).getHeight();

                config = MaxAdViewConfiguration.builder()
                        .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                        .setAdaptiveWidth(360)
                        .build();
            }
            mBannerHeight = AppLovinSdkUtils.dpToPx(this.ctx, sizeDp);
            bannerAdView = new MaxAdView(pid, config);

            bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String creative, @NonNull MaxAd maxAd) {
                    log("creativeId:" + creative);
                    setCreativeId(creative);
                }
            });
            bannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
					log(" Banner onAdExpanded : ");
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
					log(" Banner onAdCollapsed : ");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
					log(" Banner onAdClicked : ");
					AdsEventTracker.getInstance().trackAd(ad);
					notifyClickAd();
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
					log(" Banner onAdLoaded : ");
					AdsEventTracker.getInstance().trackAd(ad);

                    // MAX can call back again for the same view, for example on a refresh; only
                    // the first result after a request is handled.
                    if (isLoadBack) {
                        return;
                    }
                    isLoadBack = true;
                    if (ad.getNetworkName() != null) {
                        mBannerLoadName = ad.getNetworkName();
                    }
                    log(" Banner Loaded name : " + mBannerLoadName + " pid " + ad.getNetworkPlacement());
                    // Maps the winning network and its placement to the child placement id, then
                    // looks up that id's virtual config, which may be null.
                    childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(mBannerLoadName,ad.getNetworkPlacement(),adzConfig,mPid,isBidding());
                    mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

					ecpm = ad.getRevenue();
					// Also true when revenue is zero or negative; the filled-value event gets the
					// raw revenue, not the corrected ecpm.
					if (isErrorMetaPrice() || ecpm <= 0) {
						reportFilledValueEvent(mBannerLoadName, childPlacementId,ad.getRevenue());
                        adNetWorkName=mBannerLoadName;
					}
                    MaxPriceBean maxPriceBean;
                    // Bidding reports success with ecpm as the price; waterfall reports success
                    // without one. Both set maxPriceBean before it is read below.
                    if (isBidding()) {
                        setBidPlatformId(mBannerLoadName);
                        maxPriceBean = getMaxPriceBean(ad, mVirIds, ad.getRevenue());
                        setMaxPriceMessage(maxPriceBean);
                        notifyRequestAdSuccess(ecpm);
                        reportUnionBidRequestSuccess(ecpm);
                    } else {
                        setWFPlatformId(mBannerLoadName);
                        maxPriceBean = getMaxPriceBean(ad, mVirIds, ad.getRevenue());
                        setMaxPriceMessage(maxPriceBean);
                        notifyRequestAdSuccess();
                    }

					reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
					log(" Banner onAdDisplayed : ");
					AdsEventTracker.getInstance().trackAd(ad);
					// The show flag is set before reportJhAdvPrice because VallaNia revenue is
					// reported only when both show and revenue flags are set.
					setSdkShowCallback(true);
					reportJhAdvPrice();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
					log(" Banner onAdHidden : ");
					AdsEventTracker.getInstance().trackAd(ad);
                    notifyCloseAd();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
					log(" Banner onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage());
                    if (isLoadBack) {
                        return;
                    }
                    isLoadBack = true;
                    // In bidding mode no request report is sent on failure; waterfall reports the
                    // request before the failure notice.
                    if (isBidding() == false) {
                        reportRequestAd();
                    }
                    notifyRequestAdFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
					AdsEventTracker.getInstance().trackAd(ad);
					log(" Banner onAdDisplayFailed : ");
                    // Records whether the display failure came from AppLovin itself or its
                    // exchange rather than another mediated network.
                    setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
                    notifyShowAdError(error.getCode(), error.getMessage());
                }
            });

			bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
				@Override
				public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
					AdsEventTracker.getInstance().trackAd(maxAd);
					log("onAdRevenuePaid " + maxAd);

					// Handling is delayed by 2000 ms, giving onAdDisplayed time to set the show
					// flag before the network check below.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setSdkRevenueCallback(true);
							//针对多次回调 记录最后一次收益回调
							maxRevenueAd  = maxAd;
							if (maxAd != null) {
								// VallaNia revenue is reported only once a display callback
								// exists. If display comes later, onAdDisplayed reaches
								// reportJhAdvPrice, so either order reports once.
								if (TextUtils.equals(maxAd.getNetworkName(),VallaNiaNetWorkName)) {
									//将“收益回调”作为数据上报的条件之一
									if (isSdkShowCallback()) {
										reportJhAdvPrice();
									}
								} else {
									log("缓存平台非Zmaticoo 直接上报价格新事件");
									reportAdsRevenue(maxAd);
								}
							}
						}
					}, 2000);
				}

			});
			// Adaptive banners are switched on again through an extra parameter, alongside the
			// adaptive configuration given to the constructor.
			bannerAdView.setExtraParameter("adaptive_banner", "true");

			backFloorPriceToMax(bannerAdView);

			// Registered with the cache manager before the first load so that setup applies to
			// this request.
			AdsCacheManager.getInstance().addMaxAmazonBanner(ctx, adzConfig,bannerAdView);
			bannerAdView.loadAd();

        }
		// Stops MAX auto-refresh after every request, so new banners come only from later
		// startRequestAd calls.
		stopBannerRefresh();

		if (isBidding()) {
			reportChildBidRequest();
			reportUnionBidRequest();
		} else {
			reportUnionRequest();
		}

		setRotaRequestTime();
		return true;
	}

    /**
     * AppLovin and its exchange allow direct data reporting; any other network reports through its
     * virtual id config. Without that config, bidding reporting is disabled and no sub-platform
     * ids are added.
     */
    private void setBidPlatformId(String adapter){
        if (MaxNetworkUtils.isMaxApplovin(adapter)){
            canReportData = true;
        }else if (MaxNetworkUtils.isMaxApplovinExchange(adapter)) {
			extraReportParameter.put("platformId",getMaxExchangePlatId());
			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        }else{
            canReportData = false;
			if (mVirIds == null) {
				canReportBidding = false;
				return;
			}
			// Bidding reports are enabled only when the virtual config has bidding set to 1.
			canReportBidding = mVirIds.bidding == 1? true:false;
			extraReportParameter.put("platformId",mVirIds.platformId);
			extraReportParameter.put("adzPlat",mVirIds.adzPlat);
			extraReportParameter.put("adIdVals",mVirIds.virId);
			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId",adPlatConfig.platId);
		}
    }

    /**
     * Waterfall sends a request report only for AppLovin or its exchange; other networks just turn
     * off direct data reporting.
     */
    private void setWFPlatformId(String adapter){
        if (MaxNetworkUtils.isMaxApplovin(adapter)){
            canReportData = true;
            reportRequestAd();
        }else if (MaxNetworkUtils.isMaxApplovinExchange(adapter)){
            canReportData = true;
			extraReportParameter.put("platformId",getMaxExchangePlatId());
			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        }else{
            canReportData = false;
        }
    }

	/**
	 * 向Max设置底价：有探价时使用探价，否则在配置SetMaxIdPrice为1时使用竞价或瀑布流底价
	 */
	public void backFloorPriceToMax(MaxAdView maxAdView) {
		// A negative explore price means none is set; zero or more wins over the configured floor.
		double floorPrice = getExplorePrice();
		if (floorPrice >= 0) {
			log(" 横幅 探价设置底价 explorePrice " + floorPrice);
			InterstitialConfigUtils.setBannerBackFloorPriceToMax(maxAdView, floorPrice);
		} else if (TextUtils.equals(adzConfig.customParams.get("SetMaxIdPrice"), "1")) {
			InterstitialConfigUtils.setBannerBackFloorPriceToMax(maxAdView, getBidOrWfFloorPrice());
		}
	}
	
	@Override
	protected int getMediationType() {
		return 3;
	}

	@Override
	public void startShowAd() {
        log(" startShowAd ");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		// The bid, losing price and losing platform are saved under the child placement id before
		// the view is shown.
		BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				showBannerView();
			}
		});
	}
	
	private void showBannerView() {
		RelativeLayout.LayoutParams params;
		if(this.ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Portrait spans the parent width; landscape uses 360dp. Both use the height computed
			// at request time.
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mBannerHeight);
		}else {
			params = new RelativeLayout.LayoutParams(DateUtil.dip2px(ctx, 360.0F), mBannerHeight);
		}
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        
        // Only banners filled by the two Google networks get the extra bottom margin.
        if ("Google Admob".equalsIgnoreCase(mBannerLoadName) || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName)) {
        	params.bottomMargin = AdPlatManager.getAdmobBannerBottomMargin();
        }
		// An Android view can have only one parent, so it is detached from any earlier container
		// before being added again.
		if (bannerAdView != null && bannerAdView.getParent() != null) {
			((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
		}

		addAdView(bannerAdView, params);
        notifyShowAd();
        tryReportApiAdsShow();
	}

	//暂停横幅自动刷新
	private void stopBannerRefresh() {
		if (bannerAdView != null) {
			// This extra parameter is set before stopAutoRefresh so the pause takes effect at
			// once.
			bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately","true");
			bannerAdView.stopAutoRefresh();
		}
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache  ");
        // The view is taken out of the layout and its listener cleared before destroy, so no
        // callback reaches this adapter afterwards.
        if (rootView != null && bannerAdView != null) {
			rootView.removeView(bannerAdView);
        }
		if (bannerAdView != null) {
			bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
		}

	}

	
	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public double getSDKPrice() {
        return ecpm;
    }

	@Override
	public void reportJhAdvPrice() {
		// Reads the field once so the check and the report use the same ad.
		MaxAd revenueAd = maxRevenueAd;
		log("reportJhAdvPrice isSdkRevenueCallback " + isSdkRevenueCallback() + " isSdkShowCallback " + isSdkShowCallback() + " maxRevenueAd " + revenueAd);
		// Clearing the revenue flag first means a second call, from display or the revenue
		// runnable, reports nothing more. Only VallaNia ads are reported here; other networks are
		// reported straight from the revenue callback.
		if (isSdkRevenueCallback() && revenueAd != null) {
			setSdkRevenueCallback(false);

			if (TextUtils.equals(revenueAd.getNetworkName(), VallaNiaNetWorkName)) {
				reportAdsRevenue(revenueAd);
			}
		}
	}

	@Override
	public void onPause() {
		if (this.bannerAdView != null) {
			// Hiding on pause and showing on resume only changes visibility; the ad and its
			// listeners stay in place.
			this.bannerAdView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		if (this.bannerAdView != null) {
			this.bannerAdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上报收益：ZMaticoo平台未收到展示回调时价格按0上报
	 */
	private void reportAdsRevenue(MaxAd ad ) {
		setSdkRevenueCallback(false);
		AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
		String networkName = ad.getNetworkName();
		// Whether a purchase may be reported depends on the revenue, the network's platform and
		// the zone's price filter map.
		boolean isReport = com.jh.utils.AdPlatManager.canReportPurchase(ad.getRevenue(), com.jh.utils.AdPlatManager.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
		boolean isMaxMainNetWorkName = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
		// reportZero is false only for VallaNia with no display callback; then the price is sent
		// as "0".
		boolean reportZero = isSdkShowCallback() || !TextUtils.equals(VallaNiaNetWorkName, networkName);
		String adapterId = MaxReportPid.getReportPid(ad,adzConfig,isBidding());
		// Revenue is sent in millionths, for example 0.0015 becomes 1500; zero or filtered revenue
		// skips the price reports but still builds the purchase data.
		if (isReport && (ad.getRevenue()) > 0) {
			String sdkPrice = NumberUtils.formatDouble(ad.getRevenue() * 1000000);
			if(reportZero == false){
				sdkPrice = "0";
			}
			// Main MAX networks report through reportAdvPrice; others report under their child pid
			// and creativeId through the bidding report manager.
			if (isMaxMainNetWorkName) {
				reportAdvPrice(sdkPrice, 1);
			} else {
				BiddingReportManager.getInstance().reportPrice(adapterId, sdkPrice, mPid, creativeId);
			}
			reportUnionAdvPrice(sdkPrice);
		}

		//上报Purchase
		MaxReportManager.PurchaseReportData data = new MaxReportManager.PurchaseReportData(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
		// Revenue counts as invalid when no display callback was seen.
		data.setInvalidRevenue(!isSdkShowCallback());
		data.setPrecisionTypeStr(ad.getRevenuePrecision());
		data.setCreativeIdPrimary(creativeId);
		data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
		data.setSecond_price_max(getMaxSecondPrice());
		data.setSecond_price_backup(getMaxSecondPriceBackUp());
		data.setShowType(getShowType());
		
		String creativeSdkId = ad.getCreativeId();
		if (creativeSdkId != null) {
			data.setCreativeId(creativeSdkId);
		}
		
		// The SDK creative id comes from this adapter's creativeId for main networks, or from the
		// bidding manager for the adapter pid otherwise.
		if (isMaxMainNetWorkName) {
			data.setCreativeIdSdk(creativeId);
		} else {
			data.setCreativeIdSdk(BiddingReportManager.getInstance().getCreativeId(adapterId));
		}
		
		// The purchase is sent as reportable only if the price filter allows it and the VallaNia
		// no-display case does not apply; the show flag is then cleared for the next ad.
		MaxReportManager.getInstance().reportMaxAppPurchase(data, isReport && reportZero);
		setSdkShowCallback(false);
	}

	@Override
	public Integer getMaxExchangePlatId() {
    	// The exchange platform id differs between bidding and waterfall mode.
    	return isBidding()? 871 : 805;
	}

	@Override
	protected String getAdNetworkName(){
		// Non-empty only when the loaded ad went through the filled-value path in onAdLoaded.
		return adNetWorkName;
	}

    private boolean isErrorMetaPrice() {
        double targetPrice = getBidOrWfFloorPrice();
        // Only Facebook ads priced below the floor are corrected: with a floor of 0.5 and revenue
        // 0.2, ecpm becomes 0.5 and the method returns true.
        if (ecpm < targetPrice && "Facebook".equalsIgnoreCase(mBannerLoadName)){
            ecpm = targetPrice;
            return true;
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }


	private void tryReportApiAdsShow() {
		String apiPid = childPlacementId;
		String sdkPid = mPid;
		// Sent only when the virtual config maps to real platform 528 and both the child placement
		// id and the unit id are present.
		if (mVirIds != null && MaxBannerUtils.getRealPlatId(mVirIds.platformId) == 528) {
			if (!TextUtils.isEmpty(apiPid) && !TextUtils.isEmpty(sdkPid)) {
				log(" tryReportApiAdsShow childPlacementId " +  apiPid + " pid " + sdkPid);
				BiddingReportManager.getInstance().reportShowAd(apiPid,"",sdkPid);
			}
		}
	}
}
