package com.ads.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.AdsTestSupport;
import com.adv.core.AdsManager;
import com.common.common.CoreBoot;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;
import com.mbridge.msdk.MBridgeAdServer;
import com.synovan.adapters.MintegralInitManager;
import com.weltaria.game.GameAct;

/**
 * The game screen with the ads manager started again on Mintegral slots only (the shipped slots
 * of the screen's own start are dropped); the Mintegral stand-in and its init manager start empty.
 */
final class MtgAds {
    static final String IDS = "mtg-app,mtg-key,";
    final GameAct game;

    private MtgAds() {
        AdsTestSupport.boot();
        CoreBoot.setStatic(MintegralInitManager.class, "instance", null);
        MBridgeAdServer.reset();
        game = AdsTestSupport.startGame();
        com.common.common.TestUserApp.dropAds();
        CoreBoot.setStatic(AdsShowManager.class, "instance", null);
    }

    static MtgAds boot() {
        return new MtgAds();
    }

    /** The Mintegral SDK already started, as by an earlier Mintegral request of the app. */
    MtgAds sdkStarted() {
        MintegralInitManager.getInstance().initSDK(game, IDS, null);
        AdsTestSupport.waitFor(() -> MintegralInitManager.getInstance().isInit(), 5);
        return this;
    }

    /** A slot: type, code, waterfall platforms ("platId:unit:price") and bid platforms ("platId:unit"). */
    static String slot(int adzType, String code, String[] plats, String... bids) {
        StringBuilder json = new StringBuilder("{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code.toLowerCase()
                + "\",\"adzType\":" + adzType + ",\"skipOutTime\":30,\"reqOutTime\":30,\"bidTimeOut\":2,\"adPlatDistribConfigs\":[");
        for (int i = 0; i < plats.length; i++) {
            String[] p = plats[i].split(":");
            json.append(i > 0 ? "," : "").append("{\"platId\":").append(p[0]).append(",\"priority\":").append(i + 1)
                    .append(",\"percent\":1,\"price\":").append(p[2]).append(",\"adIdVals\":\"").append(IDS).append(p[1]).append("\"}");
        }
        json.append("],\"bidPlatVirIds\":[");
        for (int i = 0; i < bids.length; i++) {
            String[] b = bids[i].split(":");
            json.append(i > 0 ? "," : "").append("{\"platformId\":").append(b[0]).append(",\"floorPrice\":0.01,\"adIdVals\":\"")
                    .append(IDS).append(b[1]).append("\"}");
        }
        return json.append("]}").toString();
    }

    MtgAds start(String... slots) {
        AdsRequestManager.getInstance().start(game, "{\"interstitialInterval\":0,\"slots\":[" + String.join(",", slots) + "]}");
        return this;
    }

    AdsManager manager() {
        return AdsManager.getInstance();
    }

    boolean await(java.util.function.BooleanSupplier condition) {
        return AdsTestSupport.waitFor(condition, 20);
    }

    /** Lets this much time pass on the main looper. */
    static void idle(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    int count(String code, String fragment) {
        idle(0);
        return AdsTestSupport.count(game, code, fragment);
    }

    <T extends View> T find(Class<T> type) {
        return AdsTestSupport.find(game.getWindow().getDecorView(), type);
    }

    /** The text view on the game screen that shows this text, or null. */
    TextView text(String text) {
        return text(game.getWindow().getDecorView(), text);
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
