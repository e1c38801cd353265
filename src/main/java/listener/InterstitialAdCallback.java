package listener;

import com.ads.adapters.AdAdapter;

/**
 * What an adapter tells its controller: a bid price, the load result, and the show, click and
 * close of its ad.
 */
public interface InterstitialAdCallback {
    void onBidPrice(AdAdapter adapter);

    void onReceiveAdFailed(AdAdapter adapter, String error);

    void onReceiveAdSuccess(AdAdapter adapter);

    void onCloseAd(AdAdapter adapter);

    void onClickAd(AdAdapter adapter);

    void onShowAd(AdAdapter adapter);
}
