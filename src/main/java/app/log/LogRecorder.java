/*
 * Starts a background thread that runs logcat filtered to this process's pid and appends every
 * line to a text file named by the start time. It flushes after each line, so the file stays
 * current if the app dies. The instance is a lazily made singleton holding the application
 * context. start writes the worker and logFile fields, which are volatile so getLogFile on another
 * thread sees the latest file.
 */
package app.log;

import android.content.Context;

import com.common.common.utils.DevLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records this process's log (logcat) into a file, one per start, under the app's files folder
 * "log_record" unless another folder is given. The file begins with a header line; when logcat
 * cannot be read, the reason is written after it and recording ends.
 */
public class LogRecorder {
    private static volatile LogRecorder instance;
    private final Context context;
    private volatile Thread worker;
    private volatile File logFile;

    private LogRecorder(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static LogRecorder getInstance(Context context) {
        // The lock is taken only while the instance is still null, and later calls return the
        // field directly; the context of the first call is the one kept.
        if (instance == null) {
            synchronized (LogRecorder.class) {
                if (instance == null) {
                    instance = new LogRecorder(context);
                }
            }
        }
        return instance;
    }

    /**
     * A second start while recording does nothing.
     */
    public synchronized void start(File dir) {
        // Once the previous thread has ended, because logcat closed or failed, a new call starts a
        // new file.
        if (worker != null && worker.isAlive()) {
            return;
        }
        File folder = dir != null ? dir : new File(context.getFilesDir(), "log_record");
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File file = new File(folder, "log_" + time + ".txt");
        logFile = file;
        worker = new Thread(() -> record(file), "log-recorder");
        worker.start();
    }

    public File getLogFile() {
        return logFile;
    }

    private void record(File file) {
        // Append mode extends an existing file of the same name instead of replacing it.
        try (Writer out = new FileWriter(file, true)) {
            out.write("# " + context.getPackageName() + " pid " + android.os.Process.myPid() + " " + new Date() + "\n");
            out.flush();
            try {
                // --pid limits output to this process, and merged stderr sends logcat's own errors
                // into the file; the loop ends only when logcat's output closes.
                Process process = new ProcessBuilder("logcat", "-v", "threadtime", "--pid=" + android.os.Process.myPid())
                        .redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.write(line);
                        out.write("\n");
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // This is still inside the writer's try, so the reason lands in the file after the
                // header.
                out.write("# logcat unavailable: " + e.getMessage() + "\n");
            }
        } catch (Exception e) {
            DevLog.logDebugTagged("COM-LogRecorder", "record failed: " + e.getMessage());
        }
    }
}
