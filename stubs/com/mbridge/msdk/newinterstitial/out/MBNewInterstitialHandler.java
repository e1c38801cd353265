/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeAdServer;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** An interstitial of one unit: loaded, then shown once full screen until the user closes it. */
public class MBNewInterstitialHandler {
    protected final String unitId;
    private NewInterstitialListener listener;
    private boolean ready;
    private String requestId = "";

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId + "_" + unitId;
    }

    public void load() {
        load(null);
    }

    protected void load(String token) {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        MBridgeAdServer.answerLoad(unitId, token, () -> {
            ready = true;
            requestId = MBridgeAdServer.newRequestId();
            if (listener != null) {
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            }
        }, msg -> {
            if (listener != null) {
                listener.onResourceLoadFail(ids, msg);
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
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }
}
