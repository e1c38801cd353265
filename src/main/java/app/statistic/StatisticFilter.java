/*
 * Sits in front of event reporting. trackEvent decides whether an event may be sent, and along the
 * way it tracks the current game, mode and level, per-key play counts, the video name, the
 * difficulty and the last reportable event. UI and game-behaviour events are sampled by a
 * per-install random ratio checked against online percentages, and they return before any state
 * changes. Other events update counters kept in SharedPreferences and get network status added
 * when they are ad related. They may also be stored as the last event unless a fixed list or the
 * online "last_event_filter" list excludes them. The getters and buildBaseParams share this
 * tracked state through the singleton.
 */
package app.statistic;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.VolleySingleton;
import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ads.interstitial.cooldown.InterstitialCooldownManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 统计数据过滤处理
 */
public class StatisticFilter {
    /**
     * Set from mode_level_name on game_start. getGameMode turns null into an empty string.
     */
    private volatile String gameMode = "";
    //在线参数控制的事件过滤
    private List<String> onlineFilterEvents;
    /**
     * Per-install sampling bucket. 0 means it has not been loaded yet (see getUserRatio).
     */
    private int userRatio = 0;
    /**
     * Stays -1 until a start-type event carries a mode_difficulty that can be parsed.
     */
    private int difficulty = -1;

    private static volatile StatisticFilter instance;
    private String gameName;
    private String modeName;
    private int modeLevel;
    private String videoName;
    /**
     * Last event that passed recordEvent's filters, paired with lastEventParams.
     */
    private String lastEvent;
    private HashMap<String, Object> lastEventParams;
    private String mainGameName;
    /**
     * Raw online string from the last successful parse, kept so loadFilterConfig can skip an
     * unchanged value.
     */
    private String lastFilterConfig = "";

    /**
     * Filled only by setProperties. getProperties hands out this live map.
     */
    private final HashMap<String, Object> properties = new HashMap<>(4);

    /**
     * Events in this list and in the pay, ad-and-stay and lifecycle lists are never stored as the
     * last event by recordEvent.
     */
    private final List<String> gamingEvents = Arrays.asList(
            "gaming", "mode_gaming", "level_gaming", "app_run", "ui_open", "ui_close", "element_use", "game_background"
    );

    private final List<String> videoEvents = Arrays.asList(
            "video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail"
    );

    private final List<String> payEvents = Arrays.asList(
            "pay_show", "pay_click", "pay_success", "pay_fail", "resume_request", "resume_success",
            "subscriptions_cancel", "subscriptions_over", "subscriptions_renew"
    );

    private final List<String> adAndStayEvents = Arrays.asList(
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            "ads_revenue",
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            "ad_success_duration",
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            "inters_show_level", "inters_click_level",
            "video_click_level",
            "Insertads_all",
            "Insertads_select",
            "Insertads_show",
            "Insertads_nonet",
            "Insertads_nonet_permission",
            "stay_ad",
            "stay_ads_show", "stay_ads_click", "stay_ads_destory",
            "stay_receiver", "stay_service", "staty_activity",
            "stay_permission"
    );

    private final List<String> appLifecycleEvents = Arrays.asList(
            "app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close",
            "app_foreground", "app_background", "start_act_exception",
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            "app_permisssion_agree",
            "get_config", "ads_revenue", "ads_user_value"
    );

    /**
     * Only events named here get the recent network status keys from appendNetStatus.
     */
    private final List<String> adInteractionEvents = Arrays.asList(
            "app_open",
            "insert_select", "insert_show", "insert_close",
            "video_click", "video_play", "video_success", "video_fail",
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            codec.ByteDecoder.decode(new byte[]{}, new byte[]{}),
            "click_ad_cover_view", "terminate_ad_activity", "block_auto_popup_ad",
            "report_exception_vc_activity", "max_init_event", "app_exception", "user_feedback", "ad_game_reward"
    );

