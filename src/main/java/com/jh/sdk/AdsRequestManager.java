/*
 * Takes the ad settings as JSON, read from the app's assets or passed in as a string, and builds
 * everything from them in one pass. SDK start-up classes that found ids are kept so
 * updatePrivacyStates can reach them later. Controllers are kept by slot code in settings order,
 * and the lookup, loaded-state and second-price calls hand off to the controller for a code.
 * Video-button checks remember each slot's last state so the game hears only changes.
 */
package com.jh.sdk;

import android.app.Activity;
import android.app.Application;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.ads.adapters.AdsSdkPlatform;
import com.ads.controllers.AdSlotController;
import com.ads.controllers.BannerAdController;
import com.ads.controllers.ExploreAdController;
import com.ads.controllers.MixAdController;
import com.ads.controllers.NativeAdController;
import com.ads.controllers.RepeatAdController;
import com.ads.controllers.WaterfallAdController;
import com.common.common.helper.AdsManagerHelper;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MintegralInitManager;
import com.synovan.adapters.UnityInitManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ads.interstitial.cooldown.InterstitialCooldownManager;
import app.callback.GameCallbackHelper;
import config.AdzConfig;
import config.BidPlatConfig;
import config.PlatConfig;

/**
 * Starts the ads: reads the ad settings, starts the SDKs of the configured platforms, hands the
 * interstitial interval to the cooldown, and creates and loads one controller per slot. Keeps the
 * controllers by slot code.
 */
public class AdsRequestManager {
    private static AdsRequestManager instance;
    /**
     * Synchronized because getController and isRequestAds read it without the lock that start
     * holds. A repeated slot code keeps only the last controller.
     */
    private final Map<String, AdSlotController> controllers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The SDK start-up classes that ran, by class. */
    private final Map<Class<?>, AdsSdkPlatform> platforms = new LinkedHashMap<>();
    /**
     * The last button status reported to the game for each video slot code; a code is absent until
     * its first check.
     */
    private final Map<String, Integer> videoButtonStatus = new HashMap<>();

    public static synchronized AdsRequestManager getInstance() {
        if (instance == null) {
            instance = new AdsRequestManager();
        }
        return instance;
    }

