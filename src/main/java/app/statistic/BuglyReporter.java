/*
 * Routes crash-reporting calls to every BuglyProvider service registered with ProviderRouter. Each
 * method asks the router for the provider list on every call, so none of them keeps any state. A
 * null or empty list turns each call into a no-op. Commands are sent to all providers in list
 * order, while the two queries return true as soon as one provider answers yes.
 */
package app.statistic;

import android.content.Context;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.List;
import java.util.Map;

public class BuglyReporter {

    /**
     * Each registered provider gets the same Context, in list order.
     */
    public static void initBugly(Context context) {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                provider.initBugly(context);
            }
        }
    }


    /**
     * Each provider receives the same Throwable, so with several providers the exception is
     * reported once per provider.
     */
    public static void reportCaughtException(Throwable e) {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                provider.postCatchedException(e);
            }
        }
    }

    /**
     * Returns true as soon as one provider reports APM support, so later providers are not asked.
     * Returns false when no providers are registered.
     */
    public static boolean isApmSupported() {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                if(provider.isSupportAPM()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses any-match logic, like isApmSupported, so a single provider that saw an exception is
     * enough to return true.
     */
    public static boolean hasHappenedException() {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                if(provider.isHappenException()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the game-side error text and name unchanged to each provider.
     */
    public static void setExtraFromGame(String gameError, String name) {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                provider.setExceptionExtrasFromGameStatic(gameError, name);
            }
        }
    }
    
    /**
     * Forwards all five arguments, including the quit flag, to every provider. What the flag does
     * is left to each provider.
     */
    public static void reportException(int type, String name, String message, String stackTrace, boolean quit) {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                provider.reportException(type, name, message, stackTrace, quit);
            }
        }
    }

    /**
     * Passes the same eventData map instance to each provider in turn.
     */
    public static void reportActiveEvent(String ruleId, Map<String, Object> eventData) {
        List<BuglyProvider> providerList = router.ProviderRouter.getInstance().getServices(BuglyProvider.class);
        if (providerList != null && !providerList.isEmpty()) {
            for (final BuglyProvider provider : providerList) {
                provider.reportActiveEvent(ruleId, eventData);
            }
        }
    }
}
