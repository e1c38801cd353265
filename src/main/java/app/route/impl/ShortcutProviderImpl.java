/*
 * Publishes one dynamic launcher shortcut whose intent relaunches this app with a shortcut-id
 * extra, then reads that extra back from launch intents. init replaces the app's dynamic shortcuts
 * with that single entry. uploadShortcutSubmitEvent and uploadShortcutFeedbackEvent record events
 * when the extra is present, and judgeIsGotoFeedback opens the store page and strips the extra.
 * Because of that removal, the event methods must see an intent before judgeIsGotoFeedback does,
 * or they find no id and report nothing.
 */
package app.route.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.route.shortcut.ShortcutProvider;
import com.weltaria.game.R;

import java.util.Collections;
import java.util.HashMap;

import app.statistic.StatisticHelper;

/**
 * A dynamic "feedback" launcher shortcut (Android 7.1+). Launches through it are reported, and a
 * launch from it opens the app's store page, where players leave their feedback.
 */
public class ShortcutProviderImpl implements ShortcutProvider {
    static final String EXTRA_SHORTCUT_ID = "route_shortcut_id";
    static final String FEEDBACK_ID = "feedback";

    @Override
    public void init() {
        // ShortcutManager exists only from API 25, so older devices get no shortcut.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        Context context = UserAppHelper.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fallback for a package with no launcher entry.
        if (launch == null) launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        // The extra is how the other methods recognise a launch through this shortcut.
        launch.setAction(Intent.ACTION_VIEW).putExtra(EXTRA_SHORTCUT_ID, FEEDBACK_ID);
        ShortcutInfo feedback = new ShortcutInfo.Builder(context, FEEDBACK_ID)
                .setShortLabel(context.getString(R.string.route_shortcut_feedback))
                .setLongLabel(context.getString(R.string.route_shortcut_feedback_long))
                .setIcon(Icon.createWithResource(context, R.drawable.route_shortcut_icon))
                .setIntent(launch)
                .build();
        // Replaces any dynamic shortcuts set earlier, leaving only this one.
        context.getSystemService(ShortcutManager.class).setDynamicShortcuts(Collections.singletonList(feedback));
        DevLog.logDebugTagged("ShortcutProvider", "dynamic shortcut set: " + FEEDBACK_ID);
    }

    /** A launch through a shortcut: the launcher learns it was used, and the event is sent. */
    @Override
    public void uploadShortcutSubmitEvent(Intent data, String logTag) {
        String id = shortcutId(data);
        // Ordinary launches carry no id and are ignored.
        if (id == null) return;
        DevLog.logDebugTagged(logTag, "launched from shortcut " + id);
        // reportShortcutUsed needs API 25; on older devices the event below is still sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            UserAppHelper.getApplication().getSystemService(ShortcutManager.class).reportShortcutUsed(id);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        StatisticHelper.trackEvent("shortcut_submit", params);
    }

    @Override
    public void uploadShortcutFeedbackEvent(Intent data) {
        // Only the feedback shortcut counts here, while submit events cover any id.
        if (!FEEDBACK_ID.equals(shortcutId(data))) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", FEEDBACK_ID);
        StatisticHelper.trackEvent("shortcut_feedback", params);
    }

    /** Opens the store page once for a launch from the feedback shortcut. */
    @Override
    public void judgeIsGotoFeedback(Intent intent, String logTag) {
        if (!FEEDBACK_ID.equals(shortcutId(intent))) return;
        // Removing the extra keeps a later call with the same intent from opening the store page
        // again.
        intent.removeExtra(EXTRA_SHORTCUT_ID);
        Context context = UserAppHelper.getApplication();
        DevLog.logDebugTagged(logTag, "go to feedback");
        // The new-task flag is needed because this starts from the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static String shortcutId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_SHORTCUT_ID);
    }
}
