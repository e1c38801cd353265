/*
 * Two sinks: tagged log lines, and a map describing a thread's state.
 */
package callback;

import java.util.HashMap;

/**
 * TaskScheduler 的日志与线程信息回调
 */
public interface WorkCallback {
    void log(String tag, String msg);

    void onThreadInfo(HashMap<String, Object> info);
}
