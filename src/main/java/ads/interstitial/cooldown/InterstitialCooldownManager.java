/*
 * Scores a user's ad behaviour per local day and keeps a rolling log of finished and unfinished
 * rewarded plays, then turns both into an interstitial interval that is written to
 * AdsManagerHelper. The public event entry points hand their work to a lazily created executor,
 * and that work appends to JSON records stored in SharedPreferences; type 7 and 8 follow-up checks
 * are posted to the main looper one minute later. refreshConfig loads the config, clears the
 * static result caches, reshapes the daily list into six dated entries and applies the interval.
 * The compute methods return cached values first, so new records change the interval only after
 * the next refreshConfig. isCooldownElapsed separately gates display on the time since the last
 * background-to-foreground switch.
 */
package ads.interstitial.cooldown;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.ConfigCenter;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import app.statistic.StatisticHelper;
import com.common.common.UserAppHelper;
import com.common.common.workmanager.TaskScheduler;

import json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

/**
 * 插屏广告冷却配置管理器。
 * <p>
 * 统一处理：
 * 1. 广告事件入准入记录（点击/观看/关闭/定时/被动）
 * 2. 后台切出插屏冷却管理
 * 3. 远程配置下发后拆分成本地计算逻辑
 * 4. 最终把计算结果通过 {@link AdsManagerHelper#setAdsIntInterval(int)} 写回时间控制类。
 */
public class InterstitialCooldownManager {

    /* ---------- 单例 ---------- */

