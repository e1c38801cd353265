/*
 * Maps each slot format and plat id to the adapter class that serves it, and builds adapters from
 * those classes. The static block runs once at class load: it reads each listed class's public
 * plat-id constants by reflection and files the class into a waterfall table or a bidding table,
 * with a parallel table of bid types. getAdapterClass, getBidAdapterClass and getBidType look up
 * these tables, retrying with the real plat id when the exact id has no entry. newAdapter then
 * builds a found class by matching a public constructor's parameters against the context,
 * container, configs and listener it is given.
 */
package com.ads.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.synovan.adapters.AdmobInterstitialAdapter;
import com.synovan.adapters.AmazonC2SInterstitial;
import com.synovan.adapters.FacebookBksInterstitialAdapter;
import com.synovan.adapters.MaticooBannerAdapter;
import com.synovan.adapters.MaticooNativeBanner;
import com.synovan.adapters.MaticooS2SInterstitial;
import com.synovan.adapters.MaticooS2SVideoAdapter;
import com.synovan.adapters.MaticooVideoAdapter;
import com.synovan.adapters.TradplusBannerAdapter;
import com.synovan.adapters.TradplusInterstitial;
import com.synovan.adapters.TradplusNativeBannerAdapter;
import com.synovan.adapters.TradplusRewardVideo;
import com.synovan.adapters.MaticooInterstitialAdapter;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.synovan.adapters.MintegralC2SInterstitialAdapter;
import com.synovan.adapters.TTAdVideoAdapter;
import com.synovan.adapters.TTAdVideoInterstitialAdapter;
import com.synovan.adapters.UnityBannerAdapter;
import com.utils.AdsBidType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AdzConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;

/**
 * The adapters in the build, per slot format, found by the plat ids in their own constants:
 * ADPLAT_ID, ADPLAT_ID2 and ADPLAT_ID3 serve the waterfall, ADPLAT_C2S_ID client-side and ADPLAT_S2S_ID
 * server-side bids, ADPLAT_BKS_ID bid-kit bids. A virtual id (base id times 100 plus a number) finds its
 * base id's adapter.
 * Also the SDK start-up classes (AdsSdkPlatform). Each network adds its classes here.
 */
public final class AdapterRegistry {
    /**
     * Slot format codes, used as the outer keys of all three tables.
     */
    public static final int BANNER = 0, INTERSTITIAL = 1, NATIVE = 2, SPLASH = 3, VIDEO = 4;

    /**
     * Outer key is the slot format, inner key the plat id; both tables are filled only by the
     * static block.
     */
    private static final Map<Integer, Map<Integer, Class<?>>> waterfall = new HashMap<>();
    private static final Map<Integer, Map<Integer, Class<?>>> bidding = new HashMap<>();
    /**
     * Keyed like bidding, so a bid id resolves to both its class and its kind.
     */
    private static final Map<Integer, Map<Integer, AdsBidType>> bidTypes = new HashMap<>();
    /**
     * Kept in the order of registration below.
     */
    private static final List<Class<? extends AdsSdkPlatform>> sdkPlatforms = new ArrayList<>();

