/*
 * Routes analytics events to several reporting back ends and re-reports user properties when the
 * user-day count changes. The public tracking methods funnel into dispatchEvent, either on the
 * caller's thread or on a lazily created executor (trackAsync and trackEvent). dispatchEvent lets
 * a filter and an event mapper withhold or rename an event, hands every event to the ads manager,
 * and sends it on to the reporters chosen by the level varargs. init sets up the reporters and
 * registers a run-time listener that keeps rechecking the stored user day. Static volatile fields
 * hold the cached flush-event list, the last reported user day and the executor.
 */
package app.statistic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.ConfigCenter;
import com.common.common.ReflectConstants;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.DevLog;
import com.common.common.utils.DurationTracker;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.MainThreadTask;
import com.common.common.workmanager.TaskScheduler;

import app.route.ApplogHelper;
import m1.RunTimeListener;
import m1.RunTimeMonitor;
import t1.EventTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    /**
     * Filled from online config on the first level-1 dispatch and not reloaded afterwards; null
     * means not loaded yet, and an empty list means no event forces a flush.
     */
    private static volatile ArrayList<String> flushEvents;
    /**
     * Last user day for which properties were reported, mirrored in preferences under
     * user_day_reported, where -1 means nothing stored.
     */
    private static volatile Integer userDay;
    private static volatile ExecutorService executor;

    /**
     * Removes "att" from the caller's map so it is not sent as a property, and turns it into the
     * isAttribute switch; a missing or unreadable value gives false. For example {"att": true,
     * "x": 1} is dispatched as {"x": 1} with isAttribute true.
     */
    private static void trackWithAttribute(String eventId, HashMap<String, Object> params, Date eventTime, int... level) {
        boolean isAttribute = false;
        if (params != null && params.containsKey("att")) {
            isAttribute = NumberUtils.getBoolean(params.get("att"), false);
            params.remove("att");
        }
        dispatchEvent(eventId, params, isAttribute, eventTime, level);
    }

    static void checkDayChange(Context context) {
        checkUserDayChange(context);
    }

    public static void pageEnd(String pageName) {
        log("统计SDK-页面结束");
    }

    public static void logPurchaseItem(String title, int quantity, double price) {
        log("统计SDK-购买道具:" + title + ", number:" + quantity + ", price" + price);
    }

    /**
     * Runs the whole dispatch on the calling thread.
     */
    public static void trackEventSync(String eventId, HashMap<String, Object> params, int... level) {
        trackWithAttribute(eventId, params, null, level);
    }

    public static void setDebugMode(boolean isDebug) {
        log("设置Debug模式:" + isDebug);
    }

    /**
     * Nested objects and arrays are converted recursively, so {"a":{"b":[1,2]}} becomes a map
     * holding a map holding a list [1, 2]; any parse failure prints the trace and drops the event.
     */
    public static void trackJson(String eventId, String jsonParams, int... level) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, convertJson(jsonObject.get(key)));
            }
            trackEventSync(eventId, params, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void log(String message) {
        DevLog.logDebugTagged("COM-StatisticHelper", message);
    }

    public static void noOp(String action, String code) {
    }

    /**
     * JSONObject.NULL is neither a JSONObject nor a JSONArray, so it is returned unchanged.
     */
    private static Object convertJson(Object obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            HashMap<String, Object> map = new HashMap<>(8);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, convertJson(jsonObject.get(key)));
            }
            return map;
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            ArrayList<Object> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(convertJson(jsonArray.get(i)));
            }
            return list;
        } else {
            return obj;
        }
    }

    /**
     * Skips the "att" extraction, so an "att" key here stays an ordinary property.
     */
    public static void trackWithFlag(String eventId, HashMap<String, Object> params, boolean isAttribute, int... level) {
        dispatchEvent(eventId, params, isAttribute, null, level);
    }

    public static void initStorage(Context context) {
        AttributeReporter.reportDayStart(context);
    }

    public static void onPageStart(String pageName) {
        log("统计SDK-页面开始");
    }

    public static void onLevelFail(String levelId) {
        log("统计SDK-游戏等级失败");
    }

    protected static void logEventDetail(String message) {
        DevLog.logDebugPlain("COM-StatisticHelper", message);
    }

    /**
     * A missing or empty list, or a single 0, matches every level; otherwise membership must be
     * exact. matchesLevel(4, 1, 4) is true, matchesLevel(3, 1, 4) is false, and matchesLevel(3, 0,
     * 1) is false because 0 is only a wildcard when alone.
     */
    public static boolean matchesLevel(int currentLevel, int... targetLevels) {
        if (targetLevels == null || targetLevels.length == 0 ||
            (targetLevels.length == 1 && targetLevels[0] == 0)) {
            return true;
        }
        for (int target : targetLevels) {
            if (currentLevel == target) {
                return true;
            }
        }
        return false;
    }

    public static void trackSimple(String eventId, int... level) {
        trackEventSync(eventId, new HashMap<String, Object>(), level);
    }

    /**
     * Goes straight to StatisticReporter, bypassing the filter, mapping, ads manager and level
     * routing; null params drop the event instead of being replaced by an empty map.
     */
    public static void reportEvent(Context context, String eventId, HashMap<String, Object> params) {
        if (DevLog.debugEnabled) {
            log("统计SDK-事件统计：" + eventId + ",param:" + params);
        }
        if (params != null) {
            StatisticReporter.onEvent(eventId, params, null);
        }
    }

    /**
     * Level 0 sends the event to every reporter. The elapsed time comes from the mark set in
     * onAppBackground and is null when no background time was recorded, in which case the event
     * carries no duration.
     */
    public static void onAppForeground() {
        log("统计SDK进入前台");
        if (ReflectConstants.getBooleanConstant("onAppEnterForegroundReportDayStart", false)) {
            initStorage(UserAppHelper.getApplication());
        }
        Long backgroundTime = DurationTracker.getInstance().getElapsedTime("app_background");
        HashMap<String, Object> params = new HashMap<>();
        if (backgroundTime != null) {
            params.put("background_duration", backgroundTime);
            trackAsync("app_foreground", params, new Date(), 0);
        } else {
            trackAsync("app_foreground", params, new Date(), 0);
        }
        BuglyReporter.reportActiveEvent("app_foreground_apm", null);
    }

    public static void reportPurchaseInfo(Float price, String type, String id, String currency) {
        log("统计SDK-上报购买信息：" + price + ",contentType:" + type + ",contentId:" + id + ",currency:" + currency);
    }

    /**
     * A count of -1 means the value is unavailable, so nothing is checked. Only a changed value
     * re-reports user properties, and the new day is stored before reporting so the next check
     * sees it as unchanged.
     */
    private static void checkUserDayChange(Context context) {
        int currentUserDay = AppLaunchTracker.getInstance().getVersionCount(context);
        if (currentUserDay == -1) {
            return;
        }
        if (currentUserDay == userDay) {
            log("检测未跨天，user_day:" + currentUserDay);
            return;
        }
        log("检测到跨天，user_day:" + userDay + " -> " + currentUserDay + "，重新上报用户属性");
        userDay = currentUserDay;
        SharedPreferencesUtil.getInstance().setInt("user_day_reported", currentUserDay);
        StatisticReporter.reportUserProperties();
    }

    /**
     * Null params re-enter through trackSimple with an empty map. An event the filter rejects, or
     * one EventTransformer flags, still reaches the ads manager but no reporter.
     */
    private static void dispatchEvent(String eventId, HashMap<String, Object> params, boolean isAttribute, Date eventTime, int... level) {
        if (params == null) {
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            trackSimple(eventId, level);
            return;
        } else if (!StatisticFilter.getInstance().trackEvent(eventId, params, level)) {
            if (DevLog.isDebugEnabled()) {
                log("统计SDK-新统计：" + eventId + " [SET FILTER], properties:" + params.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventId, params);
            return;
        } else if (EventTransformer.shouldFilter(eventId, params)) {
            if (DevLog.isDebugEnabled()) {
                log("统计SDK-新统计：AdShowEvent ：" + eventId + " [SET FILTER], properties:" + params.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventId, params);
            return;
        }
        AdsManagerHelper.getInstance().onNewEvent(eventId, params);
        // The ads manager gets the original id; everything below uses the mapped id.
        String finalEventId = EventTransformer.mapEventId(eventId, params);
        if (DevLog.debugEnabled) {
            if (TextUtils.equals("app_launch", finalEventId)) {
                logEventDetail("统计SDK-新统计：" + finalEventId + ", properties:" + params.toString() + ". isAttribute:" + isAttribute);
            } else {
                log("统计SDK-新统计：" + finalEventId + ", properties:" + params.toString() + ". isAttribute:" + isAttribute);
            }
        }

        // Game and level entry events tell the ads manager which game or mode level started, using
        // "" when the field is missing.
        if ("start".equals(finalEventId)) {
            String gameName = NumberUtils.getString(params.get("game_name"), "");
            if (DevLog.debugEnabled) {
                DevLog.logDebugTagged("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
            }
            AdsManagerHelper.getInstance().onEnterGame(gameName);
        } else if ("game_start".equals(finalEventId) || "game_continue".equals(finalEventId)) {
            String modeLevel = NumberUtils.getString(params.get("mode_level"), "");
            if (DevLog.debugEnabled) {
                DevLog.logDebugTagged("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterLevel---level:" + modeLevel);
            }
            AdsManagerHelper.getInstance().modeLevel(finalEventId, modeLevel);
        }

        // Level 3 and level 4 reporters are used only for attribute events, so a non-attribute
        // event with level 3 or 4 reaches no reporter here.
        if (isAttribute) {
            if (matchesLevel(3, level)) {
                AttributeReporter.logEvent(finalEventId, params);
            }
            if (matchesLevel(4, level)) {
                FirebaseReporter.logEvent(finalEventId, params);
            }
        }

        // Level 1 goes to StatisticReporter, with the event time when the caller gave one.
        if (matchesLevel(1, level)) {
            StatisticReporter.onEvent(finalEventId, params, eventTime);
            // Events that trigger an immediate flush, read once from the online config
            ArrayList<String> events = flushEvents;
            if (events == null) {
                events = new ArrayList<>();
                // Two threads may both build the list on first use; each builds the same content
                // from the same config.
                String flushEventsConfig = NumberUtils.getString(ConfigCenter.getOnlineConfigParams(codec.ByteDecoder.decode(new byte[]{6, 0, 22, 61, 4, 14, 23, 17, 10, 61, 7, 20, 7, 12, 22, 17}, new byte[]{98})), "");
                if (DevLog.debugEnabled) {
                    Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + flushEventsConfig);
                }
                if (!TextUtils.isEmpty(flushEventsConfig)) {
                    // Full-width commas are normalized before splitting, so "a，b, c" yields [a, b,
                    // c].
                    flushEventsConfig = flushEventsConfig.replace("，", ",");
                    String[] eventArray = flushEventsConfig.split(",");
                    for (String event : eventArray) {
                        events.add(event.trim());
                    }
                }
                if (DevLog.debugEnabled) {
                    Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + events.toString());
                }
                flushEvents = events;
            }
            // A listed event makes StatisticReporter flush right after it is recorded.
            if (events.contains(finalEventId)) {
                StatisticReporter.flush();
            }
        }
    }

    public static void trackEvent(String eventId, HashMap<String, Object> params, int... level) {
        trackAsync(eventId, params, null, level);
    }

    public static void onLevelStart(String levelId) {
        log("统计SDK-游戏等级开始");
    }

    public static void initGameActivity(Activity activity) {
        log("统计SDK初始化(GameAct)");
    }

    /**
     * The last event the filter saw is attached together with its params; because putAll runs
     * after put, a last_event key inside those params replaces the event name.
     */
    public static void onAppBackground(Context context) {
        log("统计SDK进入后台");
        HashMap<String, Object> params = new HashMap<>();
        String lastEvent = StatisticFilter.getInstance().getLastEvent();
        HashMap<String, Object> lastEventParams = StatisticFilter.getInstance().getLastEventParams();
        if (lastEvent != null) {
            params.put("last_event", lastEvent);
            if (lastEventParams != null) {
                params.putAll(lastEventParams);
            }
        }
        // Tracked synchronously at level 0, so all reporters get it before the method returns.
        trackEventSync("app_background", params, 0);
        // Marked after tracking; onAppForeground reads the elapsed time under the same key.
        DurationTracker.getInstance().markTime("app_background", System.currentTimeMillis());
        BuglyReporter.reportActiveEvent("app_background_apm", null);
    }

    /**
     * Levels 1 and 4 with isAttribute true reach StatisticReporter and the level-4 reporter;
     * AttributeReporter gets the run level through reportRunLevel instead of level 3.
     */
    public static void reportAppRunLevel(int level) {
        log("统计SDK-App使用时长等级:" + level);
        AttributeReporter.reportRunLevel(level);
        ApplogHelper.getInstance().reportOnlineTime(level);
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", level);
        dispatchEvent("app_run_level", params, true, null, 1, 4);
    }

    /**
     * The delay flag comes from a reflected constant and defaults to false. The reporters are
     * initialized before setup and before the day listener, which may call reportUserProperties at
     * once.
     */
    public static void init(Context context) {
        log("统计SDK初始化(Application)");
        boolean isDelayReport = ReflectConstants.getBooleanConstant("delayReportStatistic", false);
        AttributeReporter.init(UserAppHelper.getApplication(), isDelayReport);
        StatisticReporter.init(UserAppHelper.getApplication());
        new StatisticSetup().setup(context);
        registerDayListener(context);
    }

    public static void onLevelComplete(String levelId) {
        log("统计SDK-游戏等级完成");
    }

    /**
     * Double-checked locking on the volatile field gives one executor even when first calls race.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (StatisticHelper.class) {
                if (executor == null) {
                    executor = TaskScheduler.createExecutor("COM-StatisticHelper");
                }
            }
        }
        return executor;
    }

    /**
     * The map is not copied here, so changes the caller makes before the task runs are seen, and
     * trackWithAttribute later removes "att" from it.
     */
    public static void trackAsync(String eventId, HashMap<String, Object> params, Date eventTime, int... level) {
        getExecutor().execute(new MainThreadTask("COM-StatisticHelper") {
            @Override
            protected void execute() {
                trackWithAttribute(eventId, params, eventTime, level);
            }
        });
    }

    /**
     * A count of -1 skips both the check and the listener registration.
     */
    private static void registerDayListener(Context context) {
        int currentUserDay = AppLaunchTracker.getInstance().getVersionCount(context);
        log("注册用户天数跨天监听，当前 user_day:" + currentUserDay);
        if (currentUserDay == -1) {
            return;
        }
        userDay = SharedPreferencesUtil.getInstance().getInt("user_day_reported", -1);
        log("当前 SP user_day:" + userDay);
        // A new user (nothing stored, day 1) is stored without reporting. Otherwise a mismatch
        // reports: stored 3 with current 5 reports and stores 5, and stored -1 with current 2 also
        // reports.
        if (userDay == -1 && currentUserDay == 1) {
            log("新用户，立即初始化 SP 数据: " + currentUserDay);
            userDay = currentUserDay;
            SharedPreferencesUtil.getInstance().setInt("user_day_reported", currentUserDay);
        }
        if (currentUserDay != userDay) {
            log("检测到日期变化，立即上报用户属性");
            userDay = currentUserDay;
            SharedPreferencesUtil.getInstance().setInt("user_day_reported", currentUserDay);
            StatisticReporter.reportUserProperties();
        }
        // Rechecks on every run-time update, so a day change while the app stays open is still
        // caught.
        RunTimeMonitor.getInstance().addListener(new RunTimeListener() {
            @Override
            public void onUpdate(Long duration, int level) {
                checkDayChange(context);
            }
        });
    }
}
