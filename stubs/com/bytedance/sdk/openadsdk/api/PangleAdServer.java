/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Pangle's ad server. Every unit fills unless it is set to NO_FILL (fails) or SILENT
 * (never answers); a fill is served by the unit's source (network "pangle" and the unit itself
 * unless set otherwise) at the unit's eCPM (0 unless set). Answers come on the main thread; a shown
 * full-screen ad runs AD_DURATION_MS, then the user closes it. It keeps the config the SDK was
 * started with and the win and loss notices of client-side bids.
 */
public final class PangleAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    public static final long AD_DURATION_MS = 5000;
    public static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Integer> fills = new ConcurrentHashMap<>();
    private static final Map<String, Double> ecpms = new ConcurrentHashMap<>();
    private static final Map<String, String[]> sources = new ConcurrentHashMap<>();
    /** Notices of client-side bids, in order: "win <unit> <price>", "loss <unit> <price>". */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    /** The config of the last start of the SDK, null before. */
    public static volatile PAGConfig startConfig;

    private PangleAdServer() {
    }

    public static void setFill(String unit, int fill) {
        fills.put(unit, fill);
    }

    /** The unit's eCPM, in dollars per thousand shows. */
    public static void setEcpm(String unit, double ecpm) {
        ecpms.put(unit, ecpm);
    }

    /** The network and placement that fill the unit. */
    public static void setSource(String unit, String adnName, String placement) {
        sources.put(unit, new String[]{adnName, placement});
    }

    public static void reset() {
        fills.clear();
        ecpms.clear();
        sources.clear();
        notices.clear();
        startConfig = null;
    }

    public static double ecpm(String unit) {
        Double ecpm = ecpms.get(unit);
        return ecpm == null ? 0 : ecpm;
    }

    static PAGAdEcpmInfo ecpmInfo(String unit, String format) {
        String[] source = sources.containsKey(unit) ? sources.get(unit) : new String[]{"pangle", unit};
        String revenue = String.valueOf(ecpm(unit));
        return new PAGAdEcpmInfo(source[0], source[1], revenue, "waterfall", unit, revenue, "USD", format, "exact");
    }

    /** Answers a load: the ad loaded, or the error (code, message); a SILENT unit never answers. */
    public static void answerLoad(PAGBaseAd ad, Runnable loaded, ErrorCallback failed) {
        Integer fill = fills.get(ad.unit);
        if (fill != null && fill == SILENT) {
            return;
        }
        main.post(() -> {
            if (startConfig == null) {
                failed.onError(4000, "SDK not initialized");
            } else if (TextUtils.isEmpty(ad.unit) || fill != null && fill == NO_FILL) {
                failed.onError(20001, "No fill for " + ad.unit);
            } else {
                ad.ready = true;
                loaded.run();
            }
        });
    }

    public interface ErrorCallback {
        void onError(int code, String message);
    }
}
