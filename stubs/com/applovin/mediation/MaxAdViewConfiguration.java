// Stand-in for AppLovin MAX: how a banner view sizes itself (adaptive type and width in dp); the
// stand-in's view takes the size its parent gives it.
package com.applovin.mediation;

public class MaxAdViewConfiguration {
    public enum AdaptiveType { ANCHORED, INLINE }

    private MaxAdViewConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setAdaptiveType(AdaptiveType type) {
            return this;
        }

        public Builder setAdaptiveWidth(int width) {
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration();
        }
    }
}
