package com.ads.pangle;

import android.view.View;
import android.view.ViewGroup;

import com.ads.AdsTestSupport;
import com.ads.adapters.MolocoSdkManager;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;
import com.common.common.CoreBoot;
import com.common.common.utils.DevLog;
import com.jh.sdk.AdsRequestManager;
import com.moloco.sdk.publisher.MolocoAdServer;
import com.synovan.adapters.PangleInitManager;
import com.synovan.adapters.UnityInitManager;
import com.unity3d.ads.UnityAdServer;
import com.weltaria.game.GameAct;

import org.robolectric.shadows.ShadowLog;

/**
 * The game's screen with the ads started from the test's slots, on fresh Pangle, Unity and Moloco
 * singletons and empty ad servers; the ad log is kept for the tests that read it.
 */
final class PangleAds {

    static void boot() {
        AdsTestSupport.boot();
        for (Class<?> type : new Class<?>[]{PangleInitManager.class, UnityInitManager.class, MolocoSdkManager.class}) {
            CoreBoot.setStatic(type, "instance", null);
        }
        PangleAdServer.reset();
        UnityAdServer.reset();
        MolocoAdServer.reset();
        DevLog.debugEnabled = true;
        ShadowLog.clear();
    }

    /**
     * A slot: type, code, its waterfall platforms ("platId:ids:price") and bid platforms
     * ("platId:ids"), and extra JSON fields (may be empty).
     */
    static String slot(int adzType, String code, String extra, String[] plats, String... bids) {
        StringBuilder json = new StringBuilder("{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code + "\",\"adzType\":" + adzType
                + ",\"skipOutTime\":30,\"reqOutTime\":30,\"bidTimeOut\":10,\"banCloseTime\":5,\"bidAdvanceTime\":10," + extra
                + "\"adPlatDistribConfigs\":[");
        for (int i = 0; i < plats.length; i++) {
            String[] p = plats[i].split(":");
            json.append(i > 0 ? "," : "").append("{\"platId\":").append(p[0]).append(",\"priority\":").append(i + 1)
                    .append(",\"percent\":1,\"price\":").append(p[2]).append(",\"adIdVals\":\"").append(p[1]).append("\"}");
        }
        json.append("],\"bidPlatVirIds\":[");
        for (int i = 0; i < bids.length; i++) {
            String[] b = bids[i].split(":");
            json.append(i > 0 ? "," : "").append("{\"platformId\":").append(b[0]).append(",\"floorPrice\":0.01,\"adIdVals\":\"")
                    .append(b[1]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** Starts the game, then the ads of these slots in place of the shipped ones. */
    static GameAct startGame(String... slots) {
        GameAct act = AdsTestSupport.startGame();
        com.common.common.TestUserApp.dropAds();
        AdsRequestManager.getInstance().start(act, "{\"slots\":[" + String.join(",", slots) + "]}");
        return act;
    }

    static boolean loaded(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode).isLoaded();
    }

    /** The first view under root that the user can tap, or null. */
    static View clickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Position of the first ad log line holding the text, -1 if none. */
    static int logLine(String text) {
        int i = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADS")) {
            if (item.msg.contains(text)) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
