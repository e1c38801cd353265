/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open;

import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Tradplus's ad server and mediation. Every unit fills unless it is set to NO_FILL
 * (fails) or SILENT (never answers). A filled ad carries the eCPM set for its unit ("0" when
 * none is set). Answers come on the main thread.
 */
public final class TradPlusAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    /** How long a played ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    public static final Handler main = new Handler(Looper.getMainLooper());

    private static final Map<String, Integer> fills = new ConcurrentHashMap<>();
    private static final Map<String, String> ecpms = new ConcurrentHashMap<>();

    public interface LoadCallback {
        void onLoaded(TPAdInfo info);

        void onFailed(TPAdError error);
    }

    private TradPlusAdServer() {
    }

    public static void setFill(String unitId, int fill) {
        fills.put(unitId, fill);
    }

    public static void setEcpm(String unitId, String ecpm) {
        ecpms.put(unitId, ecpm);
    }

    public static void reset() {
        fills.clear();
        ecpms.clear();
    }

    /** Answers a load of the unit on the main thread, unless the unit is silent. */
    public static void load(String unitId, LoadCallback callback) {
        Integer fill = unitId == null ? null : fills.get(unitId);
        if (fill != null && fill == SILENT) {
            return;
        }
        main.post(() -> {
            if (fill == null || fill == FILL) {
                String ecpm = ecpms.get(unitId);
                callback.onLoaded(new TPAdInfo("Adx", "adx-" + unitId, ecpm == null ? "0" : ecpm, ecpm != null, "1"));
            } else {
                callback.onFailed(new TPAdError(1001, "no fill for " + unitId));
            }
        });
    }
}
