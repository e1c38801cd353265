package listener;

import com.ads.adapters.AdAdapter;

/**
 * Video adapter to controller: the video start is the show, its end the close; completion and
 * reward come on their own.
 */
public interface AdListener extends InterstitialAdCallback {
    void onVideoCompleted(AdAdapter adapter);

    void onVideoRewarded(AdAdapter adapter, String reward);
}
