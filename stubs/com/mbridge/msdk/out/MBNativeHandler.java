/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.MBridgeAdServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads native ads of the unit named in its properties ("ad_num" of them). A view registered for
 * a campaign counts an impression when it is on screen and a click when tapped.
 */
public class MBNativeHandler {
    protected final String unitId;
    private final int adNum;
    protected NativeListener.NativeAdListener listener;
    private String requestId = "";

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        // Only the unit id and ad count are read; the placement id in the properties and the
        // context are ignored here, unlike the SDK, which sends the placement id with its
        // requests.
        unitId = (String) properties.get("unit_id");
        Object num = properties.get("ad_num");
        adNum = num instanceof Integer ? (Integer) num : 1;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    protected void load(String token) {
        MBridgeAdServer.answerLoad(unitId, token, () -> {
            requestId = MBridgeAdServer.newRequestId();
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; i < adNum; i++) {
                campaigns.add(MBridgeAdServer.campaign(unitId));
            }
            if (listener != null) {
                listener.onAdLoaded(campaigns, 0);
            }
        }, msg -> {
            if (listener != null) {
                listener.onAdLoadError(msg);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(campaign);
            }
        });
        Runnable impression = () -> MBridgeAdServer.main.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(1);
            }
        });
        if (view.isAttachedToWindow()) {
            impression.run();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    impression.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public String getCreativeIdWithUnitId() {
        return requestId + "_" + unitId;
    }
}
