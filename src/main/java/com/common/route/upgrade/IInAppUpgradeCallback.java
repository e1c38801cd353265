package com.common.route.upgrade;

public interface IInAppUpgradeCallback {
    /** @param type 1: an update is available; anything else: none */
    void onQuestSuccess(int type);
}
