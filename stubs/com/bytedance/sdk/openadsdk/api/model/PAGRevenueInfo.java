/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.model;

public class PAGRevenueInfo {
    private final PAGAdEcpmInfo winEcpm;

    public PAGRevenueInfo(PAGAdEcpmInfo winEcpm) {
        this.winEcpm = winEcpm;
    }

    /** The source that won the unit's mediation. */
    public PAGAdEcpmInfo getWinEcpm() {
        return winEcpm;
    }
}