    private   static volatile InterstitialCooldownManager instance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static InterstitialCooldownManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (instance == null) {
                    instance = new InterstitialCooldownManager();
                }
            }
        }
        return instance;
    }

    private InterstitialCooldownManager() {
    }

    private static final String TAG = "COM-InterstitialCoolDown";


    /* ---------- 内部状态 ---------- */

    private volatile long lastForegroundTime;    // 上一次切换到前台的时间
    /**
     * Delayed type 7 and type 8 checks are posted here and run on the main thread; the record itself
     * is then handed to the executor that handles the other events.
     */
    private final    Handler             mainHandler        = new Handler(Looper.getMainLooper());
    /**
     * Stays false until markForeground is called, so the first entry to the foreground after a
     * cold start leaves lastForegroundTime untouched.
     */
    private volatile boolean             foreground         = false;
    /**
     * Starts from the provider's default so recordAction and the compute methods have rule lists
     * before the first refreshConfig replaces it.
     */
    private volatile CooldownConfig      config             = CooldownConfigProvider.getDefaultConfig();
    /**
     * Keeps the last posted type 7 task so a new success or fail within the minute cancels it,
     * leaving at most one pending.
     */
    private          Runnable            pendingVideoTask;        // 激励视频事件延迟记录任务
    private          Runnable            pendingInsertCloseTask;  // 插页关闭事件延迟记录任务
    /**
     * Static and shared by all callers; it is created on first use in getExecutor.
     */
    private static volatile ExecutorService executor;              // 事件处理线程池

    /**
     * JSON array of booleans with the newest play last, trimmed to completePlayCount entries.
     */
    private static final String SP_COMPLETE_PLAY_RECORDS = "SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS";
    /**
     * JSON array of DailyScore objects, one per local yyyy-MM-dd key.
     */
    private static final String SP_DAILY_SCORE_KEY       = "SP_INTERSTITIAL_DAILY_SCORE";

    /* ---------- 事件处理 ---------- */

    /**
     * 标记已发生前后台切换，之后切到前台时才记录时间
     */
    public void markForeground(){
        foreground = true;
    }

    /**
     * 用户切到前台时调用，记录当前时间
     * 冷启动进入前台时不记录，直接return
     */
    public void recordForegroundSwitch() {
        if (!foreground) {
            DevLog.logDebugTagged(TAG, "冷启动进入前台，非前后台切换，不记录冷却时间");
            return;
        }
        // Until the first recorded switch this stays 0, so isCooldownElapsed measures from the
        // epoch and the protection period has always passed.
        lastForegroundTime = System.currentTimeMillis();
        DevLog.logDebugTagged(TAG, "用户切到前台，记录当前时间：" + DateUtil.format(lastForegroundTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
    }

    /**
     * 上报广告行为得分统计事件
     *
     * @param actionType 事件类型
     * @param adAdd      本次得分
     */
    public void reportAdBehavior(int actionType, int adAdd) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action_type", actionType);
        params.put("ad_add", adAdd);
        // Types 3, 4 and 8 are tagged as interstitial and every other type as rewarded; for
        // example, type 6 is reported as rewarded.
        String source = (actionType == 3 || actionType == 4 || actionType == 8)
                ? "interstitial" : "rewarded";
        params.put("source", source);
        StatisticHelper.trackEvent("ad_behavior_record", params);
    }

    /**
     * 定时记录用户行为（事件类型 4）
     */
    public void recordTimedAction() {
        // The feature switch is checked inside the task, so a switch change before the task runs
        // still takes effect.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isDiffuserEnabled()) {
                    return;
                }
                recordAction(4);
            }
        });
    }

    /**
     * 判断是否已过后台冷却保护期
     *
     * @return 功能关闭时为 true；应用在前台时为 false；否则距上次切到前台超过阈值时为 true
     */
    public boolean isCooldownElapsed() {
        if (!CooldownConfigProvider.isDiffuserEnabled()) {
            return true;
        }
        if (UserAppHelper.isForeground()) {
            return false; // 前台时直接阻止，不看 lastForegroundTime
        }
        long cooldown = CooldownConfigProvider.getCooldownMillis();
        long diff     = System.currentTimeMillis() - lastForegroundTime;
        // An equal gap still counts as blocked: with a 30000 ms cooldown, a gap of 30000 ms
        // returns false and a gap of 30001 ms returns true.
        boolean blocked = diff <= cooldown;
        DevLog.logDebugTagged(TAG, "距上次切到前台已过 " + (diff / 1000.0) + "s, 间隔阈值 " + (cooldown / 1000.0) + "s, 是否已过后台冷却保护期：" + !blocked);
        return !blocked; // 过了间隔阈值才允许显示插页
    }

    /**
     * 广告事件入参，外部调用入口
     *
     * @param eventId 事件ID：video_fail / video_play / video_success / insert_close / video_click
     */
    public void onAdEvent(String eventId) {
        // Null and empty ids are dropped on the caller's thread before any task is queued.
        if (TextUtils.isEmpty(eventId)) {
            DevLog.logDebugTagged(TAG, "入参eventId 为空，新事件有误，跳过行为分计算流程");
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isDiffuserEnabled()) {
                    return;
                }
                switch (eventId) {
                    case "video_play":
                        // The pending flag is persisted, so if a play never got a success or fail,
                        // the next video_play records type 6 and an unfinished play before it
                        // raises the flag again.
                        if (SharedPreferencesUtil.getInstance().getBoolean(SP_PENDING_VIDEO_PLAY, false)) {
                            recordAction(6);
                            recordCompletePlay(false);
                        }
                        SharedPreferencesUtil.getInstance().setBoolean(SP_PENDING_VIDEO_PLAY, true);
                        break;

                    case "video_success":
                        // Cleared first so the next video_play does not count this finished play
                        // as unfinished.
                        SharedPreferencesUtil.getInstance().setBoolean(SP_PENDING_VIDEO_PLAY, false);
                        recordAction(2);
                        recordCompletePlay(true);
                        pendingVideoTask = scheduleDelayedRecord(7, pendingVideoTask);
                        break;

                    case "video_click":
                        recordAction(1);
                        break;

                    case "insert_close":
                        recordAction(3);
                        pendingInsertCloseTask = scheduleDelayedRecord(8, pendingInsertCloseTask);
                        break;

                    case "video_fail":
                        // A fail adds no action score of its own; it records an unfinished play
                        // and still arms the delayed type 7 check.
                        SharedPreferencesUtil.getInstance().setBoolean(SP_PENDING_VIDEO_PLAY, false);
                        recordCompletePlay(false);
                        pendingVideoTask = scheduleDelayedRecord(7, pendingVideoTask);
                        break;

                    // Unknown event ids are ignored without any record.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 被动记录用户行为（事件类型 5）
     */
    public void recordPassiveAction() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isDiffuserEnabled()) {
                    return;
                }
                recordAction(5);
            }
        });
    }

    /**
     * 上报冷却状态统计埋点
     */
    public void reportCooldownState() {
        HashMap<String, Object> params = new HashMap<>(8);
        // Every compute method caches its result in a static field that only refreshConfig clears.
        // Records or config changes between refreshes are therefore reported after the next refresh.
        params.put("cooldown_seconds", computeIntervalSeconds());
        params.put("base_time", computeBaseCooldown());
        params.put("add_time", computeBehaviorAdjust());
        params.put("personal_rate", computePersonalRate());
        params.put("score", computeWeightedScore());
        // Reads the same static caches, so all six values come from the same refresh.
        params.put("active_days", getActiveDays());
        params.put("action", "apply");
        StatisticHelper.trackEvent("ad_cooldown", params);
    }


    /* ---------- 配置刷新 ---------- */

    /**
     * 加载最新配置，补全每日记录并应用插屏间隔。
     */
    public void refreshConfig() {
        if (!CooldownConfigProvider.isDiffuserEnabled()) {
            DevLog.logDebugTagged(TAG, "功能开关：ad_insert_diffuser_switch = false，关闭设置广告插屏间隔");
            return;
        }
        config = CooldownConfigProvider.getConfig();
        // All six caches are cleared before anything is computed; a cache left in place would
        // carry results from the old config into the new interval.
        cachedIntervalSeconds = null;
        cachedActiveDays = null;
        cachedPersonalRate = null;
        cachedBaseCooldown = null;
        cachedBehaviorAdjust = null;
        cachedWeightedScore = null;
        // Must run before applyIntervalToAds, because computeWeightedScore finds days by their
        // position from the end of the stored list and expects this six-entry, oldest-first
        // layout.
        fillRecentDays();
        applyIntervalToAds();
    }

    /**
     * 计算插屏间隔并写入广告配置。
     */
    private void applyIntervalToAds() {
        int interval = computeIntervalSeconds();
        AdsManagerHelper.getInstance().setAdsIntInterval(interval);
        // 应用配置后上报冷却状态
        reportCooldownState();
    }

    private volatile static Integer cachedActiveDays;

    /**
     * 视频已开始播放但尚未收到结果的标记；再次播放时仍为 true 则判定上次未完播
     */
    private static final String SP_PENDING_VIDEO_PLAY = "SP_INTERSTITIAL_PENDING_VIDEO_PLAY";

    private volatile static Integer cachedIntervalSeconds;

    /**
     * 最终插屏间隔秒数 = max(广告配置的插屏间隔, 计算得到的冷却时长) * 个性化倍率，结果会被缓存。
     */
    private int computeIntervalSeconds() {
        // The cached value is returned even if actions or plays were recorded after it was stored.
        if (cachedIntervalSeconds != null) return cachedIntervalSeconds;
        double personalRate          = computePersonalRate();
        int    interstitialCooldowns = computeTotalCooldown();

        int    interstitialSeconds = AdsManagerHelper.getInstance().getInterstitialInterval();
        // For example, an ad interval of 30 s, a computed cooldown of 45 s and a rate of 1.2 give
        // round(45 × 1.2) = 54 s; with a rate of 1.0 the result is 45 s.
        int result     = (int) Math.round(Math.max(interstitialSeconds, interstitialCooldowns) * personalRate);
        cachedIntervalSeconds = result;

        DevLog.logDebugTagged(TAG,
                "当前广告配置的插屏间隔秒数：" + interstitialSeconds + ", "
                        + "计算得到的插屏间隔秒数：" + interstitialCooldowns + ", "
                        + "个性化倍率：" + personalRate + ", "
                        + "最后结果是 这两个秒数的最大值 * 个性化倍率 = " + result
        );
        return result;
    }

    /**
     * 计算用户活跃天数。
     */
    private int getActiveDays() {
        if (cachedActiveDays != null) {
            return cachedActiveDays;
        }

        // The day count from ConfigCenter is passed to AppLaunchTracker, and the count it returns
        // is what installDayRules compare as active days.
        int versionLauncherNumber = ConfigCenter.getLauncherDays(UserAppHelper.getApplication());
        int result                = AppLaunchTracker.getInstance().getVersionLaunchCount(versionLauncherNumber);
        // Cached until the next refreshConfig.
        cachedActiveDays = result;
        return result;
    }

    // ---------- 个性化系数 ----------

    /**
     * 个性化倍率：完播次数与完播率均达标时使用 diffUserRate，否则为 1。
     */
    private volatile static Double cachedPersonalRate;

    private double computePersonalRate() {
        // 缓存优先
        if (cachedPersonalRate != null) {
            return cachedPersonalRate;
        }

        List<Boolean> completePlayRecords = loadCompletePlayRecords();
        // 播放记录数不足 completePlayCount 时使用默认倍率
        if (completePlayRecords.size() < config.completePlayCount) {
            DevLog.logDebugTagged(TAG, "总播放次数小于" + config.completePlayCount + "次，跳过计算完播率，用户个性化倍率使用默认值：1");
            // This branch does not write cachedPersonalRate, so the records are read again on each
            // call until there are enough of them.
            return 1.0;
        }

        int completedCount = 0;
        for (Boolean completed : completePlayRecords) {
            if (completed) {
                completedCount++;
            }
        }
        double completeRate = (double) completedCount / completePlayRecords.size();

        // The completion count is capped at 20. For example, with completePlayCount 10 and rate
        // 0.8, ten records with nine completions give a rate of 0.9 but a count of 9, which is
        // below 10, so the multiplier stays 1.0.
        boolean countQualified = completedCount >= Math.min(config.completePlayCount, 20);
        boolean rateQualified  = completeRate   >= config.completePlayRate;
        double  result         = (countQualified && rateQualified) ? config.diffUserRate : 1.0;

        DevLog.logDebugTagged(TAG, "完播次数 = " + completedCount + ", 完播率 = " + completeRate + ", 个性化倍率 = " + result);
        cachedPersonalRate = result;
        return result;
    }


    // ---------- 冷却时长 ----------

    /**
     * 计算基础冷却时间（单位：秒）。
     * <p>
     * 根据用户活跃天数从配置的梯度列表中匹配：找到 activeDays 所在区间对应的阈值，返回该阈值对应的 time 值。
     * 若活跃天数低于最小梯度，兜底返回 0（不额外叠加基础冷却）。
     * <p>
     * 依赖：{@link #getActiveDays()} + {@link CooldownConfig#installDayRules}
     */
    private volatile static Integer cachedBaseCooldown;

    private int computeBaseCooldown() {
        if (cachedBaseCooldown != null) return cachedBaseCooldown;
        List<CooldownConfig.InstallDayRule> rules      = config.installDayRules;
        int                                 activeDays = getActiveDays();

        // 从高到低扫描，找第一个 activeDays >= threshold 的梯度
        int result = 0;
        // For example, with rules (0,30), (3,60) and (7,90) and 5 active days, the scan skips 7,
        // matches 3 and returns 60; a count below every threshold leaves 0.
        for (int i = rules.size() - 1; i >= 0; i--) {
            CooldownConfig.InstallDayRule rule = rules.get(i);
            if (rule != null && activeDays >= rule.activeDay) {
                result = rule.baseCooldownSeconds;
                break;
            }
        }

        DevLog.logDebugTagged(TAG, "用户活跃天数 = " + activeDays + ", 基础冷却时长 = " + result + "s");
        cachedBaseCooldown = result;
        return result;
    }

    /**
     * 计算得分对应的冷却时间（单位：秒）。
     * <p>
     * 加权平均得分从高阈值到低阈值遍历，返回第一个满足 weightedScore >= threshold 的梯度对应的 time 值。
     * 若得分低于最低梯度，兜底返回第一个梯度的 time 值。
     * <p>
     * 依赖：{@link #computeWeightedScore()} + {@link CooldownConfig#cdTimeRules}
     */
    private volatile static Integer cachedBehaviorAdjust;

    private int computeBehaviorAdjust() {
        if (cachedBehaviorAdjust != null) return cachedBehaviorAdjust;
        List<CooldownConfig.CooldownRule> rules         = config.cdTimeRules;
        double                            weightedScore = computeWeightedScore();

        // Calling get(0) requires cdTimeRules to have at least one entry; that entry is also the
        // result when the score is below every threshold.
        int result = rules.get(0).cooldownSeconds; // 兜底：第一个梯度的冷却时间
        // For example, with rules (0,10), (5,20) and (10,40), a score of 7.5 skips 10, matches 5
        // and gives 20; a score of -3 matches nothing and keeps the fallback of 10.
        for (int i = rules.size() - 1; i >= 0; i--) {
            CooldownConfig.CooldownRule rule = rules.get(i);
            if (rule != null && weightedScore >= rule.scoreThreshold) {
                result = rule.cooldownSeconds;
                break;
            }
        }

        DevLog.logDebugTagged(TAG, "加权平均得分 = " + weightedScore + ", 对应的行为冷却调整 = " + result + "s");
        cachedBehaviorAdjust = result;
        return result;
    }

    /**
     * 计算基础时间+冷却时间
     *
     * @return 基础时间 + 行为调整时长
     */
    private int computeTotalCooldown() {
        // Not cached itself; it relies on the caches of the two parts, so it always reflects the
        // same refresh as they do.
        int baseTime       = computeBaseCooldown();
        int behaviorAdjust = computeBehaviorAdjust();
        int result         = baseTime + behaviorAdjust;

        DevLog.logDebugTagged(TAG, "经过分析后并计算得出，基础冷却时间 = " + baseTime + ", 行为调整时长 = " + behaviorAdjust + ", 二者之和 = " + result + "秒");
        return result;
    }

    // ---------- 行为得分 ----------

    /**
     * 记录一个行为得分（按具体发生日期归档）。
     *
     * @param actionType actionScores 中的 type 值
     */
    private void recordAction(int actionType) {
        // 1) 以本地日期为 key
        String todayKey = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getDefault());

        // 2) 从配置的 action 列表中找到对应事件的 score
        int     addScore      = 0;
        // Only set when the type has an entry in config, which decides whether today's entry
        // counts in the weighted average.
        boolean hasConfigured = false;
        // Only a configured type is reported. An unconfigured type adds 0 but still creates
        // today's entry, and that entry stays unscored.
        for (CooldownConfig.ActionScore item : config.actionScores) {
            if (item != null && item.actionType == actionType) {
                addScore = item.score;
                hasConfigured = true;
                reportAdBehavior(actionType, addScore);
                break;
            }
        }

        // 3) 读取现有数据
        List<DailyScore> dailyScores = loadDailyScores();

        // 4) 查找今天的记录，没有就新建
        DailyScore today = findOrCreateScore(dailyScores, todayKey);
        today.score += addScore;
        // Set even when the configured score is 0, so a day with only zero-score events still
        // counts in the average.
        if (hasConfigured) {
            today.hasScored = true; // 标记已打过得分
        }

        // 5) 清理超过 6 天的数据
        pruneOldScores(dailyScores);

        // 6) 写回
        saveDailyScores(dailyScores);

        DevLog.logDebugTagged(TAG, "事件类型 = " + actionType + ", 本次得分 = " + addScore
                + ", 当天(" + todayKey + ")累计得分 = " + today.score);
    }

    /**
     * 返回今天往前 daysBack 天的日期，格式为 yyyy-MM-dd
     *
     * @param daysBack 向前的天数，0 = 今天
     */
    private String dateDaysAgo(int daysBack) {
        // Uses the same default time zone as recordAction, so the date keys built here line up
        // with the stored ones.
        TimeZone todayTimeZone = TimeZone.getDefault();
        Calendar calendar         = Calendar.getInstance(todayTimeZone);
        // Subtracting by DAY_OF_YEAR rolls across months and years; for example, Jan 2 minus 5
        // days gives Dec 28 of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -daysBack);
        return DateUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd", todayTimeZone);
    }

    // ---------- 辅助 ----------

    /**
     * 从现有数据中查找指定日期的记录，找不到返回 null。
     */
    private DailyScore findScore(List<DailyScore> scores, String targetDay) {
        for (DailyScore entry : scores) {
            // Entries with a null day never match, so findOrCreateScore adds a fresh entry beside
            // them.
            if (entry != null && targetDay.equals(entry.day)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 找到指定日期的记录，没有就新建并返回。
     */
    private DailyScore findOrCreateScore(List<DailyScore> scores, String targetDay) {
        DailyScore existing = findScore(scores, targetDay);
        if (existing != null) {
            return existing;
        }
        DailyScore created = newScore(targetDay);
        // Appended at the end; the date order is rebuilt only by fillRecentDays.
        scores.add(created);
        return created;
    }

    /**
     * 创建新的空记录。
     */
    private DailyScore newScore(String day) {
        DailyScore entry = new DailyScore();
        entry.day = day;
        entry.score = 0;
        entry.hasScored = false;
        return entry;
    }

    /**
     * 填充今天及前5天的记录，不足的补全
     */
    private void fillRecentDays() {
        List<DailyScore> existingScores = loadDailyScores();
        List<DailyScore> filledScores   = new ArrayList<>(6);

        // Builds the list oldest first, so today sits at index 5. Existing entries keep their
        // score and hasScored, and entries for any other date are dropped.
        for (int dayOffset = 5; dayOffset >= 0; dayOffset--) {
            String     targetDay = dateDaysAgo(dayOffset);
            DailyScore existing  = findScore(existingScores, targetDay);
            filledScores.add(existing != null ? existing : newScore(targetDay));
        }

        saveDailyScores(filledScores);
    }

    /**
     * 加权平均分 = sum(每天的得分 * decayRate^(第N天前)) / sum(decayRate^(第N天前))
     * 仅统计有实质打分事件的日期（hasScored=true）
     */
    private volatile static Double cachedWeightedScore;

    private double computeWeightedScore() {
        if (cachedWeightedScore != null) return cachedWeightedScore;
        List<DailyScore> dailyScores    = loadDailyScores();
        double           attenuationRate = config.decayRate;

        double weightedSum        = 0.0;
        double weightSum          = 0.0;

        // 读取当天之前最近5天，当天的数据不参与计算
        int totalDays = dailyScores.size();
        for (int dayOffset = 1; dayOffset <= 5; dayOffset++) {
            // With six entries, offset 1 reads index 4 (yesterday) and offset 5 reads index 0, so
            // today's entry at the end is skipped.
            int index = totalDays - 1 - dayOffset;
            if (index < 0) break;

            DailyScore entry = dailyScores.get(index);
            if (entry == null) continue;

            // 未打过分的日期不计入加权平均
            if (!entry.hasScored) {
                DevLog.logDebugTagged(TAG, entry.day + " 行为得分 = " + entry.score + "(没打分，不计入)");
                continue;
            }

            // For example, with decayRate 0.8 and scored days of 10 yesterday and 5 two days ago:
            // sum = 8 + 3.2 = 11.2, weights = 0.8 + 0.64 = 1.44, result ≈ 7.7778.
            double decayWeight = Math.pow(attenuationRate, dayOffset);
            weightedSum += entry.score * decayWeight;
            weightSum += decayWeight;

            DevLog.logDebugTagged(TAG, entry.day + " 行为得分 = " + entry.score + ", 当天权重(" + attenuationRate + "^" + dayOffset + ") = " + decayWeight);
        }

        // When no day in the window is scored, the average is 0 instead of dividing by zero.
        double result = (weightSum == 0.0) ? 0.0 : weightedSum / weightSum;

        DevLog.logDebugTagged(TAG, "计算加权平均分的结果：分子 = " + round(weightedSum) + ", 分母 = " + round(weightSum) + ", 最后加权平均得分 = " + round(result));
        // The rounded value is what gets cached, so later calls and the threshold matching see
        // four decimals.
        cachedWeightedScore = round(result);
        return cachedWeightedScore;
    }

    /**
     * 保留 4 位小数。
     */
    private double round(double val) {
        // For example, 7.77777 becomes 77777.7, rounds to 77778, then becomes 7.7778.
        return Math.round(val * 10000.0) / 10000.0;
    }

    // ---------- 个性化完播率记录 ----------

    private List<Boolean> loadCompletePlayRecords() {
        // A missing value, a null parse or a parse error all give an empty list, so the next write
        // replaces an unreadable record with fresh history.
        String savedJson = SharedPreferencesUtil.getInstance().getString(SP_COMPLETE_PLAY_RECORDS, "");
        if (TextUtils.isEmpty(savedJson)) return new ArrayList<>();
        try {
            Boolean[] records = JsonHelper.gson.fromJson(savedJson, Boolean[].class);
            if (records == null) return new ArrayList<>();
            return new ArrayList<>(Arrays.asList(records));
        } catch (Exception exception) {
            DevLog.logErrorPlain(TAG, "解析完播记录异常：" + exception.getMessage());
        }
        return new ArrayList<>();
    }

    private void recordCompletePlay(boolean completed) {
        List<Boolean> completePlayRecords = loadCompletePlayRecords();
        completePlayRecords.add(completed);
        // Keeps only the newest completePlayCount results; with a count of 10, the eleventh play
        // pushes out the oldest.
        while (completePlayRecords.size() > config.completePlayCount) {
            completePlayRecords.remove(0);
        }
        SharedPreferencesUtil.getInstance().setString(SP_COMPLETE_PLAY_RECORDS, JsonHelper.gson.toJson(completePlayRecords));
    }

    // ---------- 每日行为得分记录 SP ----------

    /**
     * 读取全部每日行为得分。
     */
    private List<DailyScore> loadDailyScores() {
        String saveJson = SharedPreferencesUtil.getInstance().getString(SP_DAILY_SCORE_KEY, "");
        if (TextUtils.isEmpty(saveJson)) return new ArrayList<>();
        try {
            DailyScore[] dailyScores = JsonHelper.gson.fromJson(saveJson, DailyScore[].class);
            if (dailyScores == null) return new ArrayList<>();
            return new ArrayList<>(Arrays.asList(dailyScores));
        } catch (Exception exception) {
            DevLog.logErrorPlain(TAG, "解析每日行为得分记录异常：" + exception.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * 保存每日行为得分。
     */
    private void saveDailyScores(List<DailyScore> dailyScores) {
        SharedPreferencesUtil.getInstance().setString(SP_DAILY_SCORE_KEY, JsonHelper.gson.toJson(dailyScores));
    }

    /**
     * 清理超过 6 天的旧数据。
     */
    private void pruneOldScores(List<DailyScore> scores) {
        // 这里保留今天 + 前面5天的数据，更早的数据会被清理
        String oldestValidDay = dateDaysAgo(5);

        // 逆序删除，避免索引偏移
        for (int index = scores.size() - 1; index >= 0; index--) {
            // Comparing yyyy-MM-dd strings as text orders them by date because the fields are
            // zero-padded; entries with a null day are removed too.
            DailyScore todayTimeZone = scores.get(index);
            if (todayTimeZone == null || todayTimeZone.day == null
                    || todayTimeZone.day.compareTo(oldestValidDay) < 0) {
                scores.remove(index);
            }
        }
    }

    /**
     * Double-checked lazy creation; the lock is the class itself, the same lock getInstance uses.
     */
    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (executor == null) {
                    executor = TaskScheduler.createExecutor(TAG);
                }
            }
        }
        return executor;
    }

    /**
     * 延迟 1 分钟后若应用处于前台则记录对应行为；
     * 再次调用时会先取消尚未执行的上一个任务
     */
    private Runnable scheduleDelayedRecord(final int actionType, Runnable indexTask) {
        if (indexTask != null) {
            // Removes the earlier task only if it has not run yet; one that already fired is left
            // as it was.
            mainHandler.removeCallbacks(indexTask);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Foreground state is checked when the task fires on the main thread; the record
                // itself goes to the executor with the other events.
                if (UserAppHelper.isForeground()) {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            recordAction(actionType);
                        }
                    });
                }
            }
        };
        // Fires 60 000 ms after the event that posted it.
        mainHandler.postDelayed(task, 60 * 1000L);
        return task;
    }
}
