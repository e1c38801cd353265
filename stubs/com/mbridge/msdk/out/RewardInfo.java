/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
