package util;

import android.content.Context;
import android.os.Process;

import com.common.common.UserAppHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs APM work: immediate work (a crash, when the process is about to end) on the calling
 * thread, other work one task at a time on the APM thread.
 */
public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "apm_task"));

    public static void execute(Runnable task, String name, boolean immediate) {
        Runnable named = () -> {
            try {
                task.run();
            } catch (Throwable t) {
                ApmLogger.log("TaskExecutor", name + " failed: " + t, 6);
            }
        };
        if (immediate) {
            named.run();
        } else {
            executor.execute(named);
        }
    }

    public static String getProcessThreadInfo(Context context, Thread thread) {
        return "process:" + UserAppHelper.getProcessName(context) + "(" + Process.myPid() + ") thread:"
                + thread.getName() + "(" + thread.getId() + ")";
    }
}
