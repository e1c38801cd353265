/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.nativead;

import com.maticoo.sdk.ad.utils.AdSize;

import java.util.List;

/** Size, required assets (ELEMENT_*; all when none are named) and load listener of a native ad. */
public class NativeAdOptions {
    public static final int ELEMENT_TITLE = 1, ELEMENT_BODY = 2, ELEMENT_CALL_TO_ACTION = 3, ELEMENT_MEDIA = 4;

    final AdSize adSize;
    final List<Integer> requiredElements;
    final NativeAdListener loadListener;

    private NativeAdOptions(Builder builder) {
        adSize = builder.adSize;
        requiredElements = builder.requiredElements;
        loadListener = builder.loadListener;
    }

    boolean has(int element) {
        return requiredElements == null || requiredElements.isEmpty() || requiredElements.contains(element);
    }

    public static class Builder {
        private AdSize adSize;
        private List<Integer> requiredElements;
        private NativeAdListener loadListener;

        public Builder setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder setRequiredElements(List<Integer> elements) {
            this.requiredElements = elements;
            return this;
        }

        public Builder setLoadListener(NativeAdListener listener) {
            this.loadListener = listener;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
