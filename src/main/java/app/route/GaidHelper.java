/*
 * Holds the GAID provider in a static field that only init fills, so getGAID returns null until
 * init has run and found a provider.
 */
package app.route;

import com.common.route.gaid.GaidProvider;

import router.ProviderRouter;

public class GaidHelper {
    private static GaidProvider provider ;

    public static String getGAID(){
        if (provider != null) return provider.getGAID();
        return null;
    }
    public static void init(){
        provider = ProviderRouter.getInstance().getProvider(GaidProvider.class);
        if (provider != null) provider.initGaid();
    }
}
