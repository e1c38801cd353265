/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeAdServer;

/** A rewarded video of one unit: loaded, then shown once; watched to its end, it rewards. */
public class MBRewardVideoHandler {
    protected final String unitId;
    private RewardVideoListener listener;
    private boolean ready;
    private String requestId = "";

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
                listener.onEndcardShow(ids);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }
}
