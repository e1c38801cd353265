/*
 * Exercises several provider routes after a fresh boot, with results read from the fakes' public
 * lists and the shared back-end record. The routes are Firebase event and user-property
 * forwarding, GAID caching that depends on privacy consent, and OSS uploads, both sync and async,
 * including failures. They also include the log recorder, the Meta purchase logger and the op
 * tracking event. OSS uploads go to a temporary folder through the oss.store.dir property.
 */
package app.analytics;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.common.common.CoreBoot;
import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.log.LogRecordProvider;
import com.common.route.oss.OSSProvider;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.managers.PrivacyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.route.GaidHelper;
import app.route.OssFileUploader;
import app.statistic.FirebaseReporter;
import app.statistic.StatisticHelper;
import meta.MetaProviderHolder;
import meta.OpTrackHolder;
import router.ProviderRouter;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firebaseEventAndUserPropertyReachTheSdk() {
        Application app = boot();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Remembers where the next event will land, so events logged during boot do not affect the
        // check.
        int before = analytics.loggedEvents.size();
        // an attribute event at level 4 goes to Firebase as well as to the back end
        StatisticHelper.trackWithFlag("boss_win", map("boss", "dragon", "turns", 7, "score", 1.5), true, 1, 4);
        FirebaseReporter.setUserProperty("vip", "gold");
        assertEquals("boss_win", analytics.loggedEvents.get(before));
        Bundle params = analytics.loggedParams.get(before);
        assertEquals("dragon", params.getString("boss"));
        // The integer 7 arrives in the Bundle as a long, and 1.5 arrives as a double.
        assertEquals(7L, params.getLong("turns"));
        assertEquals(1.5, params.getDouble("score"), 0);
        assertEquals("gold", analytics.userProperties.get("vip"));
        assertNotNull(event("boss_win"));
    }

    @Test
    public void gaidIsReadCachedAndGivenOnlyWithPrivacyAgreed() {
        Application app = boot();
        GaidHelper.init();
        // init saves the id under this key even before the user agrees to the privacy terms.
        String saved = SharedPreferencesUtil.getInstance().getString(app, "IDS_INFO_FETCHED_gaid", null);
        assertNotNull(saved);
        // Until the privacy agreement is stored, the getter returns null even though an id is
        // cached.
        assertNull(GaidHelper.getGAID());
        SharedPreferencesUtil.getInstance().setBoolean(app, PrivacyManager.KEY_AGREED, true);
        assertEquals(saved, GaidHelper.getGAID());
        // a later start reads the same id (one per install) and keeps it
        CoreBoot.boot();
        GaidHelper.init();
        assertEquals(saved, GaidHelper.getGAID());
    }

    @Test
    public void ossUploadSyncAsyncAndFailure() throws Exception {
        Application app = boot();
        System.setProperty("oss.store.dir", tmp.getRoot().getPath());
        File log = new File(app.getFilesDir(), "trace_1.log");
        Files.write(log.toPath(), "trace".getBytes(StandardCharsets.UTF_8));
        List<String> results = new ArrayList<>();
        // In a sync upload the listener fires before the call returns, so results already holds ok
        // on the next line.
        OssFileUploader.uploadFile("bugly", "ApmLog", "trace", log.getPath(), false, listener(results));
        assertEquals(List.of("ok"), results);
        // The stored file keeps the local file name trace_1.log, not the name argument, under the
        // bucket, package, device id and ApmLog path.
        File stored = new File(tmp.getRoot(), "bugly/" + app.getPackageName() + "/"
                + com.common.common.utils.DevicesUtils.getDeviceId() + "/ApmLog/trace_1.log");
        assertEquals("trace", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

        OSSProvider oss = ProviderRouter.getInstance().getProvider(OSSProvider.class);
        // With an empty directory the file lands straight in the device folder under the given
        // name, as the check two lines down expects.
        oss.uploadFileAsync("bugly", "", "remote.txt", log.getPath(), false, listener(results));
        await("async upload", () -> results.size() == 2);
        assertEquals("ok", results.get(1));
        assertTrue(new File(stored.getParentFile().getParentFile(), "remote.txt").isFile());

        // A missing local file reports onFailed with a message that starts with failed.
        OssFileUploader.uploadFile("bugly", "ApmLog", "gone", new File(app.getFilesDir(), "missing.log").getPath(), true, listener(results));
        assertTrue(results.get(2), results.get(2).startsWith("failed"));
        // An empty file name is rejected with this exact message.
        OssFileUploader.uploadFile("bugly", "ApmLog", "", log.getPath(), false, listener(results));
        assertEquals("failed fileName or filePath is null", results.get(3));
    }

    /**
     * Turns each callback into a string in arrival order, ok or failed followed by the message.
     */
    private static OSSProvider.OnUploadListener listener(List<String> results) {
        return new OSSProvider.OnUploadListener() {
            @Override
            public void onFailed(Exception e) {
                results.add("failed " + e.getMessage());
            }

            @Override
            public void onSuccess() {
                results.add("ok");
            }
        };
    }

    @Test
    public void logRecordMetaAndOpTrack() throws Exception {
        Application app = boot();
        ProviderRouter.getInstance().getProvider(LogRecordProvider.class).startRecord(app);
        File dir = new File(app.getFilesDir(), "log_record");
        // The test waits for exactly one log file that already holds data, because recording
        // starts asynchronously.
        await("log file", () -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        String text = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("# " + app.getPackageName() + " pid "));

        // The flag is reset so that only initAfterPrivacy can set it again.
        AppEventsLogger.activated = false;
        UserApp.curApp().initAfterPrivacy();
        MetaProviderHolder.getInstance().logEvent(4.99);
        assertTrue(AppEventsLogger.activated);
        // Each purchase is recorded as the amount followed by the currency.
        assertEquals("4.99 USD", AppEventsLogger.purchases.get(AppEventsLogger.purchases.size() - 1));

        // Clears the singleton so the tracker is built again after this boot.
        CoreBoot.setStatic(OpTrackHolder.class, "instance", null);
        OpTrackHolder.getInstance().trackMaxPurchase(0.02, "e30=");
        assertEquals("event op_ad_purchase {data=e30=, source=max, value=0.02}", awaitEvent("op_ad_purchase"));
        assertFalse(backEnd().isEmpty());
    }
}
