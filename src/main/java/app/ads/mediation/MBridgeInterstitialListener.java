/*
 * Bridges MBridge new-interstitial callbacks to a Google Mobile Ads mediation listener and reports
 * each lifecycle step to BiddingReportManager, keyed by ad unit id, placement id and, where
 * captured, request id. The adapter passed in is echoed back to the mediation listener on every
 * forwarded event. setAdUnitId should be called before MBridge starts firing callbacks, or every
 * report carries a null ad unit id. The request id is only captured on a successful resource load,
 * so show and click reports depend on that callback having run first.
 */
package app.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.jh.report.BiddingReportManager;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBridgeInterstitialListener implements NewInterstitialListener {
    private MediationInterstitialListener listener;
    private MediationInterstitialAdapter adapter;
    String logTag = this.getClass().getName();
    MBNewInterstitialHandler handler;
    private String adUnitId;
    /**
     * Filled from the handler in onResourceLoadSuccess; it stays null before that, or for good if
     * the handler is null.
     */
    String requestId;
    private String placementId;

    public MBridgeInterstitialListener(MediationInterstitialListener listener,MBNewInterstitialHandler handler,MediationInterstitialAdapter adapter,String placementId){
        this.handler = handler;
        this.listener = listener;
        this.adapter = adapter;
        this.placementId = placementId;
    }

    /**
     * Read by every report call below, so it must be set before the first callback arrives.
     */
    public void setAdUnitId(String adUnitId){
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdShow(MBridgeIds mBridgeIds) {
        listener.onAdOpened(adapter);
        BiddingReportManager.getInstance().reportShowAd(adUnitId,
                requestId,
                placementId);
    }

    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        BiddingReportManager.getInstance().reportCloseAd(adUnitId,
                placementId);
        listener.onAdClosed(adapter);
    }

    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String s) {
        // A show failure is only reported here, with the fixed code -999 and the MBridge message;
        // the mediation listener receives nothing for it.
        BiddingReportManager.getInstance().reportShowAdAdError(adUnitId,
                -999,s,
                placementId);
    }

    @Override
    public void onAdClicked(MBridgeIds mBridgeIds) {
        // The mediation listener is told about leaving the application before the click itself,
        // and the report follows both.
        listener.onAdLeftApplication(adapter);
        listener.onAdClicked(adapter);
        BiddingReportManager.getInstance().reportClickAd(adUnitId,
                requestId,
                placementId);
    }

    @Override
    public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
        // The mediation listener hears of the load before the request id is read, and the success
        // report sends only the ad unit and placement ids.
        listener.onAdLoaded(adapter);
        if (handler != null)
        requestId = handler.getRequestId();
        BiddingReportManager.getInstance().reportRequestAdScucess(adUnitId,placementId);
    }

    @Override
    public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
        // The MBridge message is used as both the AdError message and its domain with code 0,
        // while the report uses -999 as onShowFail does.
        listener.onAdFailedToLoad(adapter,new AdError(0,s,s));
        BiddingReportManager.getInstance().reportRequestAdError(adUnitId,
                -999,
                s,placementId);
    }

    /**
     * This and the callbacks below do nothing, so a load is signalled to mediation only by
     * onResourceLoadSuccess.
     */
    @Override
    public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

    }

    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {

    }
}
