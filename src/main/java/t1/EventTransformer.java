package t1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.statistic.StatisticFilter;

/**
 * Ad-show events are sampled: outside the "AdReportRatio" share of users they are not sent.
 * Event ids pass unchanged.
 */
public class EventTransformer {
    private static final List<String> adShowEvents = Arrays.asList(
            "insert_show", "Insertads_show", "video_show", "stay_ads_show");

    public static boolean shouldFilter(String eventId, HashMap<String, Object> params) {
        return adShowEvents.contains(eventId) && !StatisticFilter.getInstance().isAdReportSampled();
    }

    public static String mapEventId(String eventId, HashMap<String, Object> params) {
        return eventId;
    }
}
