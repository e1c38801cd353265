package com.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.adapters.FyberInitManager;
import com.ads.adapters.VungleSdkManager;
import com.adv.core.AdsManager;
import com.common.common.CoreBoot;
import com.common.common.utils.ActivityStack;
import com.fyber.inneractive.sdk.external.FyberAdServer;
import com.jh.biddingkit.remote.NoticeHost;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.ReqLimitManager;
import com.vungle.ads.VungleAdServer;
import com.weltaria.game.GameAct;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import common.AdCacheManager;

/**
 * Starts the game's screen (which starts the ads) with fresh ad singletons, and waits for the
 * ads' main-thread and background work. Tests call boot() first.
 */
public final class AdsTestSupport {

    /**
     * Fresh framework core and ad singletons; the ad servers fill everything and bid nothing; the
     * notice host has received nothing.
     */
    public static void boot() {
        // the game's callbacks go to the top activity, which the activity stack must see start
        ActivityStack.getInstance(CoreBoot.boot());
        for (Class<?> type : new Class<?>[]{AdsManager.class, AdsRequestManager.class, AdsShowManager.class,
                AdPlatManager.class, ReqLimitManager.class, AdCacheManager.class, VungleSdkManager.class,
                FyberInitManager.class}) {
            CoreBoot.setStatic(type, "instance", null);
        }
        VungleAdServer.units.reset();
        FyberAdServer.reset();
        NoticeHost.notices.clear();
    }

    /** The game's screen, which starts the ads from the shipped settings. */
    public static GameAct startGame() {
        return Robolectric.buildActivity(GameAct.class).setup().get();
    }

    /** Runs the main looper (advancing its clock) until the condition holds; false on timeout. */
    public static boolean waitFor(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the ads run for a while. */
    public static boolean runFor(long seconds) {
        waitFor(() -> false, seconds);
        return true;
    }

    /** The game's callbacks so far, one "cd <code> <json>" line each. */
    public static String callbacks(GameAct act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** How many callbacks of this code carry the fragment (e.g. "\"result\":1"). */
    public static int count(GameAct act, String code, String fragment) {
        int n = 0;
        for (String line : callbacks(act).split("\n")) {
            if (line.startsWith("cd " + code + " ") && line.contains(fragment)) {
                n++;
            }
        }
        return n;
    }

    /** Whether the statistics client got the event with the fragment among its parameters. */
    public static boolean reported(String event, String fragment) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticReporter")) {
            if (item.msg.startsWith("event " + event + " ") && item.msg.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of all text views under root, in order. */
    public static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
