package com.common.common;

import com.common.common.utils.ActivityStack;

/**
 * The app the tests run (Robolectric takes Test + the manifest's Application): UserApp, whose
 * emulated process ends with each test. A thread of an ended test (an ad round waiting on a pool
 * thread) outlives it; with the activity stack dropped, its callbacks find no game screen, so
 * none is posted into the next test's main looper. Such a thread may also have made the app
 * helper anew with the ended test's app: it is made again with this one.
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
    }
}
