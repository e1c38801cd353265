/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeAdServer;

/**
 * A banner of one unit, loaded plainly or from a bid payload. Loaded, it shows the ad's title on a
 * plain colour; it counts an impression when it comes on screen and a click when tapped.
 */
public class MBBannerView extends FrameLayout {
    private String unitId;
    private String requestId = "";
    private BannerAdListener listener;
    private boolean loaded;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(MBridgeAdServer.ids(unitId));
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    public void loadFromBid(String payload) {
        load(payload);
    }

    private void load(String token) {
        MBridgeAdServer.answerLoad(unitId, token, () -> {
            loaded = true;
            requestId = MBridgeAdServer.newRequestId();
            TextView title = new TextView(getContext());
            title.setText(MBridgeAdServer.campaign(unitId).getAppName());
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            setBackgroundColor(Color.rgb(0x30, 0x70, 0xd0));
            removeAllViews();
            addView(title);
            if (listener != null) {
                listener.onLoadSuccessed(MBridgeAdServer.ids(unitId));
            }
        }, msg -> {
            if (listener != null) {
                listener.onLoadFailed(MBridgeAdServer.ids(unitId), msg);
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onLogImpression(MBridgeAdServer.ids(unitId));
        }
    }
}
