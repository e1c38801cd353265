/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api;

import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

import java.util.HashMap;
import java.util.Map;

/** What the banner, rewarded and interstitial ads share: the unit, its revenue and bid notices. */
public abstract class PAGBaseAd implements PangleAd {
    protected final String unit;
    private final String format;
    protected volatile boolean ready;

    protected PAGBaseAd(String unit, String format) {
        this.unit = unit;
        this.format = format;
    }

    public PAGRevenueInfo getPAGRevenueInfo() {
        return new PAGRevenueInfo(PangleAdServer.ecpmInfo(unit, format));
    }

    /** The bid price of the ad, in the SDK's unit (thousandths of a dollar per thousand shows). */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", PangleAdServer.ecpm(unit) * 1000);
        return info;
    }

    @Override
    public void win(double price) {
        PangleAdServer.notices.add("win " + unit + " " + price);
    }

    @Override
    public void loss(double price, String reason, String winner) {
        PangleAdServer.notices.add("loss " + unit + " " + price);
    }
}
