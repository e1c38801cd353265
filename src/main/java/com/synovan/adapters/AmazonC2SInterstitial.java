/*
 * Amazon client-side bidding interstitial. preLoadBid initialises the SDK, requests an
 * interstitial bid for the configured slot and reports the price asynchronously, keeping the
 * returned bid info. startRequestAd then builds a DTBAdInterstitial on the UI thread and fetches
 * the creative with that bid info, and startShowAd shows it. The shared listener turns SDK events
 * into the base adapter's notify calls and sets the loaded flag. preLoadBid has to succeed before
 * a request can fetch a priced creative.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;

import bidding.BidRequest;
import listener.InterstitialAdCallback;
import config.PlatConfig;
import config.InterstitialAdConfig;
import com.jh.utils.LogUtil;

/**
 * @Description: AmazonC2SInterstitial(C2S)
 */
public class AmazonC2SInterstitial extends BaseInterstitialAdapter {

	//C2S_聚合ID
	public final static int ADPLAT_C2S_ID = 872;

	/**
	 * Created anew on the UI thread by each startRequestAd and dropped by onFinishClearCache;
	 * startShowAd does nothing while it is null.
	 */
	private DTBAdInterstitial adView;
	/**
	 * Bid info from the latest successful bid response; fetchAd in startRequestAd passes whatever
	 * is stored here.
	 */
	private String bidInfo;

	/**
	 * Set only by onAdLoaded and reset by preLoadBid, so a new bid round reports not loaded until
	 * the next creative loads.
	 */
	private boolean isLoad;

	private DTBAdInterstitialListener listener = new DTBAdInterstitialListener() {
		@Override
		public void onAdLoaded(View view) {
			log(" onAdLoaded ");
			isLoad = true;
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdFailed(View view) {
			log(" onAdFailed ");
			notifyRequestAdFail("");
		}

		@Override
		public void onAdClicked(View view) {
			log(" onAdClicked ");
		}

		@Override
		public void onAdLeftApplication(View view) {
			log(" onAdLeftApplication ");
			// Clicks are reported when the user leaves the app, not from onAdClicked, which only
			// logs.
			notifyClickAd();
		}

		@Override
		public void onAdOpen(View view) {
			log(" onAdOpen ");
		}

		@Override
		public void onAdClosed(View view) {
			log(" onAdClosed ");
			notifyCloseAd();

		}

		@Override
		public void onImpressionFired(View view) {
			log(" onImpressionFired ");
			// The show is reported on the impression event; onAdOpen only logs.
			notifyShowAd();
		}
	};

	public AmazonC2SInterstitial(Context context, InterstitialAdConfig adzConfig,
								 PlatConfig platConfig, InterstitialAdCallback listener) {
		super(context, adzConfig, platConfig, listener);
		isLoad = false;
	}

	private void log(String msg) {
		msg = adPlatConfig.platId + "------Amazon C2S Inter " + "-" + msg;
		LogUtil.LogDByDebug(msg);
	}

	@Override
	public boolean isLoaded() {
		return isLoad;
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView = null;
				}
			}
		});
	}

	@Override
	public boolean isPreLoadBid() {
		return true;
	}

	@Override
	public BidRequest preLoadBid() {
		isLoad = false;
		log(" preLoadBid");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return null;
			}

		String[] adIdVals;
		// adIdVals is comma separated: index 0 goes to the SDK init and index 1 is the slot id;
		// with fewer than two entries no bid is made.
		adIdVals = adPlatConfig.adIdVals.split(",");

		if (adIdVals.length < 2) {
			return null;
			}

		String slotId = adIdVals[1];
		//初始化
		AmazonAdManager.getInstance().initSDK(ctx,adIdVals[0], null);
		DTBAdRequest loader = new DTBAdRequest();
		loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotId));
		// The returned BidRequest is empty and comes back at once; the price arrives later through
		// notifyBidPrice, with 0.0 on failure.
		loader.loadAd(new DTBAdCallback() {
			@Override
			public void onFailure(@NonNull AdError adError) {
				log(" onFailure");
                notifyBidPrice(0.0);
			}
			@Override
			public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
				log(" onSuccess");
				String price = SDKUtilities.getPricePoint(dtbAdResponse);
				// The price point is mapped by AmazonAdManager.getPrice and divided by 1000, so a
				// mapped value of 2500 reports a bid of 2.5.
				double dprice = AmazonAdManager.getPrice(price) / 1000.00;
				bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);

				String creativeId = dtbAdResponse.getCrid();
				log(" creativeId:" + creativeId);
				setCreativeId(creativeId);

				notifyBidPrice(dprice);
			}
		});

		return new BidRequest();
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
	}

	@Override
	public boolean startRequestAd() {
		log(" startRequestAd");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return false;
		}

		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView =
					new DTBAdInterstitial(ctx,listener);
				adView.fetchAd(bidInfo);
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
				if (adView != null) {
					adView.show();
				}
			}
		});

	}

}
