/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.banner;

public class BannerAdOptions {
    final String placementId;
    final boolean autoRefresh;

    private BannerAdOptions(Builder builder) {
        placementId = builder.placementId;
        autoRefresh = builder.autoRefresh;
    }

    public static class Builder {
        private final String placementId;
        private boolean autoRefresh;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public BannerAdOptions build() {
            return new BannerAdOptions(this);
        }
    }
}
