/*
 * Reports handled Java exceptions and Unity errors as events. Each public entry point checks the
 * error sampling rate, then, when a reporter is configured, moves building and sending into a
 * TaskExecutor task, so the calling thread does only the sampling check. getInstance gives callers
 * one shared, lazily created instance and its optionConfig.
 */
package ability;

import android.content.Context;
import android.util.Log;

import report.ReportType;

import com.common.apm.bean.ApmEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

import apmcontext.ApmContextHolder;

import util.TaskExecutor;
import util.ApmLogger;

public final class ErrorReportAbility extends BaseAbility {

    public static volatile ErrorReportAbility instance;

    /**
     * Double-checked locking on the class; instance is volatile so the created object is seen
     * fully constructed.
     */
    public static ErrorReportAbility getInstance() {
        if (instance == null) {
            synchronized (ErrorReportAbility.class) {
                if (instance == null) instance = new ErrorReportAbility();
            }
        }
        return instance;
    }

    /**
     * Calls dropped by sampling are only logged, with a null e logged as UnknownException.
     */
    public final void reportJavaError(Throwable e) {
        if (!isSampled(optionConfig.getErrorSampling())) {
            ApmLogger.log("ErrorReportAbility",
                    "Check java exception sampling failed, drop it, exception name: " +
                            (e != null ? e.getClass().getName() : "UnknownException"), Log.INFO);
            return;
        }
        EventDataReportInterface eventDataReportInterface = optionConfig.getDataReportInterface();
        if (eventDataReportInterface != null) {
            TaskExecutor.execute(() -> reportJavaException(e, eventDataReportInterface),
                    "apm_javaError_upload", false);
        }
    }

    public final void reportJavaException(Throwable e, EventDataReportInterface eventDataReportInterface) {
        Context context = optionConfig.getContext();
        ApmEvent event = new ApmEvent(ReportType.EXCEPTION_JAVA);
        event.putAll(ApmContextHolder.from(optionConfig).getCommonParams());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // As with crashes, only the innermost cause's stack is kept, and a null e gives an empty
        // stack.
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
        event.put("error_thread_stack_trace", truncateMessage(stack));
        reportEvent(context, event, optionConfig, eventDataReportInterface,
                false, false, null);
    }

    /**
     * Unity errors share the Java exception sampling rate from getErrorSampling.
     */
    public final void reportUnityError(int logType, String exceptionName,
                                 String errorMessage, String stackTrace, boolean isAnr) {
        if (!isSampled(optionConfig.getErrorSampling())) {
            ApmLogger.log("ErrorReportAbility",
                    "Check u3d sampling failed, drop it, exception name: " + exceptionName, Log.INFO);
            return;
        }
        EventDataReportInterface eventDataReportInterface = optionConfig.getDataReportInterface();
        if (eventDataReportInterface != null) {
            TaskExecutor.execute(() -> sendUnityError(stackTrace, logType, exceptionName,
                    errorMessage, isAnr, eventDataReportInterface), "apm_unityError_upload", false);
        }
    }

    public final void sendUnityError(String stackTrace, int logType, String exceptionName,
                                String errorMessage, boolean isAnr,
                                EventDataReportInterface eventDataReportInterface) {
        Context context = optionConfig.getContext();
        ApmEvent event = new ApmEvent(ReportType.ERROR_U3D);
        event.putAll(ApmContextHolder.from(optionConfig).getCommonParams());
        // Stack and message go through truncateMessage, while exceptionName and logType are stored
        // as given.
        event.put("error_thread_stack_trace", truncateMessage(stackTrace));
        event.put("unity_error_type", logType);
        event.put("unity_error_name", exceptionName);
        event.put("unity_error_message", truncateMessage(errorMessage));
        // isAnr is stored under unity_error_quit_program.
        event.put("unity_error_quit_program", isAnr);
        reportEvent(context, event, optionConfig, eventDataReportInterface,
                false, false, null);
    }
}