    /**
     * Reads the online filter once when the singleton is created. Later refreshes happen only
     * through app_home and app_run events.
     */
    private StatisticFilter() {
        loadFilterConfig();
    }

    /**
     * Reads a per-key counter stored under tag GAME_PARAM, and increments and saves it only when
     * isStart is true. For example, the third "start" of game g returns 3, and a following
     * "gaming" for g also returns 3 without changing the stored value.
     */
    private int updateGameParamCount(String key, boolean isStart) {
        String tag = "GAME_PARAM";
        int count = SharedPreferencesUtil.getInstance().getIntWithTag(tag, key, 0);
        if (isStart) {
            count++;
            SharedPreferencesUtil.getInstance().setIntWithTag(tag, key, count);
        }
        logDebug(key + " count:" + count);
        return count;
    }

    private void recordEvent(String eventName, HashMap<String, Object> params) {
        // 刷新在线过滤参数
        if ("app_home".equals(eventName) || "app_run".equals(eventName)) {
            loadFilterConfig();
        }
        // The refresh above has to come first, because app_run and app_home are themselves in the
        // excluded lists and would otherwise return before it runs.
        if (gamingEvents.contains(eventName) || payEvents.contains(eventName) ||
                adAndStayEvents.contains(eventName) || appLifecycleEvents.contains(eventName)) {
            return;
        }
        // 过滤在线参数指定的事件。
        if (onlineFilterEvents != null && onlineFilterEvents.contains(eventName)) {
            DevLog.logDebugTagged("COM-StatisticFilter", "current event is filter by online filter, event = " + eventName);
            return;
        }
        lastEvent = eventName;
        // The caller's map is stored by reference, so anything added to it later, such as the
        // network keys, shows up in getLastEventParams.
        lastEventParams = params;
    }

