/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeAdServer;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** An interstitial video of one unit: loaded, then played once to its end and closed. */
public class MBInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;
    private String requestId = "";

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public String getRequestId() {
        return requestId;
    }

    public void load() {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        MBridgeAdServer.answerLoad(unitId, null, () -> {
            ready = true;
            requestId = MBridgeAdServer.newRequestId();
            if (listener != null) {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            }
        }, msg -> {
            if (listener != null) {
                listener.onVideoLoadFail(ids, msg);
            }
        });
    }

    public void show() {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        if (!ready) {
            MBridgeAdServer.main.post(() -> {
                if (listener != null) {
                    listener.onShowFail(ids, "no ad ready");
                }
            });
            return;
        }
        ready = false;
        MBridgeAdServer.play(() -> {
            if (listener != null) {
                listener.onAdShow(ids);
            }
        }, () -> {
            if (listener != null) {
                listener.onVideoComplete(ids);
                listener.onAdCloseWithIVReward(ids, new RewardInfo(true));
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }
}
