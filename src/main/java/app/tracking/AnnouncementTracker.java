/*
 * Sends announcement events through StatisticHelper: a show event with no parameters, and a click
 * event carrying the click_behavior value.
 */
package app.tracking;

import app.statistic.StatisticHelper;

import java.util.HashMap;

/**
 * Reports what the user did with an announcement.
 */
public class AnnouncementTracker {

    public static void reportShow() {
        StatisticHelper.trackEvent("announcement_show", new HashMap<String, Object>());
    }

    public static void reportClick(int clickBehavior) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("click_behavior", clickBehavior);
        StatisticHelper.trackEvent("announcement_click", params);
    }
}
