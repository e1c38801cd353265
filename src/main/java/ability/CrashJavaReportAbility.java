/*
 * Catches uncaught Java exceptions, reports them as crash or OOM events, and then passes each one
 * on to the handler that was in place before. uncaughtException reads logcat on the crashing
 * thread, handleCrash applies sampling and starts an upload task, and buildCrashReport turns the
 * root cause's stack trace into the event.
 */
package ability;

import android.content.Context;
import android.util.Log;

import report.ReportType;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.ApmEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

import apmcontext.ApmContextHolder;

import util.TaskExecutor;
import util.ApmLogger;
import util.SystemInfoCollector;

public final class CrashJavaReportAbility extends BaseAbility implements Thread.UncaughtExceptionHandler {

    public static volatile CrashJavaReportAbility instance;
    public boolean enabled;
    /**
     * Handler that was in place before this one; it is called last so the usual crash handling
     * still runs after reporting.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Logcat is captured before anything else; a failure leaves it null and reporting goes on
        // without it.
        String logcat = null;
        try {
            logcat = SystemInfoCollector.getLogcat(optionConfig.getLogcatMaxLines());
        } catch (Exception ignored) {
        }
        // Failures in reporting are logged and swallowed so the previous handler is still reached.
        try {
            handleCrash(thread, e, logcat);
        } catch (Exception ex) {
            ApmLogger.log("CrashJavaReportAbility", "handleException failed", Log.INFO);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    public final void handleCrash(Thread thread, Throwable e, String logcat) {
        if (!isSampled(optionConfig.getJavaCrashSampling())) {
            ApmLogger.log("CrashJavaReportAbility",
                    "Check java crash sampling failed, drop it, exception name: " +
                            (e != null ? e.getClass().getName() : "UnknownException"), Log.INFO);
            return;
        }
        ApmLogger.log("CrashJavaReportAbility", "receive uncaught exception", Log.INFO);
        EventDataReportInterface eventDataReportInterface = optionConfig.getDataReportInterface();
        // NativeReportAbility is told of the Java crash even when no reporter is configured, but
        // only for sampled crashes.
        NativeReportAbility.getInstance().onJavaCrash();
        if (eventDataReportInterface != null) {
            TaskExecutor.execute(
                    () -> buildCrashReport(e, thread, eventDataReportInterface, logcat),
                    "apm_javaCrash_upload", true);
        }
    }

    public final void buildCrashReport(Throwable e, Thread thread,
                                  EventDataReportInterface eventDataReportInterface, String logcat) {
        Context context = optionConfig.getContext();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Walks getCause to the innermost throwable and prints only its stack, e.g. a
        // RuntimeException wrapping an IOException reports just the IOException trace.
        Throwable cause = e;
        while (cause != null) {
            Throwable next = cause.getCause();
            if (next == null) break;
            cause = next;
        }
        String stack = "";
        if (cause != null) {
            cause.printStackTrace(pw);
            stack = sw.toString();
        }
        // OOM is detected by text in the root cause's stack, and such events also carry file
        // descriptor and process limit details.
        boolean isOom = stack.contains("OutOfMemoryError");
        ApmEvent event;
        if (isOom) {
            event = new ApmEvent(ReportType.OOM);
        } else {
            event = new ApmEvent(ReportType.CRASH_JAVA);
        }
        event.putAll(ApmContextHolder.from(optionConfig).getCommonParams());
        event.put("error_process_thread",
                TaskExecutor.getProcessThreadInfo(context, Thread.currentThread()));
        event.put("error_thread_stack_trace", stack);
        event.putExtra(context, "otherThread",
                SystemInfoCollector.getOtherThreadsInfo(thread.getName()));
        if (isOom) {
            event.putExtra(context, "fds", SystemInfoCollector.getFdsInfo());
            event.putExtra(context, "processLimits",
                    SystemInfoCollector.getProcessLimits());
        }
        reportEvent(context, event, optionConfig, eventDataReportInterface,
                true, false, logcat);
    }
}
