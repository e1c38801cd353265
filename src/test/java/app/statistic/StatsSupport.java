package app.statistic;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.common.CoreBoot;
import com.google.gson.JsonObject;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.onlineconfig.OnlineConfig;

/**
 * Boots the core for a statistics test, sets online parameters and reads what reached the
 * statistics back end (the StatisticReporter stand-in logs each event and flush).
 */
public final class StatsSupport {

    public static Application boot() {
        // fresh providers: initialize() registers them again
        ((java.util.Map<?, ?>) CoreBoot.getField(router.ProviderRouter.getInstance(), "providers")).clear();
        Application app = CoreBoot.boot();
        CoreBoot.setStatic(StatisticHelper.class, "flushEvents", null);
        // Robolectric's default network has no type name, which no device gives: use Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowLog.clear();
        return app;
    }

    /** Online parameters as key, value pairs, as if the server had sent them; the log starts anew. */
    public static void onlineParams(Application app, String... keyValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addProperty(keyValues[i], keyValues[i + 1]);
        }
        onlineParams(app, params);
    }

    public static void onlineParams(Application app, JsonObject params) {
        try {
            Object cache = CoreBoot.getStatic(OnlineConfig.class, "cache");
            java.lang.reflect.Method method = cache.getClass().getMethod("cacheRequestParams",
                    android.content.Context.class, JsonObject.class, JsonObject.class);
            method.setAccessible(true);
            method.invoke(cache, app, params, null);
            ShadowLog.clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The back end's log lines: "event <name> <params>" and "flush <n> events". */
    public static List<String> backEnd() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticReporter.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static String event(String name) {
        for (String line : backEnd()) {
            if (line.startsWith("event " + name + " ")) {
                return line;
            }
        }
        return null;
    }

    /** Waits (up to 10 s) for work on other threads, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; back end: " + backEnd());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String awaitEvent(String name) {
        await(name, () -> event(name) != null);
        return event(name);
    }
}
