/*
 * Counts app launches per process and per launch day, and derives play counts, the first play time
 * and the day number since first play. getInstance builds one shared tracker whose constructor
 * loads the per-process count and records the last launch time; recordLaunch then increments that
 * count and the current launch day's count. The static play helpers read LegacyPrefs for
 * C_GAME_APP apps, and other apps copy the legacy value once when an oldVersion.txt asset is
 * present. getLaunchDays stores firstLaunchMillis for getDayLaunchCount to read, and checkVersion
 * loads firstLaunchDayCache, which getVersionLaunchCount compares against.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import codec.ByteDecoder;
import dates.DateFormatFactory;

public class AppLaunchTracker {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built tracker to
     * other threads.
     */
    private volatile static AppLaunchTracker instance;

    /**
     * Per-process launch count: loaded by the constructor, and re-read and incremented by
     * recordLaunch.
     */
    private int launchCount = 0;
    /**
     * Launch count for the current launch day, set only by recordLauncherDay.
     */
    private int launcherDayCount = 0;
    /**
     * Set to true when recordLauncherDay finds no stored count for the day; nothing sets it back
     * to false.
     */
    private boolean isFirstLaunch = false;
    /**
     * Holds the value stored before recordLaunchTime overwrote it, so it is the previous launch
     * time, or 0 if none was stored.
     */
    private long lastLaunchTime = 0;

    /**
     * Cleared by checkVersion; once false, checkVersion returns false for this instance, so the
     * day and version counters return 0 and getVersionCount returns -1.
     */
    private boolean enabled = true;
    /**
     * First play time in milliseconds, written by getLaunchDays; while it is 0, getDayLaunchCount
     * treats the current day index as 1.
     */
    private long firstLaunchMillis;

    /**
     * These four caches stay null until their stored value is first read; after that, each change
     * writes the field and the store together.
     */
    private Integer launchCountCache;
    private Integer launchDayCache;
    private Integer playTimesCache;
    private Integer firstLaunchDayCache;

    /**
     * Reads the count without incrementing it; only recordLaunch adds a launch.
     */
    private AppLaunchTracker() {
        String processName = UserAppHelper.getProcessName(UserAppHelper.getApplication());
        // Appending the process name gives each process its own counter.
        String key = ByteDecoder.decode(new byte[] {}, new byte[] {}) + processName;
        launchCount = UserAppHelper.getIntPref(key, 0);
        // Called here so that lastLaunchTime holds the earlier launch before the store is updated
        // to now.
        recordLastLaunchTime();
    }

    /**
     * Reads, increments and stores the count under a key built from the launch day that
     * ConfigCenter returns. For example, on day 3 with nothing stored, the count reads 0,
     * isFirstLaunch becomes true, and 1 is saved.
     */
    private void recordLauncherDay(Context context) {

        int launcherDay = ConfigCenter.getLauncherDays(context);
        String key = ByteDecoder.decode(new byte[] {}, new byte[] {}) + launcherDay;
        launcherDayCount = UserAppHelper.getIntPref(key, 0);

        if (launcherDayCount == 0) {
            isFirstLaunch = true;
        }

        launcherDayCount++;
        UserAppHelper.setIntPref(key, launcherDayCount);
    }

    /**
     * Returns the stored play count, at least 1 when a context is given, and 0 for a null context.
     */
    public static int getPlayTimes(Context context) {
        if (context != null) {

            // In a C_GAME_APP app the legacy value is only read and never written, so a missing
            // value returns 1 each time.
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
                int defaultVal = 0;
                int playTimes = LegacyPrefs.getInstance(context).getInt("user_playTimes", defaultVal);
                return playTimes == 0 ? 1 : playTimes;
            }

            int defaultVal = 0;
            int playTimes = UserAppHelper.getIntPref("user_playTimes", defaultVal);
            // The legacy value is copied only when the current store holds 0 and the asset exists.
            // A copied 0 falls through to the next step.
            if (playTimes == 0 && assetExists("oldVersion.txt")) {
                playTimes = LegacyPrefs.getInstance(context).getInt("user_playTimes", 0);
                UserAppHelper.setIntPref("user_playTimes", playTimes);
            }

            // The first call with nothing stored saves 1, so later calls read 1 instead of
            // repeating this branch.
            if (playTimes == 0) {
                UserAppHelper.setIntPref("user_playTimes", 1);
                return 1;
            }

            return playTimes;

        } else {
            return 0;
        }
    }

    /**
     * Returns the first play time in whole seconds, or 0 for a null context.
     */
    public static int getFirstPlayTime(Context context) {
        if (context != null) {

            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
                int defaultVal = 0;
                int firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", defaultVal);
                // With no legacy value, the current seconds are returned without being saved, so
                // each call can return a different value.
                return firstPlayTime == 0 ? (int) (System.currentTimeMillis() / 1000) : firstPlayTime;
            }

            int defaultVal = 0;
            long firstPlayTime = UserAppHelper.getIntPref("user_firstPlayTime", defaultVal);
            // Same one-time migration from LegacyPrefs as in getPlayTimes.
            if (firstPlayTime == 0 && assetExists("oldVersion.txt")) {
                firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }

            // Saving the current seconds on the first call makes later calls return that same
            // first time.
            if (firstPlayTime == 0) {
                firstPlayTime = System.currentTimeMillis() / 1000;
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }
            return (int) firstPlayTime;
        }
        return 0;
    }

    /**
     * Opens the asset and closes it at once. Any exception, a missing file included, gives false
     * and writes a stack trace and a debug log.
     */
    private static boolean assetExists(String fileName) {
        boolean exists;
        AssetManager assetManager = UserAppHelper.getApplication().getAssets();
        try {
            assetManager.open(fileName).close();
            exists = true;
        } catch (Exception e) {
            exists = false;
            e.printStackTrace();
            DevLog.logDebugTagged("COM-AppLuncherDay", fileName + "");
        }

        return exists;
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check stops two threads from each building one.
     */
    public static AppLaunchTracker getInstance() {
        if (instance == null) {
            synchronized (AppLaunchTracker.class) {
                if (instance == null) {
                    instance = new AppLaunchTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads the stored count before incrementing, then updates the day count. Each call counts
     * one launch, so call it once per launch.
     */
    public void recordLaunch(Context context) {
        String processName = UserAppHelper.getProcessName(context);

        String key = ByteDecoder.decode(new byte[] {}, new byte[] {}) + processName;
        launchCount = UserAppHelper.getIntPref(key, 0);
        launchCount++;
        UserAppHelper.setIntPref(key, launchCount);
        // Also sets isFirstLaunch, so read that flag only after this call.
        recordLauncherDay(context);

        if (DevLog.debugEnabled) {
            UserAppHelper.logInfo("COM-AppLuncherDay", processName + "" + launchCount + "" + launcherDayCount + "");
        }
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * Loads the stored time into lastLaunchTime, then stores now only if it is later. For example,
     * with 1000 stored and now at 5000, the field becomes 1000 and the store 5000; if the clock is
     * behind the stored value, the store is left unchanged.
     */
    public void recordLastLaunchTime() {
        String format = ByteDecoder.decode(new byte[] {}, new byte[] {});
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(format, 0);

        long nowTime = System.currentTimeMillis();
        if (nowTime > lastLaunchTime) {
            //如果当前时间比记录的时间大，说明记录的不是最新的启动时间
            SharedPreferencesUtil.getInstance().setLong(format, nowTime);
        }

        DevLog.logDebugTagged("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + nowTime);
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public int getLaunchCountIfNotInstall() {
        // Returns 0 for install versions.
        if (!ConfigCenter.isInstallVersion(UserAppHelper.getApplication())) {
            return launchCount;
        }

        return 0;
    }

    /**
     * True only when LaunchRecordChecker finds both a play count and a first play time for the
     * application.
     */
    public boolean canCountLaunch() {
        boolean playTimesExist = LaunchRecordChecker.getInstance().hasPlayTimes(UserAppHelper.getApplication());
        boolean firstPlayTimeExist = LaunchRecordChecker.getInstance().hasFirstPlayTime(UserAppHelper.getApplication());
        return playTimesExist && firstPlayTimeExist;
    }

    /**
     * Counts the distinct day indices seen across calls. For example, if the stored index is 1 and
     * the first launch was 3.5 days ago, the index becomes 4, the stored index is updated, and the
     * count rises by one only, from 1 to 2. The argument is used only for checkVersion.
     */
    public int getDayLaunchCount(int launcherDay) {
        if (!checkVersion(launcherDay)) return 0;

        // days since the first launch, counted from 1
        int playTimes = 1;
        if (firstLaunchMillis != 0) {
            // Integer division turns milliseconds into whole days, truncating. A clock set before
            // the first launch makes the sum 0 or less, which is reset to 1; for example, -2 days
            // gives -1, then 1.
            long diffDay = (System.currentTimeMillis() - firstLaunchMillis) / 86400 / 1000;
            playTimes += (int) diffDay;
            if (playTimes <= 0)
                playTimes = 1;
        }

        // With nothing stored, the current index is saved as the baseline, so the first call does
        // not add a day.
        if (playTimesCache == null) {
            int defaultVal = -1;
            int savedValue = SharedPreferencesUtil.getInstance().getInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), defaultVal);
            if (savedValue == defaultVal) {
                SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), playTimes);
                playTimesCache = playTimes;
            } else {
                playTimesCache = savedValue;
            }
        }

        // With nothing stored, the day count starts at 1.
        if (launchDayCache == null) {
            int defaultVal = -1;
            int savedValue = SharedPreferencesUtil.getInstance().getInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), defaultVal);

            if (savedValue == defaultVal) {
                SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), 1);
                launchDayCache = 1;
            } else {
                launchDayCache = savedValue;
            }
        }

        // The count rises only when the index passes the stored one, so repeated calls on the same
        // day return the same value.
        if (playTimes > playTimesCache) {
            playTimesCache = playTimes;
            SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), playTimes);
            launchDayCache++;
            SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), launchDayCache);
        }

        return launchDayCache;
    }

    /**
     * Counts how many times versionCode has risen above the value held in firstLaunchDayCache. For
     * example, with 1 stored and a count of 1, a call with 3 stores 3 and returns 2; another call
     * with 3 still returns 2.
     */
    public int getVersionLaunchCount(int versionCode) {
        // Must come first: checkVersion fills firstLaunchDayCache, and the comparison below
        // unboxes it.
        if (!checkVersion(versionCode)) return 0;
        if (launchCountCache == null) {
            int defaultVal = -1;
            int savedValue = SharedPreferencesUtil.getInstance().getInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), defaultVal);
            if (savedValue == defaultVal) {
                savedValue = 1;
                SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), savedValue);
            }
            launchCountCache = savedValue;
        }

        if (versionCode > firstLaunchDayCache) {
            firstLaunchDayCache = versionCode;
            SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), versionCode);
            launchCountCache++;
            SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), launchCountCache);
        }

        return launchCountCache;
    }

    /**
     * Loads firstLaunchDayCache once. With nothing stored, only the value 1 is accepted and saved;
     * any other value turns the tracker off for this instance. For example, a call with 5 on a
     * store with no record returns false and clears enabled.
     */
    public boolean checkVersion(int versionCode) {
        if (!enabled) {
            return false;
        }
        if (firstLaunchDayCache == null) {
            int defaultVal = -1;
            int savedValue = SharedPreferencesUtil.getInstance().getInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), defaultVal);
            if (savedValue == defaultVal) {
                if (versionCode != 1) {
                    enabled = false;
                    return false;
                }
                SharedPreferencesUtil.getInstance().setInt(ByteDecoder.decode(new byte[] {}, new byte[] {}), versionCode);

                firstLaunchDayCache = versionCode;
            } else {
                firstLaunchDayCache = savedValue;
            }
        }
        return true;
    }

    /**
     * Passes the launch-day number as the value to check, and returns -1 when checkVersion rejects
     * it.
     */
    public int getVersionCount(Context context) {
        int versionCode = getLaunchDays(context);
        if (!checkVersion(versionCode)) return -1;
        return getVersionLaunchCount(versionCode);
    }

    /**
     * Returns the 1-based day number since the first play time. A null context falls back to the
     * application, and if that is also missing the result is 0.
     */
    public int getLaunchDays(Context context) {
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context == null) {
            return 0;
        }

        long firstPlayTime = 0;
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            // The 1000L keeps the conversion from seconds to milliseconds from overflowing int
            // arithmetic.
            firstPlayTime = 1000L * LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
        } else {
            int defaultVal = 0;
            firstPlayTime = UserAppHelper.getIntPref("user_firstPlayTime", defaultVal);
            if (firstPlayTime == defaultVal && assetExists("oldVersion.txt")) {
                firstPlayTime = LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0);
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }

            if (firstPlayTime == defaultVal) {
                firstPlayTime = System.currentTimeMillis() / 1000;
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }
            // Seconds become milliseconds here so both branches leave firstPlayTime in
            // milliseconds.
            firstPlayTime = firstPlayTime * 1000;
        }

        // Stored for getDayLaunchCount to read.
        firstLaunchMillis = firstPlayTime;
        // Reached only on the C_GAME_APP path with no legacy value, because the other path saves
        // the current time first; that case counts as day 1.
        if (firstPlayTime == 0) {
            if (DevLog.debugEnabled) {
                long curTime = System.currentTimeMillis();
                SimpleDateFormat df = DateFormatFactory.getDefault();

                // Debug logs show times in the Asia/Shanghai zone.
                TimeZone et = TimeZone.getTimeZone("Asia/Shanghai");
                String openDay = DateUtil.formatTime(curTime, df, et);
                UserAppHelper.logInfo("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", openDay));
            }
            return 1;
        }

        if (firstPlayTime > 0) {
            long curTime = System.currentTimeMillis();

            if (DevLog.debugEnabled) {
                SimpleDateFormat df = DateFormatFactory.getDefault();
                TimeZone et = TimeZone.getTimeZone("Asia/Shanghai");
                String openDay = DateUtil.formatTime(firstPlayTime, df, et);
                String today = DateUtil.formatTime(curTime, df, et);

                UserAppHelper.logInfo("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", openDay, today));
            }

            // Adds 1 to DateUtil.daysBetween, so a result of 0 becomes day 1.
            return DateUtil.daysBetween(firstPlayTime, curTime) + 1;
        }
        // Reached only when the stored time is negative.
        return 0;
    }

}
