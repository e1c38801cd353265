/*
 * Lazily created singleton that resolves the tracking provider through ProviderRouter in its
 * constructor and forwards game-info and two kinds of purchase reports to it. Purchase calls pass
 * the value and encoded string through unchanged, and each method does nothing when the router
 * returned no provider.
 */
package meta;

import com.common.route.ads.track.OpTrackProvider;

import router.ProviderRouter;

public class OpTrackHolder {

    private OpTrackHolder() {
        opTrackProvider = ProviderRouter.getInstance().getProvider(OpTrackProvider.class);
    }

    private static volatile OpTrackHolder instance;

    private static OpTrackProvider opTrackProvider;

    public static OpTrackHolder getInstance() {
        if(instance == null){
            synchronized (OpTrackHolder.class){
                if (instance == null){
                    instance = new OpTrackHolder();
                }
            }
        }
        return instance;
    }

    public void trackMaxPurchase(double valueToSum, String base64ofJson) {
        if(opTrackProvider != null){
            opTrackProvider.reportMaxPurchase(valueToSum,base64ofJson);
        }
    }

    public void trackGameInfo(String gameUid) {
        if(opTrackProvider != null){
            opTrackProvider.reportGameInfo(gameUid);
        }
    }

    public void trackAdmobPurchase(double valueToSum, String base64ofJson) {
        if(opTrackProvider != null){
            opTrackProvider.reportAdmobPurchase(valueToSum,base64ofJson);
        }
    }
}
