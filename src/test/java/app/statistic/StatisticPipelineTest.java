/*
 * Drives StatisticHelper's synchronous tracking through the whole pipeline and reads the results
 * back from the reporter's log using StatsSupport. Each test boots afresh and then sets online
 * parameters, which also clears the log. It then checks which events reach the back end, in what
 * order and with what parameters. The cases covered are name filtering, the flush list, foreground
 * and background events, UI sampling by user ratio and per-game counters.
 */
package app.statistic;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticPipelineTest {

    @Test
    public void eventReachesBackEndFilteredDoesNotFlushListFlushesAtOnce() {
        Application app = boot();
        // the flush list's online key is a hidden string; it stays as the code reads it
        onlineParams(app, "", "boss_win， level_up", "UIAndElementRatio", "0");

        // Neither the att entry nor the extra argument 1 appears in the reported line, which
        // carries only coins=5.
        StatisticHelper.trackEventSync("coin_spent", map("coins", 5, "att", "1"), 1);
        StatisticHelper.trackEventSync("ui_open", map("ui", "shop"));
        StatisticHelper.trackEventSync("level_up", map("level", 2));

        List<String> lines = backEnd();
        assertEquals("event coin_spent {coins=5}", lines.get(0));
        // A UIAndElementRatio of 0 samples the UI event out, so ui_open is never logged and the
        // level_up line sits at index 1.
        assertNull(event("ui_open"));
        assertEquals("event level_up {level=2}", lines.get(1));
        // level_up is in the flush list, so its event is followed at once by a flush line, which
        // makes three lines in all.
        assertTrue(lines.toString(), lines.get(2).startsWith("flush "));
        assertEquals(3, lines.size());
    }

    @Test
    public void eventTheOnlineFilterNamesIsNotSent() {
        Application app = boot();
        JsonObject params = new JsonObject();
        // The filter is a JSON array of event names: shop_open is held back, while shop_visit,
        // which only shares its prefix, still goes through.
        params.add("nds_event_filter", JsonParser.parseString("[\"shop_open\"]"));
        onlineParams(app, params);
        StatisticHelper.trackEventSync("shop_open", map("shop", "gems"));
        StatisticHelper.trackEventSync("shop_visit", map("shop", "gems"));
        assertNull(event("shop_open"));
        assertEquals("event shop_visit {shop=gems}", event("shop_visit"));
    }

    @Test
    public void foregroundAndBackgroundEvents() {
        Application app = boot();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The foreground event is sent off the test thread, so the test polls for it while running
        // the main looper.
        awaitEvent("app_foreground");
        StatisticHelper.trackEventSync("shop_visit", map("shop", "gems"));
        controller.pause().stop();
        // Backgrounding reports the last tracked event's parameters and adds that event's name as
        // last_event.
        assertEquals("event app_background {shop=gems, last_event=shop_visit}", event("app_background"));
        controller.start();
        // Returning to the foreground sends a second app_foreground, and this one carries
        // background_duration.
        await("second foreground", () -> backEnd().stream().filter(l -> l.startsWith("event app_foreground ")).count() == 2);
        assertTrue(backEnd().stream().anyMatch(l -> l.startsWith("event app_foreground {background_duration=")));
    }

    @Test
    public void uiEventsAreSampledByTheUserRatio() {
        Application app = boot();
        // Sampling compares this stored ratio of 30 with the online UIAndElementRatio: 29 drops
        // the UI event, while 30 lets it through.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 30);
        onlineParams(app, "UIAndElementRatio", "29");
        StatisticHelper.trackEventSync("ui_open", map("ui", "bag"));
        assertNull(event("ui_open"));
        onlineParams(app, "UIAndElementRatio", "30");
        StatisticHelper.trackEventSync("ui_open", map("ui", "bag"));
        assertEquals("event ui_open {ui=bag}", event("ui_open"));
    }

    @Test
    public void gameCountersAreKeptPerGameModeAndLevel() {
        boot();
        HashMap<String, Object> first = map("game_name", "dungeon");
        StatisticHelper.trackEventSync("start", first);
        HashMap<String, Object> second = map("game_name", "dungeon");
        StatisticHelper.trackEventSync("start", second);
        HashMap<String, Object> playing = map("game_name", "dungeon");
        StatisticHelper.trackEventSync("gaming", playing);
        HashMap<String, Object> other = map("game_name", "race");
        StatisticHelper.trackEventSync("start", other);
        HashMap<String, Object> level = map("game_name", "race", "mode_name", "hard", "mode_level", 3);
        StatisticHelper.trackEventSync("game_start", level);
        // The helper writes total_count into the caller's own map. The two dungeon starts give 1
        // and then 2, gaming reads 2 without counting, and race begins its own count at 1.
        assertEquals(1, first.get("total_count"));
        assertEquals(2, second.get("total_count"));
        assertEquals(2, playing.get("total_count"));
        assertEquals(1, other.get("total_count"));
        assertEquals(1, level.get("total_count"));
        // With a mode and level, the count is kept separately under race_hard_3 in the GAME_PARAM
        // store, so it starts at 1 even though race already had a start. The filter also remembers
        // the last game name and mode level.
        assertEquals(1, SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", "race_hard_3", 0));
        assertEquals("race", StatisticFilter.getInstance().getGameName());
        assertEquals(3, StatisticFilter.getInstance().getModeLevel());
    }
}
