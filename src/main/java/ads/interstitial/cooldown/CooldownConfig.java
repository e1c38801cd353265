/*
 * Holds the interstitial cooldown tuning values that Gson fills from remote JSON through the
 * @SerializedName keys. The manager reads installDay and cdTime by scanning from the last entry
 * toward the first and taking the first entry whose threshold is met, so the order of each list
 * decides which entry wins. For example, with day thresholds 0, 3 and 7, a user with 5 active days
 * gets the 3-day entry.
 */
package ads.interstitial.cooldown;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 插屏冷却配置数据结构。
 */
public class CooldownConfig {

    @SerializedName("levelLimit")
    public int levelLimit;

    /** 完播次数：当完播记录达到此值时开启完播率的计算 */
    @SerializedName("completePlayCount")
    public int completePlayCount;

    /** 差异化用户系数，完播率达标后用户个性化系数的倍率 */
    @SerializedName("diffUserRate")
    public double diffUserRate;

    /** 完播率阈值：>=此值时判定用户完播行为达标 */
    @SerializedName("completePlayRate")
    public double completePlayRate;

    /** 活跃天数 → 基础冷却时长（秒），从高到低扫描，命中第一个即返回 */
    @SerializedName("installDay")
    public List<InstallDayRule> installDayRules;

    /** 行为得分配置，支持 type 1-8 */
    @SerializedName("action")
    public List<ActionScore> actionScores;

    /** 得分 → 行为冷却调整（秒），从高到低扫描，命中第一个即返回 */
    @SerializedName("cdTime")
    public List<CooldownRule> cdTimeRules;

    /** 指数衰减系数，每向前推一天乘一次 */
    @SerializedName("decayRate")
    public double decayRate;

    /** 活跃天数 → 基础冷却时长（秒），从高到低扫描，命中第一个即返回 */
    public static class InstallDayRule {
        /**
         * Compared with >= against the count that getActiveDays returns.
         */
        @SerializedName("day")
        public int activeDay;
        @SerializedName("time")
        public int baseCooldownSeconds;

        /**
         * Gson builds instances through this no-arg constructor; the two-argument form builds
         * rules directly in code.
         */
        public InstallDayRule() {}
        public InstallDayRule(int activeDay, int baseCooldownSeconds) {
            this.activeDay = activeDay;
            this.baseCooldownSeconds = baseCooldownSeconds;
        }
    }

    /** 得分 → 行为冷却调整（秒），从高到低扫描，命中第一个即返回 */
    public static class CooldownRule {
        /**
         * Compared with >= against the weighted score, which is a double rounded to four decimals,
         * so a threshold of 5 matches a score of 5.0 but not 4.9999.
         */
        @SerializedName("score")
        public int scoreThreshold;
        @SerializedName("time")
        public int cooldownSeconds;

        public CooldownRule() {}
        public CooldownRule(int scoreThreshold, int cooldownSeconds) {
            this.scoreThreshold = scoreThreshold;
            this.cooldownSeconds = cooldownSeconds;
        }
    }

    /**
     * 行为得分配置，type: 1-video_click 2-video_success 3-insert_close 4-定时 5-被动
     * 6-上次播放未收到结果 7-视频结束 1 分钟后处于前台 8-插屏关闭 1 分钟后处于前台
     */
    public static class ActionScore {
        /**
         * recordAction uses the first entry whose type matches the event number, so any later
         * duplicate of the same type is ignored.
         */
        @SerializedName("type")
        public int actionType;
        /** 该事件对当前用户的得分 */
        @SerializedName("score")
        public int score;

        public ActionScore() {}
        public ActionScore(int actionType, int score) {
            this.actionType = actionType;
            this.score = score;
        }
    }
}
