/*
 * Maps each class key to the provider instances registered for it, kept in registration order.
 * init fills the map at startup. Each lookup copies the list, and getProvider and getService take
 * its first element. For a key with no list, getServices falls back to createConcrete.
 * createConcrete builds and registers one instance of a concrete class through its no-argument
 * constructor, so later lookups return that same object.
 */
package router;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one provider registry: per interface, the implementations registered for it, one instance
 * each, the same on every call. getProvider/getService give the first, getServices all of them.
 * A concrete class nobody registered gets one instance made on first use; an unregistered
 * interface gives null (an empty list from getServices).
 */
public class ProviderRouter {
    private static final ProviderRouter instance = new ProviderRouter();
    /**
     * ConcurrentHashMap with CopyOnWriteArrayList values lets lookups run without a lock while
     * registration adds entries.
     */
    private final Map<Class<?>, List<Object>> providers = new ConcurrentHashMap<>();

    public static ProviderRouter getInstance() {
        return instance;
    }

    /**
     * Registers every provider implementation the build holds, one line each. Runs from
     * UserAppHelper.initialize(), before any helper looks a provider up.
     */
    public static void init(Application application) {
        // The order of the lines below is the order of each list, and it decides which
        // implementation getProvider returns.
        ProviderRouter router = getInstance();
        // add registrations here: router.register(XxxProvider.class, new XxxProviderImpl());
        router.register(com.common.route.account.AccountLoginProvider.class, new account.login.AccountLoginProviderImpl());
        // These three adapters share one key and form a list of three. getServices returns all of
        // them; getProvider returns only LoginGoogleAdapter.
        router.register(com.common.account.adapter.AccountLoginAdapterProvider.class, new com.common.account.adapter.LoginGoogleAdapter());
        router.register(com.common.account.adapter.AccountLoginAdapterProvider.class, new com.common.account.adapter.LoginGoogleGameServiceAdapter());
        router.register(com.common.account.adapter.AccountLoginAdapterProvider.class, new com.common.account.adapter.LoginTokenAdapter());
        router.register(com.common.account.view.LoginViewProvider.class, new account.login.LoginViewPresenter());
        router.register(com.common.route.other.GoogleGameServiceProvider.class, new account.gameservice.GoogleGameServiceProviderImpl());
        router.register(com.common.route.account.ThirdLoginOffProvider.class, new account.login.ThirdLoginOffProviderImpl());
        router.register(com.common.route.privacy.GDPRProvider.class, new common.gdpr.GdprProviderImpl());
        router.register(com.common.route.statistic.af.AppsFlyerProvider.class, new app.analytics.AppsFlyerProviderImpl());
        router.register(com.common.route.gaid.GaidProvider.class, new app.analytics.GaidProviderImpl());
        router.register(com.common.route.statistic.bugly.BuglyProvider.class, new app.analytics.BuglyProviderImpl());
        // This is the second entry under BuglyProvider. getProvider keeps returning
        // BuglyProviderImpl, so CrashReporter is reached only through getServices.
        router.register(com.common.route.statistic.bugly.BuglyProvider.class, new app.analytics.CrashReporter());
        router.register(com.common.route.statistic.firebase.FirebaseProvider.class, new app.analytics.FirebaseProviderImpl());
        router.register(com.common.route.statistic.firebase.FCMProvider.class, new app.analytics.FCMProviderImpl());
        router.register(com.common.route.log.LogRecordProvider.class, new app.analytics.LogRecordProviderImpl());
        router.register(com.common.route.oss.OSSProvider.class, new app.analytics.OssUploadProvider());
        router.register(app.oss.OssUploaderProvider.class, new app.oss.LocalOssStore());
        router.register(com.common.route.ads.meta.MetaProvider.class, new app.analytics.MetaProviderImpl());
        router.register(com.common.route.ads.track.OpTrackProvider.class, new app.analytics.OpTrackProviderImpl());
        router.register(com.common.route.applog.ApplogProvider.class, new app.route.impl.ApplogProviderImpl());
        router.register(com.common.route.report.ReportAppPurchaseProvider.class, new app.route.impl.AdsRevenueProviderImpl());
        router.register(com.common.route.banhao.BanhaoProvider.class, new app.route.impl.BanhaoProviderImpl());
        router.register(com.common.route.bluetooth.BlueToothProvider.class, new app.route.impl.BluetoothProviderImpl());
        router.register(com.common.route.miit.MiitProvider.class, new app.route.impl.OaidProviderImpl());
        router.register(com.common.route.installreferrer.InstallReferrerProvider.class, new app.route.impl.InstallReferrerProviderImpl());
        router.register(com.common.route.qrcode.QRCodeProvider.class, new app.route.impl.QRCodeProviderImpl());
        router.register(com.common.route.sensitiveword.SensitiveWordProvider.class, new app.route.impl.SensitiveWordProviderImpl());
        router.register(com.common.route.share.ShareProvider.class, new app.route.impl.ShareProviderImpl());
        router.register(com.common.route.shortcut.ShortcutProvider.class, new app.route.impl.ShortcutProviderImpl());
        router.register(com.common.route.storagespace.StorageSpaceProvider.class, new app.route.impl.StorageSpaceProviderImpl());
        router.register(com.common.route.device.TestDeviceUploadProvider.class, new app.route.impl.TestDeviceUploadProviderImpl());
        router.register(com.common.route.upgrade.InAppUpgradeProvider.class, new app.route.impl.InAppUpgradeProviderImpl());
        router.register(com.common.route.watch.WatchProvider.class, new app.route.impl.WatchProviderImpl());
    }

    /**
     * register never replaces an entry and never checks for duplicates. Registering a key again
     * appends to its list, and the first instance registered stays the one getProvider returns.
     */
    public <T> void register(Class<T> type, T provider) {
        List<Object> list = providers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            providers.put(type, list);
        }
        list.add(provider);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getServices(Class<T> type) {
        List<Object> list = providers.get(type);
        if (list == null) {
            // Only keys with no list at all reach this point. For example, an unregistered
            // interface makes createConcrete return null, so the caller gets an empty list.
            T created = createConcrete(type);
            return created == null ? Collections.<T>emptyList() : Collections.singletonList(created);
        }
        // The copy lets callers change or keep the returned list without touching the registry.
        // The unchecked cast holds because register accepts only T instances for a Class<T> key.
        return new ArrayList<>((List<T>) list);
    }

    public <T> T getProvider(Class<T> type) {
        List<T> list = getServices(type);
        // Null means nothing is registered for the type and no instance could be built for it.
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T getService(Class<T> type) {
        return getProvider(type);
    }

    private synchronized <T> T createConcrete(Class<T> type) {
        // The key is checked again under the lock. If two threads both missed it in getServices,
        // they arrive here in turn, and the second gets the instance the first registered instead
        // of building another.
        if (providers.containsKey(type)) {
            return type.cast(providers.get(type).get(0));
        }
        // Interfaces and abstract classes cannot be instantiated, so they give null without an
        // attempt.
        if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            return null;
        }
        try {
            // If the class has no no-argument constructor, or the constructor throws or cannot be
            // accessed, the catch returns null. Nothing is registered then, so the next lookup
            // tries again.
            T created = type.getDeclaredConstructor().newInstance();
            // Registering the new instance makes later lookups find this list and return the same
            // object instead of building again.
            register(type, created);
            return created;
        } catch (Exception e) {
            return null;
        }
    }
}