    public void start(Activity activity) {
        // The stream is closed by try-with-resources. Because the inner start call is inside this
        // try, a missing asset, a parse error or a failure during start-up is only logged.
        try (InputStream in = activity.getAssets().open(AdsSettings.FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            start(activity, new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.LogE("ad settings not read: " + e);
        }
    }

    /**
     * Calling this again runs SDK start-up again and puts new controllers, replacing those with
     * the same slot codes.
     */
    public synchronized void start(Activity activity, String settingsJson) {
        AdsSettings settings = AdsSettings.parse(settingsJson);
        initSdks(activity.getApplication(), settings);
        // SDKs are started before the interval is handed over and before any controller is made or
        // loaded.
        AdsManagerHelper.getInstance().setAdsIntInterval(settings.interstitialInterval);
        InterstitialCooldownManager.getInstance().refreshConfig();
        for (AdsSettings.Slot slot : settings.slots) {
            AdSlotController controller = createController(activity, slot);
            // The controller goes into the map before init and load, so getController already
            // finds it while it loads.
            controllers.put(slot.config.adzCode, controller);
            controller.init(activity);
            controller.load();
        }
    }

    private AdSlotController createController(Activity activity, AdsSettings.Slot slot) {
        AdzConfig config = slot.config;
        // Banner and native slots get their own controllers whatever slot.controller says. Other
        // types choose by that string, and waterfall is the default for null or unknown names; the
        // match is case-sensitive, so "Mix" gives a WaterfallAdController.
        switch (config.adzType) {
            case AdapterRegistry.BANNER:
                return new BannerAdController(activity, config);
            case AdapterRegistry.NATIVE:
                return new NativeAdController(activity, config);
            default:
                if ("explore".equals(slot.controller)) {
                    return new ExploreAdController(activity, config);
                } else if ("mix".equals(slot.controller)) {
                    return new MixAdController(activity, config);
                } else if ("repeat".equals(slot.controller)) {
                    return new RepeatAdController(activity, config);
                }
                return new WaterfallAdController(activity, config);
        }
    }

    /**
     * Each SDK start-up class runs once, with the ids of the first configured platform it serves.
     */
    private void initSdks(Application application, AdsSettings settings) {
        for (Class<? extends AdsSdkPlatform> type : AdapterRegistry.getSdkPlatforms()) {
            try {
                // Each registered class gets a fresh instance from its no-argument constructor. A
                // class whose constructor fails is logged and skipped.
                AdsSdkPlatform platform = type.getDeclaredConstructor().newInstance();
                String ids = findIds(settings, platform.getPLAT_IDS());
                // Null ids means no slot uses this platform, so it is neither started nor kept.
                if (ids != null) {
                    platform.initAdsSdk(application, ids);
                    platforms.put(type, platform);
                }
            } catch (ReflectiveOperationException e) {
                LogUtil.LogE("sdk start-up " + type.getSimpleName() + " failed: " + e);
            }
        }
    }

    /**
     * A privacy answer of the user, to the started ad SDKs: those the start-up classes started,
     * and those that start with their first request and take privacy states (Unity, Mintegral).
     */
    public synchronized void updatePrivacyStates() {
        // Holds only the platforms that found ids and were started.
        for (AdsSdkPlatform platform : platforms.values()) {
            platform.updatePrivacyStates();
        }
        for (BaseInitManager manager : new BaseInitManager[]{UnityInitManager.getInstance(), MintegralInitManager.getInstance()}) {
            // Unity and Mintegral are skipped until their managers report isInit.
            if (manager.isInit()) {
                manager.updatePrivacyStates();
            }
        }
    }

    /**
     * Slots are searched in settings order, and within a slot the distribution configs come first,
     * then the out configs, then the bid virtual ids. The first match wins, so a bid id in slot 1
     * beats a distribution id in slot 2.
     */
    private String findIds(AdsSettings settings, int[] platIds) {
        for (AdsSettings.Slot slot : settings.slots) {
            // A copy, so addAll leaves the slot's config lists unchanged.
            List<PlatConfig> plats = new ArrayList<>(slot.config.adPlatDistribConfigs);
            plats.addAll(slot.config.outAdPlatDistribConfigs);
            for (PlatConfig plat : plats) {
                if (contains(platIds, plat.platId)) {
                    return plat.adIdVals;
                }
            }
            for (BidPlatConfig bid : slot.config.bidPlatVirIds) {
                if (contains(platIds, bid.platformId)) {
                    return bid.adIdVals;
                }
            }
        }
        return null;
    }

    private boolean contains(int[] platIds, int platId) {
        // A config id also matches through its real plat id: if config id 7 maps to real id 3, a
        // class serving 3 matches.
        int real = AdPlatManager.getInstance().getRealPlatId(platId);
        for (int id : platIds) {
            if (id == platId || id == real) {
                return true;
            }
        }
        return false;
    }

    public AdSlotController getController(String adzCode) {
        return controllers.get(adzCode);
    }

    public Collection<AdSlotController> getControllers() {
        // A snapshot taken through toArray under the map's lock, so callers can iterate it while
        // start adds controllers.
        return new ArrayList<>(controllers.values());
    }

    public boolean isRequestAds(String adzCode) {
        AdSlotController controller = controllers.get(adzCode);
        // An unknown slot code gives false.
        return controller != null && controller.isRequestAds();
    }

    /**
     * Slots whose caches serve each other's scenes; the settings define no shared pools.
     */
    public HashSet<String> getIntVideoSharedCachePoolCode(String adzCode) {
        // Returns null rather than an empty set, unlike getIntVideoShareCachePools, so callers
        // must check for null.
        return null;
    }

    public Collection<String> getIntVideoShareCachePools(String adzCode) {
        return new HashSet<>();
    }

    public boolean currentSceneCanVideoAllToIn1(double price) {
        // False whatever the price.
        return false;
    }

    public boolean currentSceneCanIntAllToVideo1() {
        return false;
    }

    public HashMap<String, Double> getIntVideoSecondPrice(AdAdapter adapter, String adzCode) {
        AdSlotController controller = controllers.get(adzCode);
        // Null when no controller has that slot code.
        return controller == null ? null : controller.getIntVideoSecondPrice(adapter);
    }

    public void checkVideo1ButtonStatus() {
        checkVideoButtonStatus("VIDEO");
    }

    public void checkVideo3ButtonStatus() {
        checkVideoButtonStatus("VIDEO3");
    }

    /**
     * Tells the game when a video slot's button turns on (1, an ad is ready) or off (0).
     */
    private void checkVideoButtonStatus(String adzCode) {
        AdSlotController controller = controllers.get(adzCode);
        // Status is 1 only when a controller exists and isLoaded is true; a missing controller
        // counts as 0.
        int status = controller != null && controller.isLoaded() ? 1 : 0;
        Integer last;
        synchronized (videoButtonStatus) {
            // put returns the previous status, and only this map access is locked.
            last = videoButtonStatus.put(adzCode, status);
        }
        // The first check always reports, and later checks report only on a change: statuses 0, 0,
        // 1 report 0 and then 1. The callback carries only the status, not the slot code.
        if (last == null || last != status) {
            GameCallbackHelper.getInstance().rewardVideoButtonStatusCallback(status);
        }
    }
}
