/*
 * Exposes device-tier results from the tier manager behind static methods that never throw. Each
 * call is wrapped in a catch of Throwable that logs and returns a default. initTier starts the
 * manager, and the query methods read whatever it reports at call time. The defaults (empty
 * description, zero mask, false for every close check) mean a failure reads as closing nothing.
 */
package app.route;

import android.util.Log;

import com.common.common.utils.DevLog;

import devicetier.DeviceTierManager;

public class DeviceTierHelper {

    /**
     * 获取命中分层描述
     */
    public static String getHitTiersDesc() {
        // Catching Throwable rather than Exception also absorbs errors such as a missing class or
        // a failed static initialisation of the manager.
        try { return DeviceTierManager.getInstance().getHitTiersDesc(); }
        catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "getHitTiersDesc error: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取策略位掩码
     */
    public static int getPolicyMask() {
        try { return DeviceTierManager.getInstance().getPolicyMask(); }
        catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "getPolicyMask error: " + e.getMessage());
            // Zero means no policy bit is set.
            return 0;
        }
    }

    /**
     * 检查插屏广告是否应该关闭
     */
    public static boolean shouldCloseInterstitial() {
        try { return DeviceTierManager.getInstance().shouldCloseInterstitial(); }
        catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "shouldCloseInterstitial error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查横幅广告是否应该关闭
     */
    public static boolean shouldCloseBanner() {
        try { return DeviceTierManager.getInstance().shouldCloseBanner(); }
        catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "shouldCloseBanner error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查是否应该关闭所有广告
     */
    public static boolean shouldCloseAll() {
        try { return DeviceTierManager.getInstance().shouldCloseAll(); }
        catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "shouldCloseAll error: " + e.getMessage());
            return false;
        }
    }

    // 空实现
    public static void noOpOne() {
    }


    /**
     * Unlike the queries, the failure log here holds the full stack trace via
     * Log.getStackTraceString, not just the message.
     */
    public static void initTier() {
        try {
            DeviceTierManager.getInstance().init();
        } catch (Throwable e) {
            DevLog.logErrorPlain("DeviceTierHelper", "DeviceTier init failed: " + Log.getStackTraceString(e));
        }
    }



    // 空实现
    public static void noOpTwo() {
    }
}
