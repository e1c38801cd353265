/*
 * Resolves the provider once through ProviderRouter when getInstance first builds the holder, and
 * forwards the init call and each logged value to it; with no provider registered, both calls do
 * nothing.
 */
package meta;

import com.common.route.ads.meta.MetaProvider;

import router.ProviderRouter;

/**
 * ========================================================
 *  MetaProviderHolder
 * --------------------------------------------------------
 *  MetaProvider 的单例管理
 * ========================================================
 */

public class MetaProviderHolder {

    private MetaProviderHolder() {
        metaProvider = ProviderRouter.getInstance().getProvider(MetaProvider.class);
    }

    private static volatile MetaProviderHolder instance;

    /**
     * Static yet set by the private constructor, so it stays null until getInstance first runs.
     */
    private static MetaProvider metaProvider;

    public static MetaProviderHolder getInstance() {
        if(instance == null){
            synchronized (MetaProviderHolder.class){
                if (instance == null){
                    instance = new MetaProviderHolder();
                }
            }
        }
        return instance;
    }

    public void initMeta() {
        if(metaProvider != null){
            metaProvider.meteInit();
        }
    }

    public void logEvent(double valueToSum) {
        if(metaProvider != null){
            metaProvider.logEvent(valueToSum);
        }
    }
}
