/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

/** An ad loaded from the bid response (payload) its bid won with. */
public interface AdLoad {
    void load(String bidResponse, Listener listener);

    interface Listener {
        void onAdLoadSuccess(MolocoAd ad);

        void onAdLoadFailed(MolocoAdError error);
    }
}
