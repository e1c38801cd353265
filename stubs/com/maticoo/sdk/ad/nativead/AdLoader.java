/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.nativead;

import android.content.Context;

import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.ad.video.VideoOptions;
import com.maticoo.sdk.core.MaticooAdServer;

/** Loads one native ad of a placement; the options' listener hears the result. */
public class AdLoader {
    private final String placementId;
    private final NativeAdOptions options;

    private AdLoader(Builder builder) {
        placementId = builder.placementId;
        options = builder.nativeAdOptions;
    }

    public void loadAd() {
        final NativeAdListener listener = options == null ? null : options.loadListener;
        MaticooAdServer.load(placementId, null, new MaticooAdServer.LoadCallback() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onAdLoadSuccess(placementId, new NativeAd(placementId, options, listener));
                }
            }

            @Override
            public void onFailed(Error error) {
                if (listener != null) {
                    listener.onAdLoadFailed(placementId, error);
                }
            }
        });
    }

    public static class Builder {
        private final String placementId;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String placementId) {
            this.placementId = placementId;
        }

        public Builder setNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        /**
         * The video options are dropped in this stub, so they have no effect on the loaded ad,
         * whereas the SDK applies them to the native ad's video.
         */
        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
