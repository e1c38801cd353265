/*
 * Four independent static readers, each returning a text block for a crash report. The first is
 * the tail of this process's log, read from a child logcat process. The second is stack dumps of
 * every thread except one named thread. The third lists the entries of /proc/self/fd with their
 * targets, and the fourth copies /proc/self/limits. Each catches its own failures. When reading
 * fails, the logcat and limits readers return "" instead of the partial text.
 */
package util;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Texts for crash logs: this process's logcat tail, the other threads' stacks, open file
 * descriptors and process limits. What cannot be read gives "".
 */
public class SystemInfoCollector {

    public static String getLogcat(int maxLines) {
        StringBuilder sb = new StringBuilder();
        try {
            // -d dumps the log and exits instead of following it, so the read loop ends. -t keeps
            // only the last maxLines lines, and --pid keeps only this process's lines. stderr is
            // merged in, so any error output from logcat is read as text too.
            java.lang.Process p = new ProcessBuilder("logcat", "-d", "-v", "threadtime", "-t", String.valueOf(maxLines),
                    "--pid=" + Process.myPid()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    public static String getOtherThreadsInfo(String excludeThreadName) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Threads are matched by name, so every other thread with that same name is skipped as
            // well.
            if (thread.getName().equals(excludeThreadName)) {
                continue;
            }
            sb.append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("  at ").append(element).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String getFdsInfo() {
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds == null) {
            return "";
        }
        // The block starts with a "count:N" header line, followed by one "name -> target" line per
        // descriptor.
        StringBuilder sb = new StringBuilder("count:" + fds.length + "\n");
        for (File fd : fds) {
            try {
                sb.append(fd.getName()).append(" -> ").append(fd.getCanonicalPath()).append('\n');
            } catch (Exception e) {
                // A descriptor whose target cannot be resolved is listed by its number alone, and
                // the rest are still listed.
                sb.append(fd.getName()).append('\n');
            }
        }
        return sb.toString();
    }

    public static String getProcessLimits() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