    /**
     * 从在线参数中获取需要过滤的事件列表
     */
    private void loadFilterConfig() {
        // An empty or unchanged online value keeps the current list. Removing the online value
        // therefore leaves the previous filter in place.
        String lastFilter = common.onlineconfig.OnlineConfig.getString("last_event_filter");
        if (TextUtils.isEmpty(lastFilter) || lastFilter.equals(lastFilterConfig)) {
            return;
        }
        if (!TextUtils.isEmpty(lastFilter)) {
            try {
                // Entries are trimmed, so "a, b ,c" becomes [a, b, c]. lastFilterConfig changes
                // only after the new list is in place, so a failed parse is retried next time.
                String[] array = lastFilter.split(",");
                List<String> filterList = new ArrayList<>(Arrays.asList(array));
                for (int i = 0; i < filterList.size(); i++) {
                    String value = filterList.get(i).trim();
                    filterList.set(i, value);
                }
                onlineFilterEvents = filterList;
                lastFilterConfig = lastFilter;
                DevLog.logDebugTagged("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = " + onlineFilterEvents.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking. The volatile instance field makes the fully constructed object
     * visible to other threads.
     */
    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    private void appendNetStatus(String eventName, HashMap<String, Object> props) {
        RequestStatusRecord.RecentStatus status = VolleySingleton.getRecentRequestInfo();
        if (status == null) {
            return;
        }
        // Events outside adInteractionEvents get nothing added, even when status is available.
        if (!adInteractionEvents.contains(eventName)) {
            return;
        }
        // Adds keys straight into the caller's params map, which is then sent and possibly kept as
        // the last event.
        props.put("recent_net_status", status.getRequestSuccess());
        props.put("recent_net_bizname", status.getBizName());
    }

    private void logDebug(String message) {
        DevLog.logDebugTagged("COM-StatisticFilter", message);
    }

    private void handleVideoEvent(String eventName, HashMap<String, Object> params) {
        if (videoEvents.contains(eventName)) {
            videoName = NumberUtils.toStringValue(params.get("video_name"));
        }
    }

    private void handleGameStart(String eventName, HashMap<String, Object> params) {
        if ("game_start".equals(eventName)) {
            gameMode = NumberUtils.toStringOrDefault(params.get("mode_level_name"), "");
        }
    }

    private void captureDifficulty(String eventName, HashMap<String, Object> params) {
        if ("start".equals(eventName) || "mode_start".equals(eventName) || "game_start".equals(eventName) || "game_continue".equals(eventName)) {
            difficulty = NumberUtils.toInt(params.get("mode_difficulty"), -1);
        }
    }

    /**
     * Returns false only for UI and game_behavior events that are not sampled. Those, even when
     * sampled, return before any tracking. Every other event returns true after updating counters,
     * game state and params. A total_count entry is added to params for the start, gaming and
     * level events handled below.
     */
    public boolean trackEvent(String eventName, HashMap<String, Object> params, int... minLevel) {
        // UI、按钮采样过滤
        if (eventName.equals("ui_open") || eventName.equals("ui_close") || eventName.equals("element_use")) {
            return isUiSampled();
        }
        if ("game_behavior".equals(eventName)) {
            return isGameBehaviorSampled();
        }
        if (eventName.equals("start") || eventName.equals("gaming")) {
            // String.valueOf turns a missing game_name into the text "null", so that text becomes
            // the counter key.
            String currentGameName = String.valueOf(params.get("game_name"));
            boolean isStart = eventName.equals("start");
            params.put("total_count", updateGameParamCount(currentGameName, isStart));
            if (isStart) {
                // Switching games clears the mode and level, so buildBaseParams cannot mix a new
                // game with the old mode. The first start, when gameName is null, clears nothing.
                if (gameName != null && !gameName.equals(currentGameName)) {
                    modeName = "";
                    modeLevel = 0;
                }
                gameName = currentGameName;
            }
        }
        if (eventName.equals("mode_start") || eventName.equals("mode_gaming")) {
            String currentGameName = String.valueOf(params.get("game_name"));
            String currentModeName = String.valueOf(params.get("mode_name"));
            String uniqueKey = "";
            if (!TextUtils.isEmpty(currentGameName)) {
                // The counter key joins game and mode, for example "g_m". An empty game name
                // leaves the key empty.
                uniqueKey = currentGameName + "_" + currentModeName;
            }
            boolean isStart = eventName.equals("mode_start");
            params.put("total_count", updateGameParamCount(uniqueKey, isStart));
            if (isStart) {
                // A change of mode resets the level to 0. Unlike a game change, the mode name is
                // then overwritten instead of cleared.
                if (modeName != null && !modeName.equals(currentModeName)) {
                    modeLevel = 0;
                }
                gameName = currentGameName;
                modeName = currentModeName;
            }
        }
        if (eventName.equals("game_start") || eventName.equals("level_gaming") || eventName.equals("game_continue")) {
            String currentGameName = String.valueOf(params.get("game_name"));
            String currentModeName = String.valueOf(params.get("mode_name"));
            int currentModeLevel = NumberUtils.toInt(params.get("mode_level"), 0);
            String uniqueKey = "";
            if (!TextUtils.isEmpty(currentGameName)) {
                uniqueKey = currentGameName + "_";
            }
            if (!TextUtils.isEmpty(currentModeName)) {
                uniqueKey += currentModeName + "_";
            }
            // The key always ends with the level. Game g, mode m, level 3 gives "g_m_3", and an
            // empty mode gives "g_3".
            uniqueKey += currentModeLevel;
            boolean isNewGame = eventName.equals("game_start");
            params.put("total_count", updateGameParamCount(uniqueKey, isNewGame));
            // level_gaming only counts. game_start and game_continue also move the tracked game,
            // mode and level.
            if (isNewGame || eventName.equals("game_continue")) {
                gameName = currentGameName;
                modeName = currentModeName;
                modeLevel = currentModeLevel;
            }
        }
        handleVideoEvent(eventName, params);
        captureDifficulty(eventName, params);
        // Every event that reaches this point is passed to the interstitial cooldown manager,
        // whatever its name.
        InterstitialCooldownManager.getInstance().onAdEvent(eventName);
        // 游戏等级处理
        handleGameStart(eventName, params);
        appendNetStatus(eventName, params);

        // Whether the last event is recorded depends on StatisticHelper.matchesLevel for level 1
        // and the caller's minLevel values.
        if (StatisticHelper.matchesLevel(1, minLevel)) {
            // record last event、params
            recordEvent(eventName, params);
        }
        return true;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * Picks a random bucket between 1 and 100 on first use and saves it, so each install stays in
     * the same bucket across launches. A stored 0 counts as missing.
     */
    public int getUserRatio() {
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = DateUtil.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    /**
     * Sampled when the user's bucket is no higher than the online percentage. With bucket 37, a
     * ratio of 50 samples the user and 30 does not. A missing or unparseable value counts as 0 and
     * turns sampling off.
     */
    public boolean isUiSampled() {
        final int mRatio = getUserRatio();
        int uiAndElementRatio = NumberUtils.toInt(
                ConfigCenter.getOnlineConfigParams("UIAndElementRatio"), 0);
        logDebug("UIAndElementFilter,mRatio:" + mRatio + ",UIAndElementRatio:" + uiAndElementRatio);
        if (uiAndElementRatio == 0) {
            return false;
        }
        return mRatio <= uiAndElementRatio;
    }

    /**
     * Same bucket rule as isUiSampled, using the GameBehaviorRatio online value.
     */
    public boolean isGameBehaviorSampled(){
        final int mRatio = getUserRatio();
        int mODParamsInt = NumberUtils.toInt(
                ConfigCenter.getOnlineConfigParams("GameBehaviorRatio"), 0);
        logDebug("GameBehaviorRatio,mRatio:" + mRatio + ",GameBehaviorRatio:" + mODParamsInt);
        if (mODParamsInt == 0) {
            return false;
        }
        return mRatio <= mODParamsInt;
    }

    /**
     * Same bucket rule, using the AdReportRatio online value.
     */
    public boolean isAdReportSampled(){
        final int mRatio = getUserRatio();
        int mODParamsInt = NumberUtils.toInt(
                ConfigCenter.getOnlineConfigParams("AdReportRatio"), 0);
        logDebug("AdReportRatio,mRatio:" + mRatio + ",AdReportRatio:" + mODParamsInt);
        if (mODParamsInt == 0) {
            return false;
        }
        return mRatio <= mODParamsInt;
    }

    /**
     * Empty or null game and mode names are sent as "undefine". mode_level is always included, and
     * it is 0 until a level event sets it.
     */
    public HashMap<String, Object> buildBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            params.put("game_name", gameName);
        } else {
            params.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            params.put("mode_name", modeName);
        } else {
            params.put("mode_name", "undefine");
        }
        params.put("mode_level", modeLevel);
        return params;
    }

    /**
     * The map is cleared first, so empty input, "{}" or JSON that fails to parse all leave no
     * properties. Gson reads JSON numbers into this Object map as Double.
     */
    public void setProperties(String json) {
        properties.clear();
        if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> resultMap = gson.fromJson(json, type);
                if (resultMap != null && !resultMap.isEmpty()) {
                    properties.putAll(resultMap);
                }
            } catch (Exception e) {
                logDebug("parse properties failed, properties: " + json);
            }
        }
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameMode() {
        return gameMode == null ? "" : gameMode;
    }

    public String getModeName() {
        return modeName;
    }

    public int getModeLevel() {
        return modeLevel;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public HashMap<String, Object> getLastEventParams() {
        return lastEventParams;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public String getMainGameName() {
        // Reads MAIN_GAME_NAME from the application meta-data and caches it. A missing key is
        // cached as an empty string. If the lookup throws, the field stays null and the next call
        // tries again.
        if (mainGameName == null) {
            try {
                ApplicationInfo app = appinfo.PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication());
                mainGameName = app.metaData.get("MAIN_GAME_NAME") == null ? "" : NumberUtils.toStringValue(app.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        return mainGameName;
    }

}
