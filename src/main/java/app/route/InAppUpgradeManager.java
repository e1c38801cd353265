/*
 * Decides whether to tell the game an in-app upgrade is available by combining online config
 * switches, launch-day and launch-count rules stored in SharedPreferences, and an
 * InAppUpgradeProvider that reports whether an update really exists. checkUpgradeInfo and
 * initUpgrade both wait until OnlineConfig is ready, then call shouldShowUpgrade. On its first
 * full evaluation in a process, shouldShowUpgrade updates the stored launch counters and caches
 * its answer in static fields. When the rules pass, doCheckUpgrade initializes the provider if
 * needed and queries it, and notifyUpgradeResult records a shown popup before calling the
 * UpgradeCallback. All counters restart whenever the app version code changes.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.NumberUtils;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.onlineconfig.ConfigSuccessListener;
import common.onlineconfig.OnlineConfig;
import router.ProviderRouter;

public class InAppUpgradeManager {

    /**
     * Receives the decision from notifyUpgradeResult. When the callback is null,
     * notifyUpgradeResult skips both the call and the popup record.
     */
    public interface UpgradeCallback {
        /**
         * 检查更新的结果
         * @param hasUpgrade 1:有更新  0:无更新
         * @param UpgradeColse 在线参数 UpgradeColse 的值
         */
        void onUpgradeResult(int hasUpgrade,int UpgradeColse);
    }

    // ================= SharedPreferences Key =================
    private static final String KEY_UPGRADE_VERSION       = "upgrade_show_ver";      // 记录的版本号

    private static final String KEY_CYCLE_LAUNCH_DAY      = "upgrade_cycle_lau_d";       // 当前版本累计启动天数
    private static final String KEY_LAST_SEEN_DATE        = "upgrade_last_seen_d";       // 上次启动日期(yyyyMMdd)
    private static final String KEY_STAGE_LAUNCH_COUNT    = "upgrade_stage_lau_count";   // 本阶段累计启动次数

    /**
     * Number of upgrade results reported to the game for this version; it selects which
     * upgradeNextShow rule applies.
     */
    private static final String KEY_UPGRADE_SHOW_COUNT    = "upgrade_show_count";
    /**
     * Cycle launch day of the last reported upgrade. -1 means none yet for this version, which
     * sends shouldShowUpgrade to the upgradeFirstShow rule.
     */
    private static final String KEY_LAST_SHOW_LAUNCH_DAY  = "upgrade_last_show_launch_d";

    /**
     * Limits checkVersionChange to one run per process, so each process counts as at most one
     * launch.
     */
    private static boolean versionChecked;

    /**
     * Limits recordPopupShown to one count per process, even if several checks report an upgrade.
     */
    private static boolean showRecorded;

    /**
     * Becomes true only after an enabled provider's init has run. doCheckUpgrade reads it to
     * decide whether to initialize on the UI thread before querying.
     */
    private static boolean providerInitialized;

    /**
     * Stays -1 until shouldShowUpgrade finishes a rule evaluation, then holds 1 or 0 for the rest
     * of the process. The ForceUpgrade-off path leaves it at -1, so that case is evaluated again
     * on each call.
     */
    private static int cachedShowResult = -1;
    /**
     * Counter values read during that evaluation, kept so the getters report them even after
     * recordPopupShown zeroes the stored stage count; -1 means not yet read.
     */
    private static int cachedStageCount = -1;
    private static int cachedCycleDay = -1;

    /**
     * Starts a fresh cycle for a new version: today becomes launch day 1 and launch 1, the show
     * count is 0, and last show day is -1, so the next evaluation uses upgradeFirstShow.
     */
    private static void resetForVersion(int currentVersion) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
        util.setInt(KEY_UPGRADE_VERSION, currentVersion);
        util.setInt(KEY_CYCLE_LAUNCH_DAY, 1);
        util.setString(KEY_LAST_SEEN_DATE, getTodayDate());
        util.setInt(KEY_STAGE_LAUNCH_COUNT, 1);
        util.setInt(KEY_UPGRADE_SHOW_COUNT, 0);
        util.setInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);
    }

    private static void doCheckUpgrade(UpgradeCallback callback) {
        Activity activity = (Activity) UserAppHelper.getInstance().getLaunchContext();
        // A missing or finishing launch activity ends the check as no upgrade, which also means no
        // popup is recorded.
        if (activity == null || activity.isFinishing()) {
            notifyUpgradeResult(false, callback);
            return;
        }

        // The local rules run first, so the provider is queried only when config and launch
        // counters allow a popup.
        if(!shouldShowUpgrade(activity)){
            DevLog.logDebugTagged("InAppUpgrade", "检查不需要更新，通知游戏没有更新");
            notifyUpgradeResult(false, callback);
            return;
        }

        DevLog.logDebugTagged("InAppUpgrade", "在线参数配置等检查通过，再找谷歌查询是否真实有更新");


        InAppUpgradeProvider provider = ProviderRouter.getInstance().getProvider(InAppUpgradeProvider.class);
        // A missing or disabled provider is treated as having an update: the game is told to
        // upgrade on the local rules alone, and the popup is recorded.
        if (provider != null && provider.isEnable()) {

            if(!providerInitialized){
                DevLog.logDebugTagged("InAppUpgrade", "没有初始化谷歌应用内升级sdk 需要初始化一下");
                // Init and query share one Runnable on the UI thread, so the query always follows
                // init. The else branch queries right away on the calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        InAppUpgradeManager.initProvider(activity);

                        InAppUpgradeManager.requestUpgradeCheck(provider,callback);

                    }
                });
            }else{
                requestUpgradeCheck(provider,callback);
            }
        } else {
            DevLog.logDebugTagged("InAppUpgrade", "谷歌数据无效不启用，通知游戏可以升级。");
            notifyUpgradeResult(true, callback);
        }
    }

    private static boolean shouldShowUpgrade(Context context) {
        // 本进程内已计算过则直接返回缓存结果
        if (cachedShowResult >= 0) {
            DevLog.logDebugTagged("InAppUpgrade", "缓存了 直接返回缓存结果");
            return cachedShowResult == 1;
        }

        // 在线开关 不为1，不弹窗
        String forceUpgradeParams = ConfigCenter.getOnlineConfigParams("ForceUpgrade");
        int forceUpgrade = NumberUtils.toInt(forceUpgradeParams, 0);
        // Only an exact 1 enables the feature. Returning here skips checkVersionChange, so
        // launches are neither counted nor cached while the switch is off.
        if (forceUpgrade != 1) {
            //不为1，跳过
            DevLog.logDebugTagged("InAppUpgrade", "在线参数ForceUpgrade没开，必须是1，跳过");
            return false;
        }

        // 只有执行到这里才会更新版本号、计数，确保开关未开启时不统计
        checkVersionChange(context);

        int cycleDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        int stageCount = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1);
        // A stored count below 1 is read as 1, so both the rule comparison and the cached getter
        // value are at least 1.
        if (stageCount < 1) stageCount = 1;
        cachedCycleDay = cycleDay;
        cachedStageCount = stageCount;
        int showCount = SharedPreferencesUtil.getInstance().getInt(KEY_UPGRADE_SHOW_COUNT, 0);
        int lastShowLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);

        // 启动天数-启动次数，且启动次数>=1 . 第一次从1_1开始算。
        int requiredDays;
        int requiredCount;
        String nextShowConfig = "";
        String firstShowConfig = NumberUtils.valueOrDefault(ConfigCenter.getOnlineConfigParams("upgradeFirstShow"), "");
        String nextShowConfigRaw = NumberUtils.valueOrDefault(ConfigCenter.getOnlineConfigParams("upgradeNextShow"), "");
        String debugRuleDesc = "";
        
        // No popup yet for this version: the rule comes from upgradeFirstShow, default 1_1, and is
        // compared with total launch days. Example: 3_2 allows a popup once cycleDay is at least 3
        // and the stage count is at least 2.
        if (lastShowLaunchDay < 0) {
            // 第一次从upgradeFirstShow来。
            if (TextUtils.isEmpty(firstShowConfig)) {
                firstShowConfig = "1_1";
            }
            int[] pair = parseIntPair(firstShowConfig);
            requiredDays = pair[0];
            requiredCount = pair[1];
            if (DevLog.isDebugEnabled()) {
                debugRuleDesc = "upgradeFirstShow=" + firstShowConfig;
            }
        } else {
            // 已经弹过N次，从 upgradeNextShow 取第 N 次对应的规则（第 N 次弹窗对应索引 N-1）
            nextShowConfig = nextShowConfigRaw;
            List<int[]> rules = parseRules(nextShowConfig);
            // After N shows, the Nth rule applies, clamped into the list. Example: 2_1;5_3 uses
            // 2_1 when showCount is 1 and 5_3 when showCount is 2 or more. An empty value yields
            // the single rule 0_1.
            int idx = showCount - 1;
            if (idx < 0) {
                idx = 0;
            }
            if (idx >= rules.size()) {
                idx = rules.size() - 1;
            }
            int[] rule = rules.get(idx);
            requiredDays = rule[0];
            requiredCount = rule[1];
            // The gap counts cycle launch days since the last show, not calendar days. Example: a
            // show on day 4 and now day 9 give gap 5, which meets 5_3 only if at least 3 launches
            // happened since that show.
            int gap = cycleDay - lastShowLaunchDay;
            if (DevLog.isDebugEnabled()) {
                String cfg = TextUtils.isEmpty(nextShowConfig) ? "0_1" : nextShowConfig;
                debugRuleDesc = "upgradeNextShow[" + idx + "]="
                        + requiredDays + "_" + requiredCount + " raw=" + cfg;
            }
            boolean allow = gap >= requiredDays && stageCount >= Math.max(requiredCount, 1); // >= 规则
            if (DevLog.isDebugEnabled()) {
                DevLog.logDebugTagged("InAppUpgrade",
                        "检查当前状态：" + debugRuleDesc
                                + ", 当前版本已累计的启动日=" + cycleDay
                                + ", 间隔了几天=" + gap
                                + ", 本阶段累计启动次数=" + stageCount
                                + ", 已经show了几次=" + showCount
                                + ", 最后一次show的启动天数=" + lastShowLaunchDay
                                + ", 是否允许Show =" + allow);
            }
            // This branch caches and returns on its own, so the comparison below runs only for the
            // first-show case.
            cachedShowResult = allow ? 1 : 0;
            return allow;
        }

        // A configured count of 0 still needs one launch.
        int finalRequiredCount = Math.max(requiredCount, 1);
        boolean allow = cycleDay >= requiredDays && stageCount >= finalRequiredCount;// >= 规则
        if (DevLog.isDebugEnabled()) {
            DevLog.logDebugTagged("InAppUpgrade",
                    "检查当前状态：" + debugRuleDesc
                            + ", 当前版本已累计的启动日=" + cycleDay
                            + ", 间隔了几天=" + cycleDay
                            + ", 本阶段累计启动次数=" + stageCount
                            + ", 已经show了几次=" + showCount
                            + ", 最后一次show的启动天数=" + lastShowLaunchDay
                            + ", 是否允许Show =" + allow);
        }
        cachedShowResult = allow ? 1 : 0;
        return allow;
    }

    private static void checkVersionChange(Context context) {
        if (versionChecked) {
            return;
        }
        versionChecked = true;

        int currentVersion = getAppVersionCode(context);
        int saved = SharedPreferencesUtil.getInstance().getInt(KEY_UPGRADE_VERSION, 0);

        // 第一次启动 没版本 或者 版本换了 情况清空数据。
        boolean needReset = saved != currentVersion;
        if (needReset) {
            resetForVersion(currentVersion);
            if (DevLog.isDebugEnabled()) {
                DevLog.logDebugTagged("InAppUpgrade", "新一轮提醒 记录的版本=" + saved + " -> 实际的应用版本=" + currentVersion + "清空数据重新开始");
            }
        } else {
            // 没版本变动。 更新日期 启动天数 启动次数
            updateLaunchRecord();
        }
    }




    /**
     * updateLaunchRecord compares these local-date strings for equality to detect a new launch
     * day.
     */
    private static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }



    private static void recordPopupShown() {
        if (showRecorded) {
            return;
        }
        // Increments the show count and stores the current cycle day as the last show day. It
        // zeroes the stage count so the next rule counts launches since this show. Example:
        // showCount 0 becomes 1 and lastShowLaunchDay becomes, say, 3; the next process's
        // updateLaunchRecord raises the stage count back to 1.
        showRecorded = true;
        int showCount = SharedPreferencesUtil.getInstance().getInt(KEY_UPGRADE_SHOW_COUNT, 0) + 1;
        int cycleDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        SharedPreferencesUtil.getInstance().setInt(KEY_UPGRADE_SHOW_COUNT, showCount);
        SharedPreferencesUtil.getInstance().setInt(KEY_LAST_SHOW_LAUNCH_DAY, cycleDay);
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, 0);
        if (DevLog.isDebugEnabled()) {
            DevLog.logDebugTagged("InAppUpgrade", "已记录弹出 showCount=" + showCount + ", lastShowLaunchDay=" + cycleDay+ ", stageLaunchCount 重置为 0");
        }
    }





     private static void notifyUpgradeResult(boolean hasUpgrade, UpgradeCallback callback) {
        if (callback == null) {
            return;
        }
        // The popup is recorded before the callback runs, so a callback that throws still leaves
        // the show counted.
        if (hasUpgrade) {
            recordPopupShown();
        }
        //同时通知在线参数UpgradeColse的值
        String closeVale = ConfigCenter.getOnlineConfigParams("UpgradeColse");
        // UpgradeColse is read at notify time and passed as an int, with 0 as the default.
        int UpgradeColse = NumberUtils.toInt(closeVale, 0);
        callback.onUpgradeResult(hasUpgrade ? 1 : 0, UpgradeColse);
    }

    public static int getCycleLaunchDay() {
        // Prefers the value cached during this process's evaluation; before that, it returns the
        // stored value floored at 1.
        if (cachedCycleDay >= 0) {
            return cachedCycleDay;
        }
        return Math.max(SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1), 1);
    }

    public static int getStageLaunchCount() {
        // The cache is taken before recordPopupShown zeroes the stored count. Within the process,
        // it keeps reporting the launches that led to the popup.
        if (cachedStageCount >= 0) {
            return cachedStageCount;
        }
        return Math.max(SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1), 1);
    }

    private static int getAppVersionCode(Context context) {
        // Returns 0 for a null context or a failed lookup. checkVersionChange compares that 0 like
        // any other version code.
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            DevLog.logDebugTagged("InAppUpgrade", "获取当前版本失败 error: " + e);
            return 0;
        }
    }

    public static void checkUpgradeInfo(UpgradeCallback callback) {
        DevLog.logDebugTagged("InAppUpgrade", "call checkUpgradeInfo");
        // If config is not ready, the check waits for the first success callback. The listener
        // removes itself, so each call leads to at most one doCheckUpgrade.
        if (OnlineConfig.isReady()) {
            doCheckUpgrade(callback);
        } else {
            DevLog.logDebugTagged("InAppUpgrade", "checkUpgradeInfo: onlineConfig not ready , add listener");
            OnlineConfig.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    DevLog.logDebugTagged("InAppUpgrade", "checkUpgradeInfo: onlineConfig ready ，check upgrade");
                    OnlineConfig.removeConfigSuccessListener(this);
                    doCheckUpgrade(callback);
                }
            });
        }
    }

    @MainThread
    public static void initUpgrade(Context context) {
        DevLog.logDebugTagged("InAppUpgrade", "call  init");
        if (OnlineConfig.isReady()) {
            // Initializes the provider early only when the local rules already allow a popup. This
            // evaluation fills the same cache that checkUpgradeInfo later reads.
            initIfNeeded(context);
        } else {
            DevLog.logDebugTagged("InAppUpgrade", "init: onlineConfig not ready , add listener");
            OnlineConfig.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    DevLog.logDebugTagged("InAppUpgrade", "init: onlineConfig ready ，check upgrade");
                    OnlineConfig.removeConfigSuccessListener(this);
                    initFromCallback(context);
                }
            });
        }
    }

    /**
     * Package-private entry used by the config listener; it has the same effect as calling
     * initIfNeeded directly.
     */
    static void initFromCallback(Context context) {
        initIfNeeded(context);
    }

    private static void initIfNeeded(Context context) {
        // 先检查是否需要更新，不需要则不初始化
        if (!shouldShowUpgrade(context)) {
            DevLog.logDebugTagged("InAppUpgrade", "检查不需要更新，不初始化");
            return;
        }
        
        // 需要更新时才初始化Provider
        initProvider(context);
    }

    private static void initProvider(Context context) {
        InAppUpgradeProvider provider = ProviderRouter.getInstance().getProvider(InAppUpgradeProvider.class);
        // A missing or disabled provider leaves providerInitialized false.
        if (provider != null && provider.isEnable()) {
            provider.init(context);
            providerInitialized = true;
        }
    }

    private static void requestUpgradeCheck(InAppUpgradeProvider provider,UpgradeCallback callback) {
        provider.checkUpgradeInfo(new IInAppUpgradeCallback() {
            @Override
            public void onQuestSuccess(int tyep) {
                // 通知游戏是否有更新。
                if(tyep == 1) {
                    DevLog.logDebugTagged("InAppUpgrade", "谷歌有更新,通知游戏可以升级");
                    notifyUpgradeResult(true, callback);
                }else{
                    DevLog.logDebugTagged("InAppUpgrade", "谷歌没有更新,强制拦截,通知游戏没有更新");
                    notifyUpgradeResult(false, callback);
                }
            }
        });
    }




    private static List<int[]> parseRules(String config) {
        List<int[]> list = new ArrayList<>(8);
        if (TextUtils.isEmpty(config)) {
            list.add(parseIntPair("0_1"));
            return list;
        }
        // Accepts ';' or ',' between rules and skips entries without an underscore. Example:
        // 1_2,x;3_4 gives [1,2] and [3,4], while a_b gives the default [0,1]. When no entry is
        // usable, one 0_1 rule is added, so callers never get an empty list.
        String normalized = config.replace(',', ';');
        String[] parts = normalized.split(";");
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (part.contains("_")) {
                list.add(parseIntPair(part));
            }
        }
        if (list.isEmpty()) {
            list.add(parseIntPair("0_1"));
        }
        return list;
    }

    private static void updateLaunchRecord() {
        String today = getTodayDate();
        String lastSeen = SharedPreferencesUtil.getInstance().getString(KEY_LAST_SEEN_DATE, "");
        // The stage count rises on every launch, but the cycle day rises only on a new date.
        // Example: after a reset on one date, a second launch that day and a third two dates later
        // give cycle days 1, 1, 2 and stage counts 1, 2, 3.
        int stage = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 0);
        stage++;
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, stage);

        // 同一天再次启动不增加累计启动天数，仅增加本阶段启动次数
        if (TextUtils.equals(today, lastSeen)) {
            if (DevLog.isDebugEnabled()) {
                DevLog.logDebugTagged("InAppUpgrade", "同一启动日再次启动 stageLaunchCount=" + stage);
            }
            return;
        }

        int cycleDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        // An empty last-seen date restarts the cycle at day 1 instead of incrementing it.
        if (!TextUtils.isEmpty(lastSeen)) {
            cycleDay++;
        } else {
            cycleDay = 1;
        }
        SharedPreferencesUtil.getInstance().setInt(KEY_CYCLE_LAUNCH_DAY, cycleDay);
        SharedPreferencesUtil.getInstance().setString(KEY_LAST_SEEN_DATE, today);
        if (DevLog.isDebugEnabled()) {
            DevLog.logDebugTagged("InAppUpgrade", "进入新启动日 cycleLaunchDay=" + cycleDay+", stageLaunchCount=" + stage);
        }
    }

    private static int[] parseIntPair(String value) {
        // Parses days_count with defaults {0,1}. Both parts are parsed before either is stored, so
        // one bad part keeps the whole default. Examples: 3_x gives {0,1}, 3_-2 gives {3,1}, -1_2
        // gives {0,2}, and 1_2_3 gives {0,1}.
        int[] result = new int[] {0, 1};
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        String[] parts = value.trim().split("_");
        if (parts.length != 2) {
            return result;
        }
        try {
            int first = Integer.parseInt(parts[0].trim());
            int second = Integer.parseInt(parts[1].trim());
            result[0] = first >= 0 ? first : 0;
            result[1] = second >= 0 ? second : 1;
        } catch (Exception ignored) {
            // fallback default
        }
        return result;
    }
}
