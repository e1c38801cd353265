/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.FullscreenUnit;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** An interstitial of one unit: loaded, then shown once full screen until the user closes it. */
public class MBNewInterstitialHandler extends FullscreenUnit {
    /**
     * No tap is ever reported here, so onAdClicked never fires; the SDK calls it when the user
     * taps the ad.
     */
    private NewInterstitialListener listener;

    /**
     * The context and placement id are ignored here, unlike the SDK, which sends the placement id
     * with its requests.
     */
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public String getCreativeIdWithUnitId() {
        return getRequestId() + "_" + unitId;
    }

    @Override
    protected void loaded(MBridgeIds ids) {
        if (listener != null) {
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        }
    }

    @Override
    protected void loadFailed(MBridgeIds ids, String msg) {
        if (listener != null) {
            listener.onResourceLoadFail(ids, msg);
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
        }
    }

    @Override
    protected void closed(MBridgeIds ids) {
        if (listener != null) {
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}
