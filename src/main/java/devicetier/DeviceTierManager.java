package devicetier;

import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.NumberUtils;

/**
 * Sorts the device into a memory tier (low: under 2 GB, mid: under 4 GB, else high) and reads the
 * ad policy of that tier from the online parameter "device_tier_policy_&lt;tier&gt;", a bit mask:
 * 1 closes interstitials, 2 banners, 4 all ads.
 */
public class DeviceTierManager {
    private static final long GB = 1024L * 1024 * 1024;
    private static volatile DeviceTierManager instance;
    private String tier = "";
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

    public void init() {
        long memory = DevicesUtils.getTotalMemory(UserAppHelper.getApplication());
        tier = memory < 2 * GB ? "low" : memory < 4 * GB ? "mid" : "high";
        policyMask = NumberUtils.toInt(ConfigCenter.getOnlineConfigParams("device_tier_policy_" + tier), 0);
        DevLog.logDebugTagged("DeviceTierManager", "tier=" + tier + ", policyMask=" + policyMask);
    }

    public String getHitTiersDesc() {
        return tier;
    }

    public int getPolicyMask() {
        return policyMask;
    }

    public boolean shouldCloseInterstitial() {
        return (policyMask & 1) != 0 || shouldCloseAll();
    }

    public boolean shouldCloseBanner() {
        return (policyMask & 2) != 0 || shouldCloseAll();
    }

    public boolean shouldCloseAll() {
        return (policyMask & 4) != 0;
    }
}
