/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;

/** A native ad: its assets once loaded; the app tells it of the impression and of clicks. */
public class NativeAd implements AdLoad {

    public interface InteractionListener {
        void onImpressionHandled();

        void onGeneralClickHandled();
    }

    public class Assets {
        private View mediaView;

        /**
         * All assets here are fixed or built from the unit id, and rating and both image URIs are
         * null, unlike the Moloco SDK, whose assets come from the loaded ad.
         */
        public String getTitle() {
            return "Ad " + adUnitId;
        }

        public String getDescription() {
            return "A native ad of unit " + adUnitId;
        }

        public String getCallToActionText() {
            return "Install";
        }

        public String getSponsorText() {
            return "Sponsored";
        }

        public Float getRating() {
            return null;
        }

        /** A plain media placeholder. */
        public View getMediaView() {
            if (mediaView == null) {
                mediaView = new View(Moloco.context);
                mediaView.setBackgroundColor(Color.rgb(120, 60, 200));
                mediaView.setMinimumHeight(150);
            }
            return mediaView;
        }

        public Uri getMainImageUri() {
            return null;
        }

        public Uri getIconUri() {
            return null;
        }
    }

    private final String adUnitId;
    private InteractionListener interactionListener;
    private Assets assets;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        MolocoAdServer.answerLoad(adUnitId, bidResponse, () -> {
            assets = new Assets();
            listener.onAdLoadSuccess(new MolocoAd(adUnitId));
        }, listener::onAdLoadFailed);
    }

    public Assets getAssets() {
        return assets;
    }

    public void handleImpression() {
        if (assets != null && interactionListener != null) {
            interactionListener.onImpressionHandled();
        }
    }

    public void handleGeneralAdClick() {
        if (interactionListener != null) {
            interactionListener.onGeneralClickHandled();
        }
    }

    public void destroy() {
        assets = null;
        interactionListener = null;
    }
}
