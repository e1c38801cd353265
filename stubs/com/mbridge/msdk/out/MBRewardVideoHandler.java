/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.FullscreenUnit;

/** A rewarded video of one unit: loaded, then shown once; watched to its end, it rewards. */
public class MBRewardVideoHandler extends FullscreenUnit {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public String getCreativeIdWithUnitId() {
        return getRequestId() + "_" + unitId;
    }

    @Override
    protected void loaded(MBridgeIds ids) {
        if (listener != null) {
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }
    }

    @Override
    protected void loadFailed(MBridgeIds ids, String msg) {
        if (listener != null) {
            listener.onVideoLoadFail(ids, msg);
        }
    }

    @Override
    protected void showFailed(MBridgeIds ids, String msg) {
        if (listener != null) {
            listener.onShowFail(ids, msg);
        }
    }

    @Override
    protected void shown(MBridgeIds ids) {
        if (listener != null) {
            listener.onAdShow(ids);
        }
    }

    @Override
    protected void completed(MBridgeIds ids) {
        if (listener != null) {
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
        }
    }

    @Override
    protected void closed(MBridgeIds ids) {
        if (listener != null) {
            // The reward info always marks the video as watched through, because this stub closes
            // an ad only after it completes; in the SDK, a video closed early is reported as
            // incomplete.
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}
