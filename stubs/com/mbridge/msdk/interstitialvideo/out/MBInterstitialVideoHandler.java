/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.FullscreenUnit;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** An interstitial video of one unit: loaded, then played once to its end and closed. */
public class MBInterstitialVideoHandler extends FullscreenUnit {
    private InterstitialVideoListener listener;

    /**
     * Only the unit id is kept; the context and placement id are ignored here, unlike the SDK,
     * which sends the placement id with its requests.
     */
    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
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
            listener.onAdCloseWithIVReward(ids, new RewardInfo(true));
        }
    }

    @Override
    protected void closed(MBridgeIds ids) {
        if (listener != null) {
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}
