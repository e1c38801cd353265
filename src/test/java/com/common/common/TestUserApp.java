package com.common.common;

import com.common.common.utils.ActivityStack;

/**
 * The app the tests run (Robolectric takes Test + the manifest's Application): UserApp, whose
 * emulated process ends with each test. A thread of an ended test (an ad round waiting on a pool
 * thread) outlives it; with the activity stack dropped, its callbacks find no game screen, so
 * none is posted into the next test's main looper.
 */
public class TestUserApp extends UserApp {
    @Override
    public void onTerminate() {
        super.onTerminate();
        CoreBoot.setStatic(ActivityStack.class, "instance", null);
    }
}
