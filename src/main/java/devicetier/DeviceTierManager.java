package devicetier;

import android.os.Build;
import android.text.TextUtils;

import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the device into the tiers of the online parameter "device_tier_config", a JSON array of
 * {"name", "min_ram_mb", "max_ram_mb", "min_sdk", "max_sdk", "policy"}: a tier hits when the
 * device's memory and Android version are within every bound it gives (a missing bound always
 * holds). The policy mask ORs the policies of the hit tiers, bit by bit: 1 closes interstitials,
 * 2 banners, 4 all ads.
 */
public class DeviceTierManager {
    public static final int POLICY_CLOSE_INTERSTITIAL = 1;
    public static final int POLICY_CLOSE_BANNER = 2;
    public static final int POLICY_CLOSE_ALL = 4;
    private static final long MB = 1024L * 1024;
    private static volatile DeviceTierManager instance;
    private String hitTiers = "";
    private int policyMask;

    public static DeviceTierManager getInstance() {
        if (instance == null) {
            synchronized (DeviceTierManager.class) {
                if (instance == null) {
                    instance = new DeviceTierManager();
                }
            }
        }
        return instance;
    }

    public void init() throws JSONException {
        long ramMb = DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / MB;
        JSONArray tiers = new JSONArray(NumberUtils.valueOrDefault(ConfigCenter.getOnlineConfigParams("device_tier_config"), "[]"));
        List<String> hits = new ArrayList<>();
        int mask = 0;
        for (int i = 0; i < tiers.length(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            if (within(ramMb, tier, "min_ram_mb", "max_ram_mb") && within(Build.VERSION.SDK_INT, tier, "min_sdk", "max_sdk")) {
                hits.add(tier.optString("name"));
                mask |= tier.optInt("policy", 0);
            }
        }
        hitTiers = TextUtils.join(",", hits);
        policyMask = mask;
        DevLog.logDebugTagged("DeviceTierManager", "ram=" + ramMb + "MB, sdk=" + Build.VERSION.SDK_INT + ", tiers=" + hitTiers + ", policyMask=" + policyMask);
    }

    private static boolean within(long value, JSONObject tier, String min, String max) {
        return value >= tier.optLong(min, Long.MIN_VALUE) && value <= tier.optLong(max, Long.MAX_VALUE);
    }

    public String getHitTiersDesc() {
        return hitTiers;
    }

    public int getPolicyMask() {
        return policyMask;
    }

    public boolean shouldCloseInterstitial() {
        return (policyMask & POLICY_CLOSE_INTERSTITIAL) != 0 || shouldCloseAll();
    }

    public boolean shouldCloseBanner() {
        return (policyMask & POLICY_CLOSE_BANNER) != 0 || shouldCloseAll();
    }

    public boolean shouldCloseAll() {
        return (policyMask & POLICY_CLOSE_ALL) != 0;
    }
}
