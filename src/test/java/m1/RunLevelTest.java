/*
 * Checks that foreground run time turns into app_run_level statistics events. It boots the app,
 * clears the run-time monitor, installs statistics, ticks six visible minutes and one hidden one,
 * then filters the back end's event lines.
 */
package m1;

import static app.statistic.StatsSupport.backEnd;
import static app.statistic.StatsSupport.boot;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.common.common.CoreBoot;
import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.statistic.StatisticSetup;

@RunWith(RobolectricTestRunner.class)
public class RunLevelTest {

    /** Each minute of foreground run time is a tick; levels follow TimeLevelTable (1 min, 5 min, ...). */
    @Test
    public void runLevelsFollowTheTimeTableOncePerLevel() {
        Application app = boot();
        // Clearing the static instance keeps counts from another test in the same process out of
        // this one.
        CoreBoot.setStatic(RunTimeMonitor.class, "instance", null);
        new StatisticSetup().setup(app);
        UserAppHelper.getInstance().setVisible(true);
        for (int minute = 1; minute <= 6; minute++) {
            RunTimeMonitor.getInstance().tick();
        }
        UserAppHelper.getInstance().setVisible(false);
        RunTimeMonitor.getInstance().tick();
        // Six visible ticks pass the 1- and 5-minute marks, which gives exactly levels 1 and 2;
        // neither the sixth tick nor the hidden one may add a level.
        List<String> levels = backEnd().stream().filter(l -> l.startsWith("event app_run_level ")).collect(Collectors.toList());
        assertEquals(List.of("event app_run_level {level=1}", "event app_run_level {level=2}"), levels);
    }
}
