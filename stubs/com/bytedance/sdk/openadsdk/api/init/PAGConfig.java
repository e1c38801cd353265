/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.init;

/** The start-up settings; consent and child-directed are -1 where not set. */
public class PAGConfig {
    private String appId, userData;
    private int gdprConsent = -1, childDirected = -1;

    public String getAppId() {
        return appId;
    }

    public int getGDPRConsent() {
        return gdprConsent;
    }

    public int getChildDirected() {
        return childDirected;
    }

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        /** 0 personalised, 1 not. */
        public Builder setGDPRConsent(int consent) {
            config.gdprConsent = consent;
            return this;
        }

        /** 1 child, 0 not. */
        public Builder setChildDirected(int childDirected) {
            config.childDirected = childDirected;
            return this;
        }

        public Builder setUserData(String userData) {
            config.userData = userData;
            return this;
        }

        public PAGConfig build() {
            return config;
        }
    }
}
