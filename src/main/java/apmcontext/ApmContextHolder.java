/*
 * Keeps a single holder for the whole process, created lazily with double-checked locking. Every
 * `from` call replaces the options, so the latest config wins for all callers. `getCommonParams`
 * builds a new map on each call.
 */
package apmcontext;

import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.option.OptionConfig;
import com.common.common.utils.DevicesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The APM options and the fields every APM report carries: APM version, device id, OS, memory and
 * the app's own extra fields.
 */
public class ApmContextHolder {
    /**
     * Volatile so the double-checked lazy creation publishes a fully built holder.
     */
    private static volatile ApmContextHolder instance;
    public OptionConfig optionConfig;

    private ApmContextHolder(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
    }

    public static ApmContextHolder from(OptionConfig optionConfig) {
        if (instance == null) {
            synchronized (ApmContextHolder.class) {
                if (instance == null) {
                    instance = new ApmContextHolder(optionConfig);
                }
            }
        }
        // The options are replaced even when the holder already existed, so `from` also serves as
        // a setter.
        instance.optionConfig = optionConfig;
        return instance;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("apm_version", optionConfig.getSDKVersion());
        params.put("_device_id", optionConfig.getDeviceId());
        params.put("_os_version", DevicesUtils.getOsVersion());
        if (optionConfig.getContext() != null) {
            // Total memory in bytes divided by 1,048,576, giving whole MB; for example
            // 4,294,967,296 becomes 4096. The field is left out without a context.
            params.put("_memory_size", (int) (DevicesUtils.getTotalMemory(optionConfig.getContext()) / (1024 * 1024)));
        }
        EventDataExtInterface ext = optionConfig.getDataExtInterface();
        if (ext != null) {
            Map extData = ext.getExtData();
            if (extData != null) {
                // Added last, so the app's fields override common fields with the same name.
                params.putAll(extData);
            }
        }
        return params;
    }
}
