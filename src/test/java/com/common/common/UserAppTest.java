/*
 * Checks that the Application from the manifest starts the framework: it is the current app for
 * both UserApp and UserAppEnv, the router gives GdprProviderImpl for GDPRProvider, and at least
 * one launch has been counted.
 */
package com.common.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.utils.AppLaunchTracker;
import com.common.route.privacy.GDPRProvider;

import common.gdpr.GdprProviderImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import router.ProviderRouter;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {
    @Test
    public void theApplicationFromTheManifestBootsTheFramework() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, UserApp.curApp());
        assertSame(app, com.common.UserAppEnv.getAppMain());
        assertTrue(ProviderRouter.getInstance().getProvider(GDPRProvider.class) instanceof GdprProviderImpl);
        assertTrue(AppLaunchTracker.getInstance().getLaunchCount() >= 1);
    }
}