    static {
        // Registration order matters: when two classes declare the same plat id for the same
        // format, the later add overwrites the earlier one.
        add(BANNER, TradplusBannerAdapter.class, TradplusNativeBannerAdapter.class, MaticooBannerAdapter.class, MaticooNativeBanner.class);
        add(INTERSTITIAL, TradplusInterstitial.class, MaticooS2SInterstitial.class, MaticooInterstitialAdapter.class,
                AmazonC2SInterstitial.class, FacebookBksInterstitialAdapter.class, AdmobInterstitialAdapter.class);
        add(VIDEO, TradplusRewardVideo.class, MaticooS2SVideoAdapter.class, MaticooVideoAdapter.class);
        add(BANNER, VungleBannerAdapter.class, VungleNativeBannerAdapter.class, VungleNativeBannerAdapter2.class);
        add(INTERSTITIAL, VungleInterstitialAdapter.class);
        add(SPLASH, VungleHotSplash.class);
        add(VIDEO, FyberVideoAdapter.class);
        add(BANNER, MaxBannerAdapter.class);
        add(INTERSTITIAL, MaxInterstitialAdapter.class, MaxInterstitialAdapter2.class);
        add(SPLASH, MaxHotSplashAdapter.class);
        add(VIDEO, MaxRewardedAdapter.class, LevelPlayRewardedVideo.class);
        sdkPlatforms.add(PlatformSdkAdapter.class);
        add(BANNER, MintegralBannerAdapter.class, MintegralC2sNativeBanner.class, MintegralS2SBanner.class);
        add(INTERSTITIAL, MintegralInterstitialAdapter.class, MintegralC2SInterstitialAdapter.class);
        add(NATIVE, MintegralNativeAdapter.class, MintegralC2SNativeAdapter.class);
        add(SPLASH, MintegralSplashAd.class, MintegralSplashAdapter.class);
        add(VIDEO, MintegralVideoAdapter.class, MintegralInterstitialVideo.class, MintegralInterstitialVideoS2sAdapter.class, MintegralS2SRewardVideoAdapter.class);
        add(BANNER, PangleBannerAdapter.class, UnityBannerAdapter.class);
        add(NATIVE, MolocoNativeS2SAdapter.class);
        add(VIDEO, PangleC2SRewardVideo.class, TTAdVideoAdapter.class, TTAdVideoInterstitialAdapter.class, MolocoS2SVideoAdapter.class);
        sdkPlatforms.add(PlatformSdkInitAdapter.class);
        add(BANNER, ApiBannerAdapter.class, OrtbS2SBannerAdapter.class, OrtbS2sNativeBannerAdapter.class);
        // These ids get the api banner adapter in the waterfall only, with no bid entry and no bid
        // type.
        for (int apiPlatId : ApiPlatIds.PLAT_IDS) {
            put(waterfall, BANNER, apiPlatId, ApiBannerAdapter.class);
        }
        add(INTERSTITIAL, SerafinoS2SInterstitialAdapter.class, OrtbS2sInterBanner.class);
        add(VIDEO, SerafinoS2sVideoAdapter.class, SerafinoVideoAdapter.class);
        sdkPlatforms.add(AdsSdkAdapter.class);
        sdkPlatforms.add(FastAppSdkPlatform.class);
        sdkPlatforms.add(PlatformSdkAdapter2.class);
    }

    /**
     * Only static members, so no instances.
     */
    private AdapterRegistry() {
    }

    /**
     * A class is filed once for each constant it declares. Constants it lacks give null and are
     * skipped by put and putType, so a class may land in the waterfall, the bidding table, both or
     * neither.
     */
    private static void add(int adzType, Class<?>... classes) {
        for (Class<?> cls : classes) {
            put(waterfall, adzType, constant(cls, "ADPLAT_ID"), cls);
            put(waterfall, adzType, constant(cls, "ADPLAT_ID2"), cls);
            put(waterfall, adzType, constant(cls, "ADPLAT_ID3"), cls);
            // Each bid id is stored twice, as a class in bidding and as its kind in bidTypes, so
            // lookups in both tables agree.
            Integer c2s = constant(cls, "ADPLAT_C2S_ID");
            put(bidding, adzType, c2s, cls);
            putType(adzType, c2s, AdsBidType.C2S);
            Integer s2s = constant(cls, "ADPLAT_S2S_ID");
            put(bidding, adzType, s2s, cls);
            putType(adzType, s2s, AdsBidType.S2S);
            Integer bks = constant(cls, "ADPLAT_BKS_ID");
            put(bidding, adzType, bks, cls);
            putType(adzType, bks, AdsBidType.BKS);
        }
    }

