/*
 * Boots the core, tracks one event synchronously and checks that the statistic reporter logged it
 * under its own tag.
 */
package app.statistic;

import static org.junit.Assert.assertTrue;

import com.common.common.CoreBoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {

    @Test
    public void trackedEventReachesStatisticReporter() {
        CoreBoot.boot();
        HashMap<String, Object> params = new HashMap<>();
        params.put("stage", 3);
        params.put("att", "0");
        StatisticHelper.trackEventSync("level_up", params);

        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticReporter.TAG)) {
            // The exact match shows that the att entry is not reported: the map held stage and
            // att, but the line holds only stage=3.
            reported |= item.msg.equals("event level_up {stage=3}");
        }
        assertTrue(ShadowLog.getLogsForTag(StatisticReporter.TAG).toString(), reported);
    }
}
