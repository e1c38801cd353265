package com.common.common;

import com.ads.controllers.AdSlotController;
import com.common.common.utils.ActivityStack;
import com.jh.sdk.AdsRequestManager;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/**
 * The app the tests run (Robolectric takes Test + the manifest's Application): UserApp, whose
 * emulated process ends with each test. A thread of an ended test (an ad round waiting on a pool
 * thread) outlives it; with the activity stack dropped, its callbacks find no game screen, so
 * none is posted into the next test's main looper. Such a thread may also have made the app
 * helper anew with the ended test's app: it is made again with this one. The banner slots rotate
 * on executors of their own, which are ended with the slots.
 */
public class TestUserApp extends UserApp {
    @Override
    public void onCreate() {
        com.common.UserAppEnv.appContext = this;
        CoreBoot.setStatic(UserAppHelper.class, "instance", null);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CoreBoot.setStatic(ActivityStack.class, "instance", null);
        dropAds();
    }

    /** Drops the ads manager, ending its slots' executors, so that no slot of it reports on. */
    public static void dropAds() {
        Object ads = CoreBoot.getStatic(AdsRequestManager.class, "instance");
        if (ads == null) return;
        for (AdSlotController slot : ((AdsRequestManager) ads).getControllers()) {
            for (Class<?> type = slot.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (ExecutorService.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        try {
                            ExecutorService executor = (ExecutorService) field.get(slot);
                            if (executor != null) executor.shutdownNow();
                        } catch (IllegalAccessException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        }
        CoreBoot.setStatic(AdsRequestManager.class, "instance", null);
    }
}
