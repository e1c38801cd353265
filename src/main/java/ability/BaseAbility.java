/*
 * Base class for abilities, giving percentage sampling, event writing and reporting, and message
 * truncation bounded by the OptionConfig log size. reportEvent first runs writeEventEntries, which
 * adds the page log, an optional custom entry and logcat and then closes the event's log file, and
 * only afterwards passes the event and its log path to the reporting interface.
 */
package ability;

import android.content.Context;
import android.text.TextUtils;

import com.common.apm.bean.EventData;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import util.ApmLogger;
import util.FileUtils;
import util.SystemInfoCollector;

public abstract class BaseAbility {

    // 日志TAG
    protected static final String TAG = "Ability";

    public OptionConfig optionConfig;

    /**
     * Treats num as a percentage: 0 or less never samples, 100 or more always does, and 30 passes
     * when nextInt(100) lands on 0 to 29, so 30 of 100 values.
     */
    public static boolean isSampled(int num) {
        ApmLogger.log(TAG, "sampling number is " + num, 4);
        if (num <= 0) {
            return false;
        } else if (num < 100) {
            Random random = new Random();
            int randomNumber = random.nextInt(100);
            ApmLogger.log(TAG, "random number is " + randomNumber, 4);
            return randomNumber < num;
        } else {
            return true;
        }
    }

    /**
     * Passes no custom key, so only the page log and logcat are written; the log file is deleted
     * only when eventLogReport returns true.
     */
    public static void reportEvent(Context context, EventData eventData, OptionConfig optionConfig, EventDataReportInterface eventDataReportInterface, boolean isImmediate, boolean skipLength, String trail1Length) {
        writeEventEntries(context, eventData, optionConfig, null, null, skipLength, trail1Length);
        eventDataReportInterface.eventDataReport(eventData, isImmediate);
        String logFilePath = eventData.logFilePath;
        if (eventDataReportInterface.eventLogReport(logFilePath, eventData.eventType)) {
            FileUtils.deleteFile(logFilePath);
        }
    }

    public static void writeEventEntries(Context context, EventData eventData, OptionConfig optionConfig, String eventKey, String eventJson, boolean skipLength, String trail1Length) {
        eventData.writeEntry(context, "pageEvent", ActivityMonitor.getInstance().logBuilder.toString());
        // add custom event
        if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(eventJson)) {
            eventData.writeEntry(context, eventKey, eventJson);
        }
        // A non-null trail1Length is written as the logcat text, null reads up to
        // getLogcatMaxLines lines, and skipLength true writes no logcat entry.
        if (!skipLength) {
            String logcat = trail1Length;
            if (logcat == null) {
                logcat = SystemInfoCollector.getLogcat(optionConfig.getLogcatMaxLines());
            }
            eventData.writeEntry(context, "logcat", logcat);
        }
        if (eventData.logFile != null) {
            try {
                eventData.logFile.close();
            } catch (IOException e) {
                // A failed close is printed and swallowed so reporting still proceeds.
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null gives "null" and a negative limit keeps the message; with limit 10 a 15-char
     * message becomes its first 10 chars plus "... [Message exceeds 10 chars, truncated!]".
     */
    public final String truncateMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return "null";
        }
        int maxSize = optionConfig.getEventLogMaxSize();
        if (maxSize < 0) {
            return message;
        }
        if (message.length() > maxSize) {
            message = message.substring(0, maxSize) + String.format(Locale.US, "... [Message exceeds %d chars, truncated!]", maxSize);
        }
        return message;
    }
}
