package com.common.apm.interfaces;

/**
 * The app's logger for APM messages; level as android.util.Log priorities.
 */
public interface ILogger {
    void log(String tag, String msg, int level);
}
