/*
 * Singleton gateway to the install-referrer provider. It fetches the provider once, on the first
 * getInstance call, then forwards the UTM source query, events and initialisation to it. When no
 * provider was found, the query returns an empty string and the other calls do nothing.
 * initReferrer starts the provider's own referrer setup.
 */
package app.route;

import android.content.Context;

import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;

import router.ProviderRouter;

public class InstallReferrerHelper {

    private volatile static InstallReferrerHelper instance;
    private static InstallReferrerProvider provider;

    private InstallReferrerHelper(){
        provider = ProviderRouter.getInstance().getProvider(InstallReferrerProvider.class);
    }
    public static InstallReferrerHelper getInstance() {
        if (instance == null) {
            synchronized (InstallReferrerHelper.class) {
                if (instance == null) {
                    instance = new InstallReferrerHelper();
                }
            }
        }
        return instance;
    }
    public String getAdsUtmSource() {
        if (provider != null)return provider.getAdsUtmSource();
        return "";
    }

    /**
     * eventType and params go to the provider's onEvent unchanged, along with the context.
     */
    public void reportEvent(Context context, int eventType, HashMap<String,Object> params) {
        if (provider != null)provider.onEvent(context,eventType, params);
    }

    public void initReferrer() {
        if (provider != null)provider.initInstallReferrer();
    }
}
