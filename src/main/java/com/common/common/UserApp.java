/*
 * Boots the app in onCreate: it records the instance and context, sets the log flags, starts the
 * helpers and trackers, and hooks activity lifecycle callbacks that keep the current activity and
 * its visibility in UserAppHelper. It then starts the first batch of start-up tasks.
 * initAfterPrivacy is a separate later call that starts the tasks and analytics waiting for the
 * privacy agreement. The static helpers wrap activity switching, logging flags and shared
 * preferences for other code.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import com.lorlatra.common.tasker.TaskerDispatcher;
import com.lorlatra.common.tasks.FirebaseInitTask;
import com.lorlatra.common.tasks.GaidInitTask;
import com.lorlatra.common.tasks.HIAMInitTask;
import com.lorlatra.common.tasks.MiitInitTask;
import com.lorlatra.common.tasks.NewGDPRTask;
import com.lorlatra.common.tasks.PayManagerTask;
import com.lorlatra.common.tasks.ProxyHandlerTask;
import com.lorlatra.common.tasks.ProxyIAMTask;
import com.lorlatra.common.tasks.SentryInitTask;
import app.route.AccountLoginHelper;
import app.route.InstallReferrerHelper;
import app.route.ShareHelper;
import app.route.ShortcutHelper;
import app.statistic.BuglyReporter;
import app.statistic.FirebaseReporter;
import app.statistic.StatisticHelper;
import meta.MetaProviderHolder;

/**
 * The Application: boots the framework and runs the application-phase start-up tasks.
 */
public class UserApp extends Application {

    private static final String TAG = "COM-UserApp";
    /**
     * Set at the start of onCreate and never cleared; curApp returns null before that point.
     */
    private static UserApp app;
    private boolean showGDPRSuccess;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything started later in onCreate can already reach the app
        // through curApp and UserAppEnv.
        app = this;
        com.common.UserAppEnv.appContext = this;
        com.common.UserAppEnv.initStaticLibrary(this);
        // Logging follows the manifest's debuggable flag, so it is on for debug builds and off for
        // release builds.
        MarketConfig.logEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DevLog.refreshDebugFlag(this);
        UserAppHelper.getInstance().initialize();
        // Built here so that it registers its lifecycle callbacks before any activity is created;
        // activities created earlier would not be tracked.
        com.common.common.utils.ActivityStack.getInstance(this);
        AppLaunchTracker.getInstance().recordLaunch(this);
        StatisticHelper.init(this);
        BuglyReporter.initBugly(this);
        AccountLoginHelper.initAccount(this);
        ShareHelper.init();
        ShortcutHelper.init();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            // The resumed activity becomes the current one, and the app counts as visible until
            // the next pause.
            public void onActivityResumed(Activity a) {
                UserAppHelper.getInstance().setCurrentActivity(a);
                UserAppHelper.getInstance().setVisible(true);
            }
            // Only visibility is cleared; the current activity is kept until another one resumes.
            public void onActivityPaused(Activity a) {
                UserAppHelper.getInstance().setVisible(false);
            }
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // Runs after the helpers above are set up, so the tasks can rely on them.
        TaskerDispatcher.start(null, new ProxyHandlerTask(), new ProxyIAMTask(), new NewGDPRTask(),
                new GaidInitTask(), new MiitInitTask(), new FirebaseInitTask(), new HIAMInitTask(),
                new SentryInitTask(), new PayManagerTask());
    }

    public static void LogD(String tag, String msg) {
        DevLog.logDebug(tag, msg);
    }

    public static void startActivity(Activity from, Class<?> to, boolean finishFrom, Bundle extra) {
        Intent intent = new Intent(from, to);
        if (extra != null) {
            // Extras are copied only when a bundle is given.
            intent.putExtras(extra);
        }
        from.startActivity(intent);
        // The source finishes only after the new activity has been started, so the task never
        // becomes empty in between.
        if (finishFrom) {
            from.finish();
        }
    }

    /** As startActivity, leaving with a fade. */
    public static void startActivityAlphaOut(Activity from, Class<?> to, boolean finishFrom, Bundle extra) {
        startActivity(from, to, finishFrom, extra);
        // Android applies a pending transition only when it is set right after startActivity or
        // finish, so this must follow the call above.
        from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static boolean isDebugVersion() {
        return DevLog.isDebugEnabled();
    }

    public static boolean isShowLog() {
        return UserAppHelper.isLogEnabled();
    }

    public static String getAppType() {
        return UserAppHelper.getAppTypeName();
    }

    public static String getSharePrefParamValue(Context context, String key, String defValue) {
        return SharedPreferencesUtil.getInstance().getString(context, key, defValue);
    }

    public void setShowGDPRSuccess(boolean success) {
        showGDPRSuccess = success;
    }

    public void initLimitationAfterGDPR() {
        LogD(TAG, "initLimitationAfterGDPR, GDPR dialog shown: " + showGDPRSuccess);
    }

    /**
     * Runs the second stage of the tasks that waited for the privacy agreement, and starts the
     * analytics that wait for it too: Firebase (with its push token and instance id), the install
     * referrer and Meta.
     */
    public void initAfterPrivacy() {
        // Started again here as the stage that waits for the privacy agreement.
        TaskerDispatcher.start(null, new SentryInitTask(), new PayManagerTask());
        FirebaseReporter.initAnalytics(this);
        FirebaseReporter.initFcm();
        FirebaseReporter.checkInstanceId();
        InstallReferrerHelper.getInstance().initReferrer();
        MetaProviderHolder.getInstance().initMeta();
    }

    public void doAppExit() {
        UserAppHelper.getInstance().exitApp();
    }

    public Activity getMainAct() {
        return UserAppHelper.getTopActivity();
    }
}
