/*
 * Shows a Mintegral splash ad over the current activity's content view. startRequestAd takes the
 * unit id from the third comma-separated adIdVals entry and initializes the SDK through
 * MintegralInitManager. loadSplash then builds and preloads an MBSplashHandler on the UI thread,
 * and its events go to loadListener and showListener. startShowAd adds a new RelativeLayout to the
 * content view and shows the handler in it. closeSplash removes that container and destroys the
 * handler after a dismissal or a failed show. The handler is shared by all these steps and also
 * receives onResume and onPause.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import config.AdzConfigBundle;
import config.PlatConfig;
import listener.AdListenerBundle;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MintegralInitManager;

public class MintegralSplashAd extends BaseSplashAdapter {
	public static final int ADPLAT_ID = 661;
	/**
	 * Static and built from ADPLAT_ID, so every instance logs with the same prefix.
	 */
	private static String TAG = ADPLAT_ID + "------Mintegral Hot Splash ";

	private MBSplashHandler splashHandler = null;

	private String mPid;

	private RelativeLayout splashContainer;


	public MintegralSplashAd(ViewGroup viewGroup,Context context, AdzConfigBundle adzConfigBundle, PlatConfig platConfig, AdListenerBundle adListenerBundle) {
		super(viewGroup,context, adzConfigBundle, platConfig, adListenerBundle);
	}


	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		// On a request timeout the adapter calls finish rather than reporting a failure.
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		String[] adidArr = adPlatConfig.adIdVals.split(",");
		// adIdVals needs at least three entries: "a,b,u3" uses u3 as the unit id, while the whole
		// string is passed to initSDK.
		if(adidArr.length < 3){
			return false;
		}
		String unitId = adidArr[2];
		log(" unitid: "+unitId);
		if (TextUtils.isEmpty(unitId)) {
			return false;
		}

		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitCallback() {
			@Override
			public void onInitSucceed(Object o) {
				loadSplash(unitId);
			}

			@Override
			public void onInitFail(Object o) {
				notifyRequestAdFail(-999, "init fail " + o);

			}
		});

		// True only means the request started; load results arrive through loadListener.
		return true;
	}

	@Override
	public boolean isLoaded() {
		return splashHandler != null && splashHandler.isReady();
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Readiness is checked again on the UI thread, because closeSplash or
				// onFinishClearCache may have cleared the handler since the call.
				if (splashHandler != null && splashHandler.isReady()) {
					// Each show creates a new container, which closeSplash later removes from its
					// parent.
					splashContainer = new RelativeLayout(ctx);
					ViewGroup rootView = ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
					rootView.addView(splashContainer);
					splashHandler.show(splashContainer);
				}
			}
		});
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");

		if (splashHandler != null) {
			// Listeners are cleared before onDestroy so the destroyed handler reports nothing
			// further.
			splashHandler.setSplashLoadListener(null);
			splashHandler.setSplashShowListener(null);
			splashHandler.onDestroy();
			splashHandler = null;
		}
	}


	private void closeSplash() {
		// If the activity is finishing, neither the container nor the handler is cleaned up here.
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The parent check lets closeSplash run more than once without failing on a
				// container already removed.
				if (splashContainer != null && splashContainer.getParent() != null) {
					((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
				}
				if (splashHandler != null) {
					splashHandler.setSplashLoadListener(null);
					splashHandler.setSplashShowListener(null);
					splashHandler.onDestroy();
					splashHandler = null;
				}
			}
		});
	}

	private void loadSplash(String unitId) {
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				splashHandler = new MBSplashHandler((Activity) ctx, "", unitId);
				splashHandler.setSupportZoomOut(false);
				splashHandler.setSplashLoadListener(loadListener);
				splashHandler.setSplashShowListener(showListener);
				// Records the unit id the current handler was built with.
				mPid = unitId;
				log("loadVideo noReady");
				splashHandler.preLoad();
			}
		});
	}


	private void log(String msg) {
		LogUtil.LogDByDebug(TAG + msg);
	}

	MBSplashLoadListener loadListener = new MBSplashLoadListener() {

		@Override
		public void isSupportZoomOut(MBridgeIds ids, boolean b) {
			log("isSupportZoomOut " + b);
		}

		/**
		 * 资源加载成功
		 *
		 * @param ids
		 * @param reqType
		 */
		@Override
		public void onLoadSuccessed(MBridgeIds ids, int reqType) {
			log("onLoadSuccessed 请求成功" + ids + " reqType " + reqType);
			// Success is trusted only if the handler still exists and reports ready; otherwise it
			// is reported as a failure with code -999.
			if (splashHandler != null && splashHandler.isReady()) {
				// The handler's request id is stored as the creative id.
				String creativeId = splashHandler.getRequestId();
				String creativeIdWithUnitId1 = splashHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeId);
				log(" creativeIdWithUnitId:" + creativeIdWithUnitId1);
				setCreativeId(creativeId);
				notifyRequestAdSuccess();
			} else {
				notifyRequestAdFail(-999, "虽然返回成功，实际失败");
			}
		}

		/**
		 * 资源加载失败
		 *
		 * @param ids
		 * @param s
		 * @param reqType
		 */
		@Override
		public void onLoadFailed(MBridgeIds ids, String s, int reqType) {
			log("id: " + ids + "onResourceLoadFail 请求失败 :" + s + " reqType " + reqType);
			notifyRequestAdFail(-999, s);

		}
	};

	MBSplashShowListener showListener = new MBSplashShowListener() {
		@Override
		public void onShowSuccessed(MBridgeIds ids) {
			log("onShowSuccessed");
			notifyShowAd();
		}

		@Override
		public void onShowFailed(MBridgeIds ids, String s) {
			log("onShowFailed" + s);
			notifyShowAdError(-999, s);
			// The container is removed and the handler destroyed before the close is notified,
			// right after the show error.
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onAdClicked(MBridgeIds ids) {
			log(" onAdClicked 点击广告" + ids);
			notifyClickAd();
		}

		@Override
		public void onDismiss(MBridgeIds ids, int i) {
			log(" onDismiss " + i);
			// A dismissal ends the splash the same way as a failed show, minus the error
			// notification.
			closeSplash();
			notifyCloseAd();
		}

		@Override
		public void onAdTick(MBridgeIds ids, long l) {
			log("onAdTick " + l);
		}

		@Override
		public void onZoomOutPlayStart(MBridgeIds ids) {
			log("onZoomOutPlayStart ");
		}

		@Override
		public void onZoomOutPlayFinish(MBridgeIds ids) {
			log("onZoomOutPlayFinish ");
		}


	};

	@Override
	public void onResume() {
		// The handler is null after destroy, so lifecycle calls are skipped once the splash has
		// ended.
		if (splashHandler != null) {
			splashHandler.onResume();
		}
	}

	@Override
	public void onPause() {
		if (splashHandler != null) {
			splashHandler.onPause();
		}
	}

}