    /**
     * getField finds public fields only, including inherited ones; a field that is absent or not
     * public gives null instead of an exception.
     */
    private static Integer constant(Class<?> cls, String name) {
        try {
            Field field = cls.getField(name);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The inner map is created on first use for a format, so formats with no registered class have
     * no entry at all.
     */
    private static void put(Map<Integer, Map<Integer, Class<?>>> table, int adzType, Integer platId, Class<?> cls) {
        if (platId == null) {
            return;
        }
        Map<Integer, Class<?>> classes = table.get(adzType);
        if (classes == null) {
            classes = new HashMap<>();
            table.put(adzType, classes);
        }
        classes.put(platId, cls);
    }

    private static void putType(int adzType, Integer platId, AdsBidType type) {
        if (platId == null) {
            return;
        }
        Map<Integer, AdsBidType> types = bidTypes.get(adzType);
        if (types == null) {
            types = new HashMap<>();
            bidTypes.put(adzType, types);
        }
        types.put(platId, type);
    }

    /**
     * An exact match wins. Only when the id has no entry of its own is the id from getRealPlatId
     * tried, in the same format's map. A format with no map gives null without that call.
     */
    private static <T> T find(Map<Integer, Map<Integer, T>> table, int adzType, int platId) {
        Map<Integer, T> entries = table.get(adzType);
        if (entries == null) {
            return null;
        }
        T found = entries.get(platId);
        return found != null ? found : entries.get(AdPlatManager.getInstance().getRealPlatId(platId));
    }

    public static Class<?> getAdapterClass(int adzType, int platId) {
        return find(waterfall, adzType, platId);
    }

    public static Class<?> getBidAdapterClass(int adzType, int platId) {
        return find(bidding, adzType, platId);
    }

    /**
     * An id with no bid entry, including every waterfall-only id, reports WTF rather than null.
     */
    public static AdsBidType getBidType(int adzType, int platId) {
        AdsBidType type = find(bidTypes, adzType, platId);
        return type != null ? type : AdsBidType.WTF;
    }

    /**
     * Returns the registry's own list, not a copy.
     */
    public static List<Class<? extends AdsSdkPlatform>> getSdkPlatforms() {
        return sdkPlatforms;
    }

    /**
     * Builds an adapter with its format's constructor, giving each parameter the first argument
     * of its type: the activity, the container, the slot config, the platform config and the
     * controller's listener.
     */
    public static AdAdapter newAdapter(Class<?> cls, Context context, ViewGroup container, AdzConfig adzConfig,
                                       PlatConfig platConfig, InterstitialAdCallback listener) {
        // A null argument never matches, since isInstance(null) is false; a parameter whose only
        // candidate is null leaves its constructor unusable.
        Object[] candidates = {context, container, adzConfig, platConfig, listener};
        // Public constructors only, tried in the order reflection returns them; the first one
        // whose parameters can all be filled is used, and a no-argument constructor always
        // qualifies.
        for (Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean complete = true;
            // The loop stops at the first parameter no candidate fits, and that constructor is
            // skipped.
            for (int i = 0; i < types.length && complete; i++) {
                complete = false;
                for (Object candidate : candidates) {
                    // Matching is by assignability, so a parameter typed as a supertype, such as
                    // Object, takes the first candidate in the list.
                    if (types[i].isInstance(candidate)) {
                        args[i] = candidate;
                        complete = true;
                        break;
                    }
                }
            }
            if (complete) {
                try {
                    // The cast is inside the try, so a class that is not an AdAdapter is logged
                    // and gives null like a failed constructor.
                    return (AdAdapter) constructor.newInstance(args);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LogUtil.LogE("adapter " + cls.getSimpleName() + " not built: " + e);
                    // A constructor that fails ends the search; later constructors are not tried.
                    return null;
                }
            }
        }
        // Null also when no public constructor can be filled.
        return null;
    }
}
