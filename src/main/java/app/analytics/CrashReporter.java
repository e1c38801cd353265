/*
 * Implements BuglyProvider on Tencent Bugly crash reporting. initBugly runs once, after a BUGLY_ID
 * constant is found, and sets channel, model, device ID and ANR capture, then registers a crash
 * callback. On a crash the callback flags it, sends an "app_exception" statistic and returns extra
 * key/value data with a memory snapshot, merged with extras stored through
 * setExceptionExtrasFromGameStatic and then cleared. The other overrides forward to CrashReport or
 * ApmHelper, or only log.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.common.common.ReflectConstants;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DevLog;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.ToastUtil;
import app.statistic.StatisticFilter;
import app.statistic.StatisticHelper;
import apm.ApmHelper;
import com.common.route.statistic.bugly.BuglyProvider;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements BuglyProvider {
    /**
     * Set only after the BUGLY_ID check passes, so a call with a missing ID can be retried.
     */
    private boolean initDone;
    private boolean exceptionHappened;

    /**
     * Keyed by file path; merged into the next crash's extras and then cleared.
     */
    private final ConcurrentHashMap<String, String> extraInfo = new ConcurrentHashMap<>();

    private Debug.MemoryInfo createMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }


    /**
     * getTotalPss is in kilobytes, so one division gives megabytes; the heap figures are bytes
     * divided twice, e.g. 64 MB total with 16 MB free gives heap_use_size 48.
     */
    private String buildMemoryJson() {
        Debug.MemoryInfo memInfo = createMemoryInfo();
        long maxMem = Runtime.getRuntime().maxMemory();
        long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", memInfo.getTotalPss() / 1024);
            jsonObject.put("heap_use_size", (int) (usedMem / 1024 / 1024));
            jsonObject.put("heap_max_size", (int) (maxMem / 1024 / 1024));
            jsonObject.put("native_use_size", (int) (Debug.getNativeHeapAllocatedSize() / 1024 / 1024));
        } catch (JSONException e) {
            DevLog.logDebugTagged("CrashReport", "json exception:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    private String formatTime(long time) {
        // Uses the fixed Asia/Shanghai zone whatever the device zone is.
        return DateUtil.format(time, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @Override
    public void initBugly(final Context context) {
        if (initDone) {
            DevLog.logErrorPlain("COM-BuglyProvider", "");
            return;
        }
        String buglyId = ReflectConstants.getStringConstant("BUGLY_ID", "");
        // With no ID a toast is shown and initDone stays false.
        if (TextUtils.isEmpty(buglyId)) {
            ToastUtil.getInstance().showLongToast(context, "");
            return;
        }
        initDone = true;
        String uniqueDeviceId = DevicesUtils.getUniqueDeviceId();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        //设置渠道号
        strategy.setAppChannel(ChannelUtil.getInstance().getChannel());
        strategy.setDeviceModel(Build.MODEL);
        strategy.setDeviceID(uniqueDeviceId);//设备ID
        strategy.setEnableCatchAnrTrace(true);//是否捕获ANR
        strategy.setEnableRecordAnrMainStack(true);//是否记录ANR的主线程的堆栈

        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int i, String s, String s1, String s2) {
                // Set before anything else, so isHappenException is true even if a later step
                // throws.
                exceptionHappened = true;
                reportExceptionEvent(i, s, s1, s2);
                long installTime = AppInstallInfo.getInstance().getInstallTime(context);
                ConcurrentHashMap<String, String> extraData = new ConcurrentHashMap<>();
                extraData.put("sys_language", nullToEmpty(DevicesUtils.getSystemLanguage(context)));
                extraData.put("country", nullToEmpty(DevicesUtils.getCountry(context)));
                extraData.put("install_ver", nullToEmpty(AppInstallInfo.getInstance().getInstallVersion(context)));
                extraData.put("install_time", nullToEmpty(formatTime(installTime)));
                extraData.put("network", nullToEmpty(NetworkUtil.getNetworkType(context)));
                extraData.put("game_name", nullToEmpty(StatisticFilter.getInstance().getGameName()));
                extraData.put("mode_name", nullToEmpty(StatisticFilter.getInstance().getModeName()));
                extraData.put("mode_level", String.valueOf(StatisticFilter.getInstance().getModeLevel()));
                extraData.put("memory_info", buildMemoryJson());
                // Game extras are added last, so an extra whose path matches a key above, e.g.
                // "network", replaces that value.
                extraData.putAll(extraInfo);

                DevLog.logDebugTagged("CrashReport", extraData.toString());
                // Cleared so each stored extra is attached to one crash only.
                extraInfo.clear();
                return extraData;
            }
        });
        boolean debugLog = UserAppHelper.isLogEnabled();
        CrashReport.initCrashReport(context, buglyId, debugLog, strategy);
        CrashReport.setUserId(uniqueDeviceId);
        CrashReport.setAllThreadStackEnable(context, true, true);
        DevLog.logDebugTagged("COM-BuglyProvider", "" + buglyId + "" + uniqueDeviceId);
    }

    @Override
    public void reportException(int type, String tag, String errorMessage, String stackTrace, boolean isQuit) {
        DevLog.logDebugTagged("COM-BuglyProvider", "reportException call ");
    }

    private void reportExceptionEvent(int type, String msg, String title1, String desc) {
        // Only when the BUGLY_REPORT_EVENT constant is false are types 0, 2 and 4 skipped; with
        // the default true every type is sent.
        if (!ReflectConstants.getBooleanConstant("BUGLY_REPORT_EVENT", true)
                && (type == 0 || type == 2 || type == 4)) {
            return;
        }
        final HashMap<String, Object> param = new HashMap<>();
        param.put("exception_type", type);
        param.put("device_low_memory", DevicesUtils.isLowMemory(UserAppHelper.getApplication()));
        param.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / 1024 / 1024));
        param.put("device_avail_memory_size", (int) (DevicesUtils.getAvailableMemory(UserAppHelper.getApplication()) / 1024 / 1024));
        param.put("game_name", StatisticFilter.getInstance().getGameName());
        param.put("mode_name", StatisticFilter.getInstance().getModeName());
        param.put("mode_level", StatisticFilter.getInstance().getModeLevel());
        param.put("error_msg", truncate(title1));
        param.put("error_stack", truncate(desc));
        StatisticHelper.trackEvent("app_exception", param);
    }

    @Override
    public void setExceptionExtrasFromGameStatic(String filePath, String message) {
        long time = System.currentTimeMillis();
        String timeStr = formatTime(time);
        // Stored as "yyyy-MM-dd HH:mm:ss:message"; a second call with the same path replaces the
        // first.
        String value = timeStr + ":" + message;
        extraInfo.put(filePath, value);
    }

    private String truncate(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Null or empty gives ""; e.g. 600 characters keep the first 500.
        return value.length() > 500 ? value.substring(0, 500) : value;
    }

    @Override
    public boolean isHappenException() {
        return exceptionHappened;
    }

    @Override
    public boolean isSupportAPM() {
        return ApmHelper.isSupported(this);
    }

    @Override
    public void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    @Override
    public void reportActiveEvent(String path, Map map) {
        ApmHelper.reportEvent(this, path, map);
    }
}
