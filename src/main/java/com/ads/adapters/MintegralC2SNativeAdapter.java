/*
 * Runs a client-side bidding flow for a native ad. preLoadBid starts an asynchronous bid for the
 * unit id and reports its price, receiveBidResult sends the win or loss notice for the held bid
 * response, and startRequestAd loads the creative with that response's token. When the load
 * callback delivers a campaign, its image is fetched through a Volley request, and the title,
 * image, description and action views are wrapped into a NativeAdContainer. startShowAd renders
 * that container and registers its layout with the handler, while onFinishClearCache cancels the
 * image request and releases the handler. The bid response, handler, campaign and container are
 * shared fields filled in this order, so each step depends on the one before it.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.DateUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bidding.BidRequest;
import config.PlatConfig;
import config.PlatConfig2;
import listener.AdStatsSink;
import com.synovan.adapters.MintegralInitManager;

public class MintegralC2SNativeAdapter extends NativeAdapterBase {

	/**
	 * Bid response from the latest successful bid. Its token drives bidLoad, and it receives the
	 * win or loss notice. It is reset to null at the start of each bid.
	 */
	private BidResponsed responsed;
	/**
	 * Built only after the image download succeeds; startShowAd renders nothing while it is null.
	 */
	private NativeAdContainer natGameAdContainer = null;
	/**
	 * First campaign from the last load callback, read again by the image callback and by
	 * startShowAd.
	 */
	private Campaign campaign = null;
	public static final int ADPLAT_C2S_ID = 327;
	String unitId;
	private ImageRequest mMediaRequest;
	private VolleySingleton mSingleton;
	/**
	 * Created on the UI thread in startRequestAd and released in onFinishClearCache.
	 */
	private MBBidNativeHandler mMBNativeHandler;

	public MintegralC2SNativeAdapter(RelativeLayout rootView, Context ctx,
									 PlatConfig2 adzConfig, PlatConfig adPlatConfig, AdStatsSink adsLisener) {
		super(rootView, ctx, adzConfig, adPlatConfig, adsLisener);
	}

	private void log(String msg) {
		String tag = adPlatConfig.platId+"------Mintegral C2S Native ad ";
		LogUtil.LogDByDebug(tag + msg);
	}

	@Override
	protected boolean isPreLoadBid() {

		return true;
	}

	/**
	 * Release work is posted to the UI thread, where the handler is created. Nothing happens when
	 * the context is missing or finishing. The close path of startShowAd also calls this method.
	 */
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (null != this.ctx && !((Activity)this.ctx).isFinishing()) {
			((Activity)this.ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMediaRequest != null) {
						mMediaRequest.cancel();
					}
					if (mMBNativeHandler != null) {
						mMBNativeHandler.bidRelease();
						// The listener is cleared after release, so mNativeAdListener is no longer
						// attached to the released handler.
						mMBNativeHandler.setAdListener(null);
					}
				}
			});
		}

	}

	/**
	 * Returns null, meaning no bid, when the config lacks a third id, the unit id is empty, the
	 * context is unusable or the SDK is not initialized. In the last case SDK initialization is
	 * started, so a later call can bid. Otherwise the bid runs asynchronously and an empty
	 * BidRequest is returned at once; the price arrives later through notifyBidPrice.
	 */
	@Override
	protected BidRequest preLoadBid() {
		log(" preLoadBid");
		String idString = adPlatConfig.adIdVals;
		// The config is comma-separated with the unit id third: for "k,a,u" ids[2] is "u", while
		// "k,a" gives only two entries and no bid.
		String[] ids = idString.split(",");
		if (ids.length < 3) {
			return null;
		}
		unitId = ids[2];
		if (TextUtils.isEmpty(unitId)) {
			return null;
		}
		if (ctx != null && !((Activity)ctx).isFinishing()) {
			if (!MintegralInitManager.getInstance().isInit()) {
				MintegralInitManager.getInstance()
						.initSDK(ctx, adPlatConfig.adIdVals, null);
				return null;
			}
			// Cleared before bidding, so a failed bid leaves no earlier response for
			// receiveBidResult or startRequestAd to use.
			responsed = null;
			BidManager bidManager = new BidManager("",unitId);
			bidManager.setBidListener(new BidListennning() {

				@Override
				public void onFailed(String msg) {
					log("onFailed msg " + msg);
					// A zero price reports that no usable bid exists.
					notifyBidPrice(0d);
				}

				@Override
				public void onSuccessed(BidResponsed bidResponsed) {
					log("onSuccessed bidResponsed " + bidResponsed);
					if (bidResponsed != null
							&& !TextUtils.isEmpty(bidResponsed.getBidToken())
							&& !TextUtils.isEmpty(bidResponsed.getPrice())) {
						// The price string is divided by 1000 before it is reported, so "1500"
						// becomes 1.5.
						double bidPrice = (Double.parseDouble(bidResponsed
								.getPrice()) / 1000);
						// Stored only when both the token and the price are present, so a held
						// response always carries a token for bidLoad.
						responsed = bidResponsed;
						notifyBidPrice(bidPrice);
					} else {
						notifyBidPrice(0d);
					}
				}
			});
			bidManager.bid();
		} else {
			return null;
		}

		return new BidRequest();
	}

	/**
	 * The base handling runs first. Notices are sent only when a bid response is held, and a lost
	 * bid is always reported with the not-highest-price loss code.
	 */
	@Override
	public void receiveBidResult(boolean isWinner, double winnerPrice,
								 String reason, Map<String, Object> extraInfo) {
		super.receiveBidResult(isWinner, winnerPrice, reason, extraInfo);
		if (responsed == null) {
			return;
		}
		if (isWinner) {
			responsed.sendWinNotice(ctx);
		} else {
			responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
		}
	}

	/**
	 * Returns true once the load is posted to the UI thread, before anything has loaded; the
	 * outcome arrives through mNativeAdListener. Both the first id and the unit id must be
	 * non-empty.
	 */
	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		String idString = adPlatConfig.adIdVals;
		String[] ids = idString.split(",");
		if (ids.length < 3) {
			return false;
		}

		String appKey = ids[0];
		String appId = ids[1];
		final String unitid = ids[2];
		log(" unitid: " + unitid);
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitid)) {
			return false;
		}
		if (ctx != null && !((Activity)ctx).isFinishing()) {
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> nativeProperties = MBBidNativeHandler
							.getNativeProperties("", unitid);
					// Asks for one ad with video allowed; onAdLoaded uses only the first campaign.
					nativeProperties.put("ad_num", 1);
					nativeProperties.put("videoSupport",
							true);
					mMBNativeHandler = new MBBidNativeHandler(
							nativeProperties, ctx);
					mMBNativeHandler.setAdListener(mNativeAdListener);
					// Loading starts only when a bid response from preLoadBid is held; without one
					// the handler is created but no load is issued.
					if (mMBNativeHandler != null && responsed != null) {
						mMBNativeHandler.bidLoad(responsed.getBidToken());
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Renders only when the handler, campaign and container from a completed load are all present.
	 * On render success the layout is registered with the handler together with the campaign. A
	 * render failure reports a show error, and a close releases resources before the close is
	 * reported.
	 */
	@Override
	public void startShowAd(final NativeAdContainer.AdShowView adShowView) {
		log(" startShowAd ");
		if (null != this.ctx && !((Activity)this.ctx).isFinishing()) {
			((Activity)this.ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
						natGameAdContainer.render((Activity)ctx, adShowView, new NativeAdContainer.RenderListener() {
							@Override
							public void onRenderSuccess(NativeAdContainer.NativeAdBuilder builder) {
								mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
							}

							@Override
							public void onRenderFailure() {
								log(" onRenderFailure ");
								notifyShowAdError(-999, " onRenderFailure ");

							}

							@Override
							public void close() {
								log(" close ");
								onFinishClearCache();
								notifyCloseAd();
							}
						}, rootView);
					}

				}
			});
		}
	}

	/**
	 * Load and event callbacks from the handler. onAdLoaded checks the first campaign and records
	 * the creative id, then finishes asynchronously: success is reported only after the image
	 * download has built the container.
	 */
	private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
		@Override
		public void onAdLoaded(final List<Campaign> campaigns, int i) {
			log("onAdLoaded");
			// A load that arrives after the timeout is reported as a failure instead of being
			// used.
			if (campaigns == null || campaigns.isEmpty() || isTimeOut) {
				log("素材加载错误");
				notifyRequestAdFail(-999, "素材加载错误");
				return;
			}
			campaign = campaigns.get(0);
			// An app name is required because it becomes the title text; an image URL is required
			// for the download below.
			if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
				log("素材加载错误");
				notifyRequestAdFail(-999, "素材加载错误");
				return;
			}
			if (TextUtils.isEmpty(campaign.getImageUrl())) {
				notifyRequestAdFail(-999, "url is null");
				return;
			}
			String title = campaign.getAppName();
			String desc = campaign.getAppDesc();
			String callToAction = campaign.getAdCall();
			// A missing call-to-action falls back to a fixed label; an empty string is kept as it
			// is.
			if (callToAction == null) {
				callToAction = "look";
			}

			if (mMBNativeHandler != null) {
				String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}

			// Returns without any notification when the activity is gone.
			if (ctx == null || ((Activity)ctx).isFinishing()) {
				return;
			}
			final TextView titleView = new TextView(ctx);
			titleView.setText(title);

			final TextView actionView = new TextView(ctx);
			actionView.setText(callToAction);
			mSingleton = VolleySingleton.getInstance(UserApp.curApp());
			// Without a request queue the image cannot be fetched, so the load is reported as
			// failed.
			if (mSingleton == null) {
				notifyRequestAdFail(-999, "onRenderFail");
				return;

			}
			// The image is requested as a square 15% of the screen width, so a 1080-pixel-wide
			// screen gives 162 by 162, decoded as RGB_565. A download error reports the load as
			// failed.
			mMediaRequest = new ImageRequest(campaign.getImageUrl(),
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							log(" onResponse " + response);
							// Everything is checked again because the download finishes later: the
							// timeout may have passed, the activity may be finishing, or the
							// campaign may be null.
							if (isTimeOut
									|| ctx == null
									|| ((Activity)ctx)
											.isFinishing() || response == null
									|| campaign == null) {
								notifyRequestAdFail(-999, " error ");
								return;
							}
							ImageView imageView = new ImageView(ctx);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(response);
							MBAdChoice adChoice = new MBAdChoice(ctx);
							adChoice.setCampaign(campaign);

							// The description view stays null when the campaign has no
							// description.
							TextView descView = null;
							if (!TextUtils.isEmpty(desc)) {
								descView = new TextView(ctx);
								descView.setText(desc);
							}
							RelativeLayout nativeAdLayout = new RelativeLayout(
									ctx);
							// 设置NativeAdContainer
							natGameAdContainer = new NativeAdContainer.NativeAdBuilder()
											.setNativeAdLayout(nativeAdLayout)
											.setTitleView(titleView)
											.setImageView(imageView)
											.setDescView(descView)
											.setActionView(actionView)
											.setDelayAddCloseButton(true)
											.build();
							// Success is reported only here, once the container exists, so
							// startShowAd can render it.
							notifyRequestAdSuccess();

						}
					},
					(int) (DateUtil.getScreenWidth(ctx) * 0.15),
					(int) (DateUtil.getScreenWidth(ctx) * 0.15),
					ImageView.ScaleType.FIT_XY,
					Bitmap.Config.RGB_565,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							log(" error " + error);
							notifyRequestAdFail(-999, "onRenderFail");
						}
					}) {
				public String getBizName() {
					return "";
				}
			};
			mSingleton.addToRequestQueue(mMediaRequest);

		}

		@Override
		public void onAdLoadError(String errorMsg) {
			log("onAdLoadError: " + errorMsg);
			notifyRequestAdFail(-999, errorMsg);
		}

		@Override
		public void onLoggingImpression(int i) {
			log("onLoggingImpression");
			notifyShowAd();
		}

		@Override
		public void onAdClick(Campaign campaign) {
			log("onAdClick");
			notifyClickAd();
		}

		@Override
		public void onAdFramesLoaded(List<Frame> list) {
			log("onAdFramesLoaded");
		}
	};

}
