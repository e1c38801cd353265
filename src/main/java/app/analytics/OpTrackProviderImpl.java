/*
 * Both ad purchase kinds become "op_ad_purchase" events with source "max" or "admob", the value,
 * and the data string. The game account becomes "op_game_info" with "game_uid". Every event goes
 * to StatisticHelper.trackEvent with 1 as the last argument.
 */
package app.analytics;

import com.common.route.ads.track.OpTrackProvider;

import java.util.HashMap;

import app.statistic.StatisticHelper;

/**
 * Ad-revenue purchases (MAX, AdMob) and the game account go to the statistics back end.
 */
public class OpTrackProviderImpl implements OpTrackProvider {

    @Override
    public void reportMaxPurchase(double valueToSum, String base64ofJson) {
        reportPurchase("max", valueToSum, base64ofJson);
    }

    @Override
    public void reportGameInfo(String gameUid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_uid", gameUid);
        StatisticHelper.trackEvent("op_game_info", params, 1);
    }

    @Override
    public void reportAdmobPurchase(double valueToSum, String base64ofJson) {
        reportPurchase("admob", valueToSum, base64ofJson);
    }

    private void reportPurchase(String source, double value, String data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("value", value);
        // The data string is passed as received, without decoding.
        params.put("data", data);
        StatisticHelper.trackEvent("op_ad_purchase", params, 1);
    }
}
