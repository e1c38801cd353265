package com.common.common;

import android.app.Application;

import com.common.common.store.CMStore;
import com.common.common.utils.ActivityStack;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.LegacyPrefs;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import app.statistic.StatisticFilter;

/**
 * Starts the framework core for one test the way the app does. Robolectric keeps static fields
 * from test to test, so the core's singletons that hold a Context are dropped first: before the
 * app's own start (UserApp) where a test makes its Application lazily (@LazyApplication).
 */
public final class CoreBoot {

    public static Application boot() {
        for (Class<?> type : new Class<?>[]{UserAppHelper.class, ChannelUtil.class, AppLaunchTracker.class,
                LegacyPrefs.class, ActivityStack.class, StatisticFilter.class}) {
            setStatic(type, "instance", null);
        }
        ((Map<?, ?>) getStatic(CMStore.class, "stores")).clear();
        Application app = RuntimeEnvironment.getApplication();
        com.common.UserAppEnv.appContext = app;
        MarketConfig.currentAppType = AppType.C_GAME_APP;
        DevLog.debugEnabled = false;
        DevLog.testModelPath = null;
        UserAppHelper.getInstance().initialize();
        return app;
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
