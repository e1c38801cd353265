/*
 * Keeps one process-wide count of foreground time and starts polling only when the first listener
 * is added. A scheduled executor runs tick once a minute. Each tick adds a minute only if the app
 * is in the foreground, then calls every listener with the total and its whole-minute count. No
 * time is counted before the first addListener.
 */
package m1;

import com.common.common.UserAppHelper;
import com.common.common.workmanager.TaskScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Counts the app's foreground run time once a minute, from the first listener on, and hands it to
 * the listeners.
 */
public class RunTimeMonitor {
    private static final long TICK_MS = 60_000L;
    private static volatile RunTimeMonitor instance;
    private final List<RunTimeListener> listeners = new CopyOnWriteArrayList<>();
    private long foregroundMillis;
    private boolean started;

    public static RunTimeMonitor getInstance() {
        if (instance == null) {
            synchronized (RunTimeMonitor.class) {
                if (instance == null) {
                    instance = new RunTimeMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(RunTimeListener listener) {
        listeners.add(listener);
        // The started flag is guarded by this synchronized method. A second listener therefore
        // joins the existing schedule instead of starting another, which would count each minute
        // twice.
        if (!started) {
            started = true;
            TaskScheduler.createScheduledExecutor("COM-RunTimeMonitor")
                    .scheduleWithFixedDelay(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    void tick() {
        if (UserAppHelper.isForeground()) {
            // Foreground state is sampled once per tick, so a minute counts in full or not at all.
            // For example, after three foreground ticks the listeners get 180000 and level 3.
            foregroundMillis += TICK_MS;
        }
        for (RunTimeListener listener : listeners) {
            listener.onUpdate(foregroundMillis, (int) (foregroundMillis / TICK_MS));
        }
    }
}
