/*
 * Checks TaskerDispatcher's order: tasks run in the given order, a task whose condition is false
 * is skipped with a log line naming it, and a task that waits holds back the ones after it until
 * notified; the end callback runs after the last task.
 */
package com.lorlatra.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.common.act.v2.ActivityHelper;
import com.lorlatra.common.tasks.GDPRTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskerDispatcherTest {

    private final List<String> ran = new ArrayList<>();

    /**
     * Makes a task that records its name; waits sets whether the dispatcher must wait for a
     * notify, and notifyInRun sends that notify from inside run().
     */
    private LaunchTask task(final String name, final boolean waits, final boolean notifyInRun) {
        return new LaunchTask() {
            @Override
            public void run() {
                ran.add(name);
                if (notifyInRun) notifyWaitFinish();
            }

            @Override
            protected boolean waitForNotifyFinish() {
                return waits;
            }
        };
    }

    @Test
    public void aTaskWhoseConditionIsFalseIsSkipped() {
        // No splash is showing, so GDPRTask's condition is false.
        ActivityHelper.getInstance().setCurrentActivity(null);
        // The end callback adds done, so its place in the list shows that it ran after the tasks.
        TaskerDispatcher.start(() -> ran.add("done"), new GDPRTask(), task("next", false, false));
        assertEquals(List.of("next", "done"), ran);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("【GDPRTask】")));
    }

    @Test
    public void aWaitingTaskHoldsTheNextUntilNotified() {
        LaunchTask waiting = task("wait", true, false);
        TaskerDispatcher.start(() -> ran.add("done"), waiting, task("early", true, true), task("last", false, false));
        // Only wait has run, so the dispatcher stopped at the first task that waits.
        assertEquals(List.of("wait"), ran);
        // The next assertion runs right after this call with no polling, so notifying resumes the
        // chain on this thread before returning.
        waiting.notifyWaitFinish();
        // "early" is notified before its run() returns, so it holds nothing.
        assertEquals(List.of("wait", "early", "last", "done"), ran);
    }
}
