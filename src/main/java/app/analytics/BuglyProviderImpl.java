/*
 * Connects the Apm crash and performance library to the app's statistics pipeline. initBugly first
 * reads the device id and the sampling and big-image maps from online config, and may preload the
 * native crash library. It then runs Apm.init on the main thread. In the option callback it
 * attaches a logger, a supplier of common event fields and a report listener, and applies the
 * parsed settings. The listener forwards Apm events to StatisticReporter; for exceptions it also
 * records an app_exception event and sets the flag read by isHappenException.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.common.apm.Apm;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;
import com.common.apm.option.OptionConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.workmanager.MainThreadTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.route.oss.OSSProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.statistic.StatisticHelper;
import common.onlineconfig.OnlineConfig;
import app.route.DeviceTierHelper;
import app.route.OssFileUploader;
import app.statistic.StatisticFilter;
import app.statistic.StatisticReporter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class BuglyProviderImpl implements BuglyProvider {

    /**
     * Set only inside the Apm.init callback, so it stays false between an initBugly call and that
     * callback running.
     */
    private volatile boolean initialized;
    /**
     * Makes loadRemoteConfig run its parsing and library preload at most once; it is set even when
     * some of those steps threw.
     */
    private volatile boolean prepared;
    /**
     * Becomes true the first time the report listener sees an exception event, and nothing here
     * resets it.
     */
    private volatile boolean exceptionHappened;
    /**
     * These volatile fields are written by loadRemoteConfig on the caller's thread. They are read
     * from the Apm.init callback, which starts on the main thread.
     */
    private volatile String deviceId;

    /**
     * Parsed from online config as name to integer. It stays null when the config is empty or
     * parsing failed, and then only the fixed defaults apply.
     */
    private volatile Map<String, Integer> samplingConfig;
    /**
     * Same format as samplingConfig, holding the big-image switches and values read by
     * applyBigImageConfig.
     */
    private volatile Map<String, Integer> bigImageConfig;

    // 信息叠加，使用ConcurrentHashMap
    private final ConcurrentHashMap<String, String> exceptionExtras =new ConcurrentHashMap();

    /**
     * Every timestamp in this class uses this pattern and the Asia/Shanghai zone, whatever the
     * device zone, so one instant formats the same on every device.
     */
    private String formatTime(long timeInMillis) {
        return DateUtil.format(timeInMillis, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @Override
    public boolean isSupportAPM() {
        return true;
    }

    /**
     * Builds the app_exception event from the exception type, the device memory state, the current
     * game and mode from StatisticFilter, and the message and stack. Memory values are divided by
     * 1024*1024 and cast to int, so 4294967296 becomes 4096.
     */
    private void reportExceptionEvent(int exceptionType, String errorMsg, String errorStack) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("exception_type", exceptionType);
        params.put("device_low_memory", DevicesUtils.isLowMemory(UserAppHelper.getApplication()));
        params.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        params.put("device_avail_memory_size", (int) (DevicesUtils.getAvailableMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        params.put("game_name", StatisticFilter.getInstance().getGameName());
        params.put("mode_name", StatisticFilter.getInstance().getModeName());
        params.put("mode_level", StatisticFilter.getInstance().getModeLevel());
        params.put("error_msg", truncateText(errorMsg));
        params.put("error_stack", truncateText(errorStack));
        StatisticHelper.trackEvent("app_exception", params);
        if (exceptionType == 4) {
            DeviceTierHelper.noOpTwo();
        }
    }

    /**
     * Null or empty input gives an empty string. Longer text keeps its first 500 characters, so an
     * 800-character stack is cut to characters 0 to 499.
     */
    private String truncateText(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        if (source.length() > 500) {
            return source.substring(0, 500);
        }
        return source;
    }

    /**
     * Supplies the common fields Apm attaches to its events. mode_level is a string here, unlike
     * the int in reportExceptionEvent. Every extra set by setExceptionExtrasFromGameStatic is
     * added last, so an extra whose key matches a base field replaces it.
     */
    private ArrayMap buildEventParams(Context context) {
        ArrayMap<String, Object> params = new ArrayMap<>(8);

        String sysLanguage = DevicesUtils.getSystemLanguage(context);
        String country = DevicesUtils.getCountry(context);
        String installVersion = AppInstallInfo.getInstance().getInstallVersion(context);
        String installTime = formatTime(AppInstallInfo.getInstance().getInstallTime(context));
        String network = NetworkUtil.getNetworkType(context);

        params.put("sys_language", sysLanguage);
        params.put("country", country);
        params.put("install_ver", installVersion);
        params.put("install_time", installTime);
        params.put("network", network);
        params.put("game_name", StatisticFilter.getInstance().getGameName());
        params.put("mode_name", StatisticFilter.getInstance().getModeName());
        params.put("mode_level", String.valueOf(StatisticFilter.getInstance().getModeLevel()));

        if (!exceptionExtras.isEmpty()) {
            Set<String> keySet = exceptionExtras.keySet();
            for (String key : keySet) {
                params.put(key, exceptionExtras.get(key));
            }
        }

        return params;
    }

    @Override
    public void initBugly(Context context) {
        // A null context, or a call after initialization has finished, only logs an error and
        // returns.
        if (context == null) {
            DevLog.logErrorPlain("COM-BuglyProvider", "buglyPro init error! Context is null");
            return;
        }

        if (initialized) {
            DevLog.logErrorPlain("COM-BuglyProvider", "buglyPro has initialized !");
            return;
        }

        // Config is loaded before Apm.init because configApm reads the device id and the parsed
        // maps when the option callback runs.
        loadRemoteConfig();

        // On the main thread Apm.init runs at once. From any other thread it is posted to the
        // front of the main queue, so it runs before other pending main-thread work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Apm.init(context, option -> initApm(context, option));
        } else {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> initApmDeferred(context));
        }
    }

    private void loadRemoteConfig() {
        if (prepared) {
            return;
        }

        // Each step has its own try block, so a failure in one (no device id, malformed JSON, a
        // missing library) does not skip the others.
        try {
            deviceId = DevicesUtils.getDeviceId();
        } catch (Throwable t) {
            DevLog.logErrorPlain("COM-BuglyProvider", "prepare deviceId error: " + t.getMessage());
        }

        try {
            String sampling = OnlineConfig.getString("APMReport_sampling");
            DevLog.logDebugTagged("COM-BuglyProvider", "sampling:" + sampling);
            if (!TextUtils.isEmpty(sampling)) {
                // Gson parses a JSON object into a map from name to Integer. A non-numeric value
                // makes fromJson throw; the catch logs it and leaves the field unset.
                Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                samplingConfig = new Gson().fromJson(sampling, type);
            }
        } catch (Exception e) {
            DevLog.logDebugTagged("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }

        try {
            String bigImage = OnlineConfig.getString("big_image_online_config_key");
            DevLog.logDebugTagged("COM-BuglyProvider", "bigImageConfig:" + bigImage);
            if (!TextUtils.isEmpty(bigImage)) {
                Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                bigImageConfig = new Gson().fromJson(bigImage, type);
            }
        } catch (Exception e) {
            DevLog.logDebugTagged("COM-BuglyProvider", "parse bigImg error: " + e.getMessage());
        }

        try {
            // The cached option config decides whether native crash or ANR capture is on. Only
            // then is the ApmCrash native library loaded ahead of Apm.init.
            OptionConfig buglyOptionCache = Apm.getOptionConfig();
            boolean nativeEnabled = buglyOptionCache.isEnableNativeCrash() || buglyOptionCache.isEnableAnr();
            if (nativeEnabled) {
                System.loadLibrary("ApmCrash");
            }
        } catch (Throwable t) {
            DevLog.logErrorPlain("COM-BuglyProvider", "preload ApmCrash error: " + t.getMessage());
        }

        prepared = true;
    }

    private void initApm(Context context, OptionConfig option) {
        configApm(context, option);
        initialized = true;
    }

    /**
     * Runs on the main thread after being posted from initBugly, and does the same setup as the
     * direct path.
     */
    private void initApmDeferred(Context context) {
        Apm.init(context, option -> initApmLater(context, option));
    }

    private void initApmLater(Context context, OptionConfig option) {
        configApm(context, option);
        initialized = true;
    }

    /**
     * Builds the three hooks Apm calls back into. It writes them, with the device id, debug flag
     * and parsed settings, onto the option object that Apm.init passes in.
     */
    private void configApm(Context context, OptionConfig option) {
        ILogger iLogger = BuglyProviderImpl::logBugly;
        EventDataExtInterface eventDataExtInterface = () -> buildEventParams(context);
        EventDataReportInterface eventDataReportInterface = new EventDataReportInterface() {
            @Override
            public void eventDataReport(EventBean eventBean, boolean b) {
                if (DevLog.isDebugEnabled()) {
                    DevLog.logDebugTagged("COM-BuglyProvider", "eventName:" + eventBean.getEventName() + " paramsSize:" + eventBean.getUploadFields().size());
                }
                // A true second argument marks an exception event. It sets the flag, records
                // app_exception with the crash type, an empty message and the stack, forwards the
                // raw event, and flushes StatisticReporter only after that forwarding.
                if (b) {
                    exceptionHappened = true;
                    reportExceptionEvent(eventBean.getCrashType(), "", eventBean.getCrashStack());
                }
                StatisticReporter.reportEvent(eventBean.getEventName(), eventBean.getUploadFields());
                if (b) {
                    StatisticReporter.flush();
                }
            }

            @Override
            public boolean eventLogReport(String logFilePath, String fileName) {
                DevLog.logDebugTagged("COM-BuglyProvider", "path:" + logFilePath + " fileName:" + fileName);
                // Apm's own log files are uploaded through uploadLogFile, and Apm receives its
                // boolean result.
                return uploadLogFile(logFilePath, fileName);
            }

            @Override
            public void newEventDataReport(String eventName, HashMap<String, Object> params) {
                DevLog.logDebugTagged("COM-BuglyProvider", "eventId:" + eventName);
                StatisticHelper.trackEvent(eventName, params);
            }
        };

        // An empty or missing device id leaves the option's device id untouched.
        if (!TextUtils.isEmpty(deviceId)) {
            option.setDeviceId(deviceId);
        }
        option.setDebugMode(UserAppHelper.isLogEnabled());
        option.setEventDataExtInterface(eventDataExtInterface);
        option.setEventDataReportListener(eventDataReportInterface);
        option.setLogger(iLogger);
        // Sampling is applied before the big-image settings. Each one changes only the options
        // whose keys are present in its map.
        applySamplingConfig(option);
        applyBigImageConfig(option);
    }

    /**
     * Rejects empty arguments and a path that does not exist, then uploads the file encrypted into
     * the fixed bucket and ApmLog folder. The flag starts true and only the listener changes it,
     * so the result is false only if onFailed has run by the time uploadFile returns.
     */
    public boolean uploadLogFile(String path, String fileName) {

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        final boolean[] uploaded = {true};
        OssFileUploader.uploadFile("bugly", "ApmLog", fileName, path, true, new OSSProvider.OnUploadListener() {
            @Override
            public void onFailed(Exception e) {
                uploaded[0] = false;
                DevLog.logDebugTagged("COM-BuglyProvider", fileName + " file upload fail:" + e.getMessage());
            }

            @Override
            public void onSuccess() {
                uploaded[0] = true;
                DevLog.logDebugTagged("COM-BuglyProvider", fileName + " file upload sus");
            }
        });

        return uploaded[0];
    }

    /**
     * 信息叠加整理
     */
    @Override
    public void setExceptionExtrasFromGameStatic(String key, String value) {
        // Stores the value prefixed by the formatted current time and a colon. A repeated key
        // replaces the earlier entry, so only the latest value per key reaches buildEventParams.
        long timeNow=System.currentTimeMillis();
        exceptionExtras.put(key,formatTime(timeNow)+":"+value);
    }

    @Override
    public void postCatchedException(Throwable ex) {
        Apm.reportJavaException(ex);
    }

    @Override
    public void reportActiveEvent(String eventName, Map<String, Object> params) {
        Apm.reportActiveEvent(eventName, params);
    }

    @Override
    public boolean isHappenException() {
        return exceptionHappened;
    }

    @Override
    public void reportException(int crashType, String error, String errorMsg, String errorStack, boolean isOOM) {
        // The work is posted through TaskScheduler as a main-thread task instead of running on the
        // caller's thread. It reports to Apm first, then records app_exception with type 3 from
        // errorMsg and errorStack; error and isOOM go only to Apm.
        MainThreadTask appInitScheduler = new MainThreadTask("apm-upload-file") {
            @Override
            protected void execute() {
                Apm.reportU3dException(crashType, error, errorMsg, errorStack, isOOM);
                reportExceptionEvent(3, errorMsg, errorStack);
            }
        };
        TaskScheduler.post(appInitScheduler);
    }

    /**
     * The level is ignored, so every Apm log line is written at debug level under the tag Apm
     * supplies.
     */
    private static void logBugly(String tag, String message, int level) {
        DevLog.logDebugTagged(tag, message);

    }

    private void applySamplingConfig(OptionConfig option) {
        // Fixed defaults are set first so they hold when no online map exists. Each key present in
        // the map then overrides its own setting.
        option.setSampling(100,100,100,50);
        if (samplingConfig == null) {
            return;
        }
        try {
            Integer javaCrash = samplingConfig.get("Javacrash");
            if (javaCrash != null) {
                option.setJavaCrashSampling(javaCrash);
            }
            Integer nativeCrash = samplingConfig.get("Nativecrash");
            if (nativeCrash != null) {
                option.setNativeCrashSampling(nativeCrash);
            }
            Integer anr = samplingConfig.get("ANR");
            if (anr != null) {
                option.setAnrSampling(anr);
            }
            Integer error = samplingConfig.get("Error");
            if (error != null) {
                option.setErrorSampling(error);
            }
            // Flag keys count as enabled only for the value 1; 0 or any other number disables
            // them.
            Integer enableSignalChaining = samplingConfig.get("is_enable_signal_chaining");
            if (enableSignalChaining != null) {
                option.setEnableSignalChaining(enableSignalChaining == 1);
            }
            Integer enableSignalWatcher = samplingConfig.get("is_enable_signal_watcher");
            if (enableSignalWatcher != null) {
                option.setEnableSignalWatcher(enableSignalWatcher == 1);
            }
        } catch (Exception e) {
            DevLog.logDebugTagged("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }
    }

    private void applyBigImageConfig(OptionConfig option) {
        if (bigImageConfig == null) {
            return;
        }
        try {
            Integer reportEnabled = bigImageConfig.get("big_image_report_enabled_key");
            if (reportEnabled != null) {
                option.setBigImageReport(reportEnabled == 1);
            }
            Integer threshold = bigImageConfig.get("big_image_threshold_key");
            if (threshold != null) {
                // The threshold is given in hundredths: 75 becomes 0.75f and 150 becomes 1.5f.
                option.setBigImageThreshold(threshold * 1.0f / 100f);
            }
            Integer sampling = bigImageConfig.get("big_image_sampling_key");
            if (sampling != null) {
                option.setBigImageSampling(sampling);
            }
            Integer previewReportEnabled = bigImageConfig.get("big_image_preview_report_enabled_key");
            if (previewReportEnabled != null) {
                option.setBigImagePreviewReport(previewReportEnabled == 1);
            }
            Integer previewSampling = bigImageConfig.get("big_image_preview_sampling_key");
            if (previewSampling != null) {
                option.setBigImagePreviewSampling(previewSampling);
            }
            Integer previewOnlyWhenUntraceable = bigImageConfig.get("big_image_preview_only_when_untraceable_key");
            if (previewOnlyWhenUntraceable != null) {
                option.setBigImagePreviewOnlyWhenUntraceable(previewOnlyWhenUntraceable == 1);
            }

        } catch (Exception e) {
            DevLog.logDebugTagged("COM-BuglyProvider", "parse bigimage online params error: " + e.getMessage());
        }
    }
}
