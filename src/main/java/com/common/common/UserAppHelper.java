/*
 * Central application helper built around a lazily created singleton that holds the Application
 * from com.common.UserAppEnv.getAppMain(). initialize() sets up storage, online config, the task
 * scheduler, channel lookup, provider routing and request encryption, and registers a network
 * interceptor that forwards each request outcome to PayConfig. Most static members are deprecated
 * pass-throughs to utility singletons, and each of them resolves its context through
 * getApplication(). Startup tracking keeps a map from task name to a done flag: registerTask adds
 * entries, completeTask marks them and can persist them, and areAllTasksDone checks the map.
 * exitApp reports close events, sets the exiting flag and kills the package's processes.
 */
package com.common.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.store.CMStore;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EventReportUtil;
import com.common.common.utils.FileUriUtil;
import com.common.common.utils.ProcessUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StorageUtil;
import com.common.common.utils.ToastUtil;
import com.common.common.utils.UnionIdUtils;
import com.common.common.utils.UserDataManager;
import com.common.common.utils.VersionUtil;
import com.common.common.workmanager.TaskScheduler;

import codec.ByteDecoder;
import app.route.DeviceTierHelper;
import router.ProviderRouter;
import statistic.PayConfig;
import app.statistic.StatisticHelper;
import common.onlineconfig.OnlineConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {
    final static String TAG = "COM-UserAppHelper";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile UserAppHelper instance;
    /**
     * Only markReady writes it, and only to true.
     */
    private static boolean ready;

    public interface StartupTask {
        void run();
    }

    /**
     * Updated by setCurrentActivity only for a non-null activity, so it stays "" until the first
     * call.
     */
    public static String currentActivityName = "";
    public static String extraInfo;
    private List<StartupTask> startupTasks;

    /**
     * Evaluated when the singleton is constructed, so the environment must already hold the main
     * context; a Context that is not an Application makes this cast throw ClassCastException.
     */
    private Application application = (Application) com.common.UserAppEnv.getAppMain();
    private boolean autoStart = true;
    private boolean booted = false;
    /**
     * Static, so attachContext logs the start once per process, not once per instance.
     */
    protected static boolean appStarted;
    protected boolean visible;
    protected Context launchContext = null;
    /**
     * Set by exitApp and cleared by clearExiting; isExiting also reports true while no Application
     * exists.
     */
    protected static boolean exiting;
    /**
     * Task name mapped to its done flag; a plain HashMap with no locking, and iteration order is
     * unspecified.
     */
    private Map<String, Boolean> taskStates = new HashMap<>();
    // 应用信息还原标志(在调用restoreAppInfo后即为真)
    protected boolean appInfoRestored = false;


    /**
     * The first check avoids locking once the instance exists, and the second check inside the
     * lock stops two threads from both creating one.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * Runs the component initialisers in a fixed sequence on the calling thread, all with the same
     * Application; the device tier lookup runs only when ProcessUtil reports the main process, so
     * other processes skip it.
     */
    public void initialize() {
        initCMStore(application);
        OnlineConfig.init(application);
        initWorkManager();
        ChannelUtil.getInstance().init(application);
        ProviderRouter.init(application);
        initEncryption();
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                // Always true, so the interceptor never reports the network as unreachable.
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String url, String api) {
                // With interception disabled nothing is intercepted. For api "remotecfg", a URL
                // containing "appUpgrade" is let through even if the list names remotecfg; other
                // remotecfg URLs fall through to the list check. Example: api "remotecfg" with
                // ".../appUpgrade" gives false, and api "login" gives true only when the list
                // contains "login". A null api always gives false.
                if (PayConfig.getInstance().isInterceptEnabled()) {
                    List<String> interceptApiList = PayConfig.getInstance().getInterceptApiList();//配置的请求接口api
                    if (api != null && api.equals("remotecfg")) {
                        DevLog.logDebugTagged(TAG, "CONFIG URL = " + url);
                        if (url.contains("appUpgrade")) {//app升级包地址，跳过
                            return false;
                        }
                    }
                    return api != null && interceptApiList.contains(api);
                }
                return false;
            }

            @Override
            public void networkOnStart(String url, String api, String method) {
                // An empty or null method becomes "" so PayConfig never receives null here; note
                // that the arguments are passed as url, method, api.
                if (TextUtils.isEmpty(method))
                    method = "";
                PayConfig.getInstance().onStart(url, method, api);
            }

            @Override
            public void networkOnSuccess(String url, String api, int statusCode, String response) {
                if (TextUtils.isEmpty(response))
                    response = "";
                // PayConfig gets the response before the api, with the status code last.
                PayConfig.getInstance().onSuccess(url, response, api, statusCode);
            }

            @Override
            public void networkOnTimeoutFail(String api, String url, String method, int errCode, String errMsg) {
                if (TextUtils.isEmpty(errMsg))
                    errMsg = "";
                // The URL is not passed on; PayConfig receives the api, the message, the method
                // and the code.
                PayConfig.getInstance().onTimeoutFail(api, errMsg, method, errCode);
            }

            @Override
            public void networkOnFail(String api, String url, String method, int errCode, String errMsg) {
                if (TextUtils.isEmpty(errMsg))
                    errMsg = "";
                // Here, unlike the timeout case, the URL is passed as the third argument.
                PayConfig.getInstance().onFail(api, errMsg, url, method, errCode);
            }

            @Override
            public void networkOnCodeFail(String api, String url, String method, String param, int code, String repStr) {
                if (TextUtils.isEmpty(repStr))
                    repStr = "";
                PayConfig.getInstance().onCodeFail(api, repStr, url, method, param, code);
            }
        });
        if (ProcessUtil.isMainProcess(application)) {
            DeviceTierHelper.initTier();
        }
    }

    /**
     * isDebug and log read MarketConfig.logEnabled at each call, so a later change to the flag
     * applies to store logging.
     */
    private void initCMStore(Context context) {
        CMStore.init(context, new com.common.common.store.StoreConfig(){

            @Override
            public boolean isDebug() {
                return UserAppHelper.isLogEnabled();
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void log(String tag, String msg) {
                if (UserAppHelper.isLogEnabled()) {
                    Log.i(tag, msg);
                }
            }
        });
    }

    private void initWorkManager() {
        // The log flag is passed by value, so the scheduler keeps the setting at init time; the
        // thread info it reports is sent to statistics under the event name "cmwm_thread_info".
        TaskScheduler.init(UserAppHelper.isLogEnabled(), "0", new callback.WorkCallback() {
            @Override
            public void log(String tag, String msg) {
                DevLog.logDebugTagged(tag, msg);
            }

            @Override
            public void onThreadInfo(HashMap<String, Object> task) {
                StatisticHelper.trackEvent("cmwm_thread_info", task);
            }
        });
    }

    /**
     * Each value is "" when its constant can't be read, because ReflectConstants returns the
     * default and logs the missing name.
     */
    private void initEncryption() {
        String appId = ReflectConstants.getStringConstant("APISIX_APPID", "");
        String key = ReflectConstants.getStringConstant("APISIX_KEY", "");
        String publicKey = ReflectConstants.getStringConstant("APISIX_PUBLIC_KEY", "");

        VolleySingleton.initEncryptionData(appId, key, publicKey);
    }

    @Deprecated
    public static int getIntPref(String name, int defaultValue) {
        // Like the other preference accessors here, it uses the Application from getApplication()
        // as context; getLastVersion and getDebugLevel are built on this pair.
        int value = SharedPreferencesUtil.getInstance().getInt(getApplication(), name, defaultValue);
        return value;
    }

    @Deprecated
    public static void setIntPref(String name, int value) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), name, value);
    }

    @Deprecated
    public static String getChannel() {
        // getChannel and getChannelCode return the same value, while getAppKey returns the base
        // channel instead.
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getAppKey() {
        return ChannelUtil.getInstance().getBaseChannel();
    }

    @Deprecated
    public static String getChannelCode() {
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        UserDataManager.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static String getUserInfo() {
        return UserDataManager.getInstance().getUserInfo();
    }

    @Deprecated
    public static void setUserData(String data) {
        UserDataManager.getInstance().setUserData(data);
    }

    @Deprecated
    public static Map<String, Object> getCachedData(String sp_name) {
        return UserDataManager.getInstance().getCachedData(sp_name);
    }

    @Deprecated
    public static void showToast(Context context, String toast) {
        ToastUtil.getInstance().showShortToast(context, toast);
    }

    @Deprecated
    public static String getPackagePath(Context context) {
        return FileUriUtil.getPackagePath(context);
    }

    @Deprecated
    public static void setStatEnabled(boolean enabled) {
        StatisticHelper.setDebugMode(enabled);
    }

    @Deprecated
    public static boolean hasActivities() {
        return com.common.common.utils.ActivityStack.getInstance(getApplication()).hasActivities();
    }

    @Deprecated
    public static Activity getTopActivity() {
        return com.common.common.utils.ActivityStack.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static String getPackageInfo() {
        return DateUtil.getPackageInfo(getApplication());
    }

    @Deprecated
    public static boolean getBooleanPref(String name, boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(),name, defaultValue);
    }

    @Deprecated
    public static void setBooleanPref(String name, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), name, value);
    }

    @Deprecated
    public static void setDebugMode(boolean debug) {
        DateUtil.setDebugMode(debug);
    }

    @Deprecated
    public static String getDateInfo() {
        return DateUtil.getDateInfo();
    }

    @Deprecated
    public static String getImei() {
        return DevicesUtils.getImei();
    }

    @Deprecated
    public static Uri getUriForFile(Context context, File file) {
        return FileUriUtil.getUriForFile(context, file);
    }

    @Deprecated
    public static String getDeviceInfo(Context context) {
        return DevicesUtils.getDeviceInfo(context);
    }

    @Deprecated
    public static int getFileSize(Context context, File file) {
        return StorageUtil.getInstance().getFileSize(context, file);
    }

    @Deprecated
    public static void reportError(String result) {
        ToastUtil.getInstance().showToastWithAppContext(result);
    }

    @Deprecated
    public static long getStorageInfo() {
        return StorageUtil.getInstance().getStorageInfo(getApplication());
    }

    @Deprecated
    public static String getStringPref(String name, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), name, defaultValue);
    }

    @Deprecated
    public static boolean isEmulator() {
        return DevicesUtils.isEmulator();
    }

    public static String getDisplayInfo(Context context) {
        return DevicesUtils.getDisplayInfo(context);
    }

    @Deprecated
    public static void setStringPref(String name, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), name, value);
    }

    @Deprecated
    public static void logDebug(String msg) {
        // Writes through DevLog.logErrorPlain under this class's tag.
        DevLog.logErrorPlain(TAG, msg);
    }

    @Deprecated
    public static String getDeviceSerial(Context context) {
        return DevicesUtils.getDeviceSerial(context);
    }

    @Deprecated
    public static void logMessage(String msg) {
        DevLog.logDebugTagged(TAG, msg);
    }

    @Deprecated
    public static void logInfo(String tag, String msg) {
        DevLog.logDebugTagged(tag, msg);
    }

    @Deprecated
    public static String getNetworkState(boolean b) {
        return DevicesUtils.getNetworkState(b);
    }

    @Deprecated
    public static void storeBoolean(Context context, String str, boolean flag) {
        // Forwards the string and the flag to ToastUtil.showToastOnUiThread; no preference is
        // written here.
        ToastUtil.getInstance().showToastOnUiThread(context, str, flag);
    }

    @Deprecated
    public static void reportEvent(Context context, String key, String eventStr) {
        EventReportUtil.getInstance().report(context, key, eventStr);
    }

    @Deprecated
    public static ExecutorService getTaskExecutor() {
        return TaskScheduler.getExecutor();
    }

    @Deprecated
    public static boolean isDebugEnabled() {
        return DevLog.isDebugEnabled();
    }

    @Deprecated
    public static String getOsVersion() {
        return DevicesUtils.getOsVersion();
    }

    @Deprecated
    public static String getProcessName(Context context) {
        // Returns VersionUtil's version string for the context.
        return VersionUtil.getInstance().getVersionString(context);
    }

    @Deprecated
    public static String getDeviceId() {
        return DevicesUtils.getDeviceId();
    }

    @Deprecated
    public static String getAppVersion(Context context) {
        return DateUtil.getAppVersion(context);
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        return com.common.common.utils.ActivityStack.getInstance(getApplication()).getActivities();
    }

    /**
     * Reports true when there is no Application yet, so callers treat that state the same as an
     * exit in progress.
     */
    public static boolean isExiting() {
        if(getApplication() == null) {
            return true;
        }else {
            return exiting;
        }
    }

    /**
     * Reads the field into a local, skips a null list and null entries, and runs the tasks in list
     * order on the calling thread.
     */
    public void runStartupTasks() {
        List<StartupTask> tasks = startupTasks;
        if (tasks != null) {
            for (StartupTask task : tasks) {
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    /**
     * Runs its body once per helper instance: the first call sets the flag and logs, and later
     * calls do nothing.
     */
    public void restoreAppInfo() {
        if (!appInfoRestored) {
            appInfoRestored = true;
            logMessage("还原应用信息了");
        }
    }

    public boolean isAppInfoRestored() {
        return appInfoRestored;
    }

    /**
     * An empty map counts as done. Otherwise the first entry found that is null or false returns
     * false and logs its name; because HashMap order is unspecified, which unfinished name is
     * logged can vary. Example: {"ad"=true, "login"=false} gives false and logs "login".
     */
    public boolean areAllTasksDone() {
        if (taskStates.size() == 0) {
            logInfo(TAG, "没有注册启动任务");
            return true;
        }
        Set<Map.Entry<String, Boolean>> ms = taskStates.entrySet();
        Iterator<Map.Entry<String, Boolean>> mi = ms.iterator();
        while (mi.hasNext()) {

            Map.Entry<String, Boolean> me = mi.next();
            if (me.getValue() == null|| !me.getValue()) {
                if(me.getKey() != null)
                    logInfo(TAG, "启动任务未完成(taskName:" + me.getKey() + ")");
                return false;
            }
        }
        return true;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    /**
     * With every true, the task starts as not done on each launch. With every false, its flag is
     * read from a preference key made of ByteDecoder's output followed by the task name,
     * defaulting to false. Registering again overwrites the entry, so a task completed earlier can
     * turn not done again.
     */
    public void registerTask(String taskName, boolean every) {
        boolean done = false;
        if (!every) {
            done = SharedPreferencesUtil.getInstance().getBoolean(getApplication(),ByteDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }

        taskStates.put(taskName, done);
        logInfo(TAG, "" + taskName + ",是否每次启动任务:" + every + "" + done + ")");
    }

    /**
     * Returns early with no write or log if the task is already done. Otherwise it marks the task
     * done even when it was never registered. A task with every false has its flag persisted, so
     * registerTask starts it as done on later launches.
     */
    public void completeTask(String taskName, boolean every) {
        if (taskStates.containsKey(taskName) && taskStates.get(taskName)) {
            return;
        }
        taskStates.put(taskName, true);
        if (!every){

            SharedPreferencesUtil.getInstance().setBoolean(getApplication(),ByteDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
        }
        logInfo(TAG, "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + every + ")");
    }

    /**
     * Gives -2 when no version has been stored under the decoded key.
     */
    public static int getLastVersion() {
        return getIntPref(ByteDecoder.decode(new byte[]{}, new byte[]{}), -2);
    }

    public static void setLastVersion(int ver) {
        UserAppHelper.setIntPref(ByteDecoder.decode(new byte[]{}, new byte[]{}), ver);
    }

    public static boolean isPayEnabled() {
        String channel_prefix = ChannelUtil.getInstance().getChannel();
        if (channel_prefix.contains("")) {
            return ReflectConstants.getBooleanConstant("", false);
        }
        return false;
    }

    /**
     * A null context does nothing. Only processes whose name equals the package name exactly are
     * collected, so processes whose names add a suffix are left running. A pid of 0 is skipped,
     * and any exception is printed and swallowed.
     */
    public static void killAppProcesses(Context context) {
        if (context != null) {
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> i = null;
                if (processList != null && !processList.isEmpty()) {
                    i = processList.iterator();
                }
                if (i != null) {
                    List<Integer> pids = new ArrayList<>();
                    String mPackageName = context.getPackageName();
                    while (i.hasNext()) {
                        ActivityManager.RunningAppProcessInfo proInfo = i.next();
                        if (proInfo.processName.equals(mPackageName)) {
                            pids.add(proInfo.pid);
                        }
                    }
                    for (Integer pid : pids) {
                        if (pid != 0) {
                            DevLog.logDebugTagged("COM-BaseActivity",  "killProcess：" + pid);
                            android.os.Process.killProcess(pid);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The start log happens once per process through the static flag, but each call replaces
     * launchContext.
     */
    public void attachContext(Context context) {
        if (!appStarted) {
            logMessage("app started...");
            appStarted = true;
        }
        this.launchContext = context;
    }

    public static Application getApplication() {
        return UserAppHelper.getInstance().application;
    }

    /**
     * Writes the global MarketConfig value, which changes getAppTypeName and the routing in the
     * UserAppEnv helpers.
     */
    public static void setAppType(AppType type) {
            MarketConfig.currentAppType = type;
    }

    public static String getAppTypeName() {
        return MarketConfig.currentAppType.name;
    }


    public boolean isVisible() {
        return visible;
    }

    /**
     * Reads only the flag set through setVisible; nothing here tracks activity lifecycles.
     */
    public static boolean isForeground() {
        return getInstance().isVisible();
    }

    /**
     * Returns the top of ActivityStack, not the activity recorded in currentActivityName.
     */
    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public Context getLaunchContext() {
        return launchContext;
    }

    public static boolean isLogEnabled() {
        return MarketConfig.logEnabled;
    }

    public static String getAppId() {
        return UnionIdUtils.getInstance().loadUmengAppKey();
    }

    /**
     * Level 1 returns the stored value as is. Level 3 returns 1 only when the stored value is 1
     * and DevLog debug is enabled, and any other level returns 0. Example: stored 1, debug off,
     * level 3 gives 0.
     */
    public static int getDebugLevel(int level) {
        int debugLevel = 0;
        if (level == 1) {
            debugLevel = getIntPref("COM-game-debug", 0);
        } else if (level == 3) {
            int type = getIntPref("COM-game-debug", 0);
            if (type == 1 && DevLog.isDebugEnabled()) {
                debugLevel = 1;
            }
        }
        DevLog.logDebugTagged(TAG, "getAppDebugStatic---debugLevel:" + level + ",result:" + debugLevel);
        return debugLevel;
    }

    /**
     * Stores the raw level with no range check, and getDebugLevel reads it back under the same
     * key.
     */
    public static void setDebugLevel(int level) {
        DevLog.logDebugTagged(TAG, "setAppDebugStatic---debug:" + level);
        setIntPref("COM-game-debug", level);
    }

    public void clearExiting() {
        exiting = false;
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    /**
     * The cache is cleared and the close and background events are reported before any process is
     * killed. exiting is set before the kill, so code running during teardown sees isExiting as
     * true. System.exit(0) is the final step for the calling process.
     */
    public void exitApp() {
        logMessage("app exit..");
        UserAppHelper.getInstance().clearCache();
        ConfigCenter.onEvent("app", "app_close");
        ConfigCenter.onNewEvent("app_close");
        StatisticHelper.onAppBackground(getApplication());
        exiting = true;
        UserAppHelper.killAppProcesses(getApplication());
        System.exit(0);
    }

    /**
     * Delegates to UserDataManager with the Application as context.
     */
    public void clearCache() {
        UserDataManager.getInstance().clearCache(getApplication());
    }

    /**
     * Starts true and nothing in this class changes it.
     */
    public boolean isAutoStart() {
        return autoStart;
    }
}
