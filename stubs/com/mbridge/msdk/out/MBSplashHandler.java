/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeAdServer;

/**
 * A splash of one unit, loaded plainly or from a bid payload. Shown, it fills the given container
 * with the ad's title on a plain colour for AD_DURATION_MS, then dismisses itself; tapping it
 * clicks.
 */
public class MBSplashHandler {
    private final Activity activity;
    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;
    private String loadedToken;
    private String requestId = "";

    /**
     * placementId is dropped in this stub and only unitId picks the ad, whereas the Mintegral SDK
     * takes both ids to name the unit.
     */
    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    /**
     * Empty in this stub, so the zoom-out splash never happens, unlike the Mintegral SDK, where
     * this switch turns that option on.
     */
    public void setSupportZoomOut(boolean support) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        load(null);
    }

    public void preLoadByToken(String token) {
        load(token);
    }

    private void load(String token) {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        MBridgeAdServer.answerLoad(unitId, token, () -> {
            ready = true;
            loadedToken = token;
            requestId = MBridgeAdServer.newRequestId();
            if (loadListener != null) {
                loadListener.onLoadSuccessed(ids, 1);
            }
        }, msg -> {
            if (loadListener != null) {
                loadListener.onLoadFailed(ids, msg, 1);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isReady(String token) {
        return ready && TextUtils.equals(token, loadedToken);
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId + "_" + unitId;
    }

    public void show(ViewGroup container) {
        show(container, loadedToken);
    }

    public void show(ViewGroup container, String token) {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        if (!isReady(token)) {
            MBridgeAdServer.main.post(() -> {
                if (showListener != null) {
                    showListener.onShowFailed(ids, "no ad ready");
                }
            });
            return;
        }
        ready = false;
        TextView ad = new TextView(activity);
        ad.setText(MBridgeAdServer.campaign(unitId).getAppName());
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        ad.setOnClickListener(v -> {
            if (showListener != null) {
                showListener.onAdClicked(ids);
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash ends by itself when its time is up (dismiss type 2).
        MBridgeAdServer.play(() -> {
            if (showListener != null) {
                showListener.onShowSuccessed(ids);
            }
        }, () -> {
        }, () -> {
            if (showListener != null) {
                showListener.onDismiss(ids, 2);
            }
        });
    }

    public void onDestroy() {
        ready = false;
        loadListener = null;
        showListener = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
