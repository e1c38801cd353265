/*
 * init resolves the MIIT provider from the router and starts its ID lookup with the given context.
 * getOaid returns null until that has happened and a provider was found.
 */
package app.route;

import android.content.Context;

import com.common.route.miit.MiitProvider;

import router.ProviderRouter;

public class OaidHelper {
    private static MiitProvider provider ;

    public static String getOaid(){
        if (provider != null) return provider.getOAID();
        return null;
    }
    /**
     * Each call resolves the provider again and calls initIds again.
     */
    public static void init(Context context){
        provider = ProviderRouter.getInstance().getProvider(MiitProvider.class);
        if (provider != null) provider.initIds(context);
    }
}
