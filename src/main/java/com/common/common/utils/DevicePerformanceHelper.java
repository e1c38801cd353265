/*
 * Samples device and app memory figures and sends them as "performance_info_run" statistic events.
 * The singleton constructor reads two online config values. Only when collection is enabled does
 * it start a background HandlerThread, whose handler builds and sends every report away from the
 * caller's thread. startMemoryCollect queues one immediate report and starts a periodic report
 * that reschedules itself. Message 102 reports under a scene string passed as the message object.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;

import java.util.HashMap;

import app.statistic.StatisticHelper;

public class DevicePerformanceHelper {

    private String TAG = "DevicePerformanceHelper";
    private Handler handler;
    private int KB_UNIT = 1024;
    private int MB_UNIT = 1024 * KB_UNIT;

    private boolean memoryCollectEnable;
    private int collectPeriod;

    private int messageCount;

    private static volatile DevicePerformanceHelper instance;

    private DevicePerformanceHelper() {
        // Collection is on only when "device_performance_collect_enable" parses to a nonzero
        // value, with 0 given as the default; the period defaults to 60 seconds the same way.
        memoryCollectEnable = NumberUtils.parseInt(ConfigCenter.getOnlineConfigParams("device_performance_collect_enable"),
                0) != 0;
        collectPeriod = NumberUtils.parseInt(ConfigCenter.getOnlineConfigParams("device_performance_collect_period"),
                60);
        if (memoryCollectEnable) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            // The handler is created only when collection is enabled, so it stays null otherwise;
            // startMemoryCollect checks the same flag before using it.
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            // messageCount++ makes the scene "0", then "1", "2" and so on across
                            // immediate and periodic reports; it is only touched on the handler
                            // thread.
                            reportPerformance(messageCount++ + "");
                            break;
                        case 101:
                            // periodic collection, re-scheduled every collectPeriod seconds
                            reportPerformance(messageCount++ + "");
                            // Re-posting after each report keeps the cycle going, e.g. a period of
                            // 60 gives a report every 60,000 ms; the long multiply keeps large
                            // periods from overflowing int.
                            sendEmptyMessageDelayed(101, collectPeriod * 1000L);
                            break;
                        case 102:
                            // Message 102 requires msg.obj to be a String, otherwise the cast
                            // throws ClassCastException.
                            String scene = (String) msg.obj;
                            reportPerformance(scene);
                            break;
                    }
                }
            };
        }
    }

    private void reportPerformance(String scene){
        HashMap<String, Object> map = new HashMap<>();

        ActivityManager.MemoryInfo deviceMemoryInfo = getDeviceMemoryInfo(UserAppHelper.getApplication());
        Debug.MemoryInfo appMemoryInfo = getAppMemoryInfo();
        long maxMemorySize = Runtime.getRuntime().maxMemory();
        long totalMemorySize = Runtime.getRuntime().totalMemory();
        long freeMemorySize = Runtime.getRuntime().freeMemory();
        long heapUseSize = totalMemorySize - freeMemorySize;
        long nativeSize = Debug.getNativeHeapAllocatedSize();

        // Byte counts are divided by MB_UNIT (1,048,576) and truncated to int, e.g. 4,294,967,296
        // bytes becomes 4096.
        map.put("device_memory_size", (int) (deviceMemoryInfo.totalMem / MB_UNIT));
        map.put("device_avail_memory_size", (int) (deviceMemoryInfo.availMem / MB_UNIT));
        map.put("device_low_memory", deviceMemoryInfo.lowMemory);

        // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes.
        map.put("app_memory_pss_size", appMemoryInfo.getTotalPss() / KB_UNIT);

        map.put("app_heap_use_size", (int) (heapUseSize / MB_UNIT));
        map.put("app_max_heap_size", (int) (maxMemorySize / MB_UNIT));
        map.put("app_native_use_size", (int) (nativeSize / MB_UNIT));

        // True when used heap is at least 85% of the max heap, e.g. 220 MB used of 256 MB gives
        // about 0.86, so it is true.
        map.put("is_memoey_touch_top", (float) heapUseSize / (float) maxMemorySize >= 0.85f);

        map.put("scenes", scene);

        DevLog.logDebugTagged(TAG, "reportDevicePerformance = " + map);
        StatisticHelper.trackEvent("performance_info_run", map);
    }

    public static DevicePerformanceHelper getInstance() {
        if (null == instance) {
            synchronized (DevicePerformanceHelper.class) {
                if (null == instance) {
                    instance = new DevicePerformanceHelper();
                }
            }
        }
        return instance;
    }
    private Debug.MemoryInfo getAppMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private ActivityManager.MemoryInfo getDeviceMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Each call queues another self-rescheduling 101 message, so calling it twice runs two
     * periodic chains side by side.
     */
    public void startMemoryCollect() {
        DevLog.logDebugTagged(TAG, "memoryInfoCollectEnable = " + memoryCollectEnable);
        if (memoryCollectEnable) {
            handler.sendEmptyMessage(100);
            handler.sendEmptyMessageDelayed(101, collectPeriod * 1000L);
        }
    }
}
