/*
 * Static pass-throughs to the banhao provider, which is looked up from the router on every call
 * rather than cached.
 */
package app.route;

import android.app.Activity;
import android.content.Context;

import com.common.route.banhao.BanhaoProvider;

import router.ProviderRouter;

public class BanhaoHelper {
    public static String getBanhaoInGame(Activity activity){
        BanhaoProvider banhaoProvider = ProviderRouter.getInstance().getProvider(BanhaoProvider.class);
        if (banhaoProvider != null) return banhaoProvider.getBanhaoInGame(activity);
        // Callers get an empty string, not null, when no provider is registered.
        return "";
    }
    public static void showBanhao(Context context){
        BanhaoProvider provider = ProviderRouter.getInstance().getProvider(BanhaoProvider.class);
        if (provider != null) provider.showBanhao(context);
    }

}
