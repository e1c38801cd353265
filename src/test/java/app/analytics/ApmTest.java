/*
 * Drives the crash and monitoring layer through BuglyReporter under Robolectric and checks what it
 * emits. Each test first calls startApm, which resets the static singletons, sends the file store
 * to a temporary folder and records what the earlier default handler receives. It then supplies
 * the online settings before init. Events are read from the shared back-end record through the
 * StatsSupport helpers. storedLogs decrypts the uploaded log files so a test can match their names
 * and section tags.
 */
package app.analytics;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.apm.Apm;
import com.common.apm.ability.NativeReportAbility;
import com.common.apm.option.OptionConfig;
import com.common.common.CoreBoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ability.ActivityMonitor;
import ability.BigImageReportAbility;
import ability.CrashJavaReportAbility;
import app.statistic.BuglyReporter;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects every throwable that reaches the handler installed before the APM starts. The crash
     * tests expect each crash to arrive here, which shows the APM handler passes crashes on.
     */
    private final List<Throwable> previous = new ArrayList<>();

    /** Starts the APM as the app does (BuglyReporter.initBugly), afresh, with these online settings. */
    private Application startApm(String sampling, String bigImage) {
        Application app = boot();
        // The property is set before init so that uploads land under the temporary folder, which
        // is where storedLogs looks for them.
        System.setProperty("oss.store.dir", tmp.getRoot().getPath());
        // Clearing the init flag and the three singletons lets init run again from the start.
        // Without this, static state from an earlier test in the same class loader could carry
        // over.
        CoreBoot.setStatic(Apm.class, "sHasInit", false);
        CoreBoot.setStatic(CrashJavaReportAbility.class, "instance", null);
        CoreBoot.setStatic(BigImageReportAbility.class, "instance", null);
        CoreBoot.setStatic(ActivityMonitor.class, "instance", null);
        // This handler is installed before init so the APM finds it as the handler it chains to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        // The arguments are key and value pairs, one pair for each online setting the APM reads.
        onlineParams(app, "APMReport_sampling", sampling, "big_image_online_config_key", bigImage);
        BuglyReporter.initBugly(app);
        return app;
    }

    /** The log files that reached the file store, decrypted (AES key: MD5 of the package name). */
    private List<String> storedLogs(Application app) throws Exception {
        List<String> logs = new ArrayList<>();
        // Stored files sit under store root, then the bucket, the package, the device id and the
        // ApmLog folder.
        File dir = new File(tmp.getRoot(), "bugly/" + app.getPackageName() + "/"
                + com.common.common.utils.DevicesUtils.getDeviceId() + "/ApmLog");
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder, and the null check turns that case into an
        // empty list.
        for (int i = 0; files != null && i < files.length; i++) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(app.getPackageName().getBytes(StandardCharsets.UTF_8));
            // Uses AES in CBC mode with a 16-byte MD5 key and a zeroed 16-byte IV, matching the
            // format stated in the method comment.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            // Each entry is the file name, a newline and the plaintext, so one string carries both
            // the name prefix and the section tags.
            logs.add(files[i].getName() + "\n" + new String(cipher.doFinal(Files.readAllBytes(files[i].toPath())), StandardCharsets.UTF_8));
        }
        return logs;
    }

    @Test
    public void abilitiesFollowTheOnlineSettings() {
        // Javacrash 100 and Error 80 become the two sampling values, and is_enable_signal_chaining
        // 0 turns chaining off.
        startApm("{\"Javacrash\":100,\"Error\":80,\"is_enable_signal_chaining\":0}",
                "{\"big_image_report_enabled_key\":1,\"big_image_threshold_key\":250,\"big_image_sampling_key\":100}");
        OptionConfig config = Apm.getOptionConfig();
        assertEquals(80, config.getErrorSampling());
        assertEquals(100, config.getJavaCrashSampling());
        // The setting 250 reads back as 2.5, which is a hundredth of the stored number.
        assertEquals(2.5f, config.getBigImageThreshold(), 0);
        assertTrue(!config.isEnableSignalChaining() && config.isBigImageReport());
        assertTrue(BigImageReportAbility.getInstance().started);
        // After init, the crash ability is itself the process-wide default handler.
        assertSame(CrashJavaReportAbility.instance, Thread.getDefaultUncaughtExceptionHandler());
        // The native ability keeps the same config object, not a copy of it.
        assertSame(config, NativeReportAbility.getInstance().optionConfig);
    }

    @Test
    public void javaCrashIsReportedAtOnceWithItsLogAndChained() throws Exception {
        Application app = startApm("{\"Javacrash\":100}", "{}");
        Thread game = new Thread("game-loop");
        RuntimeException crash = new RuntimeException("wrapped", new IllegalStateException("root cause"));
        // The test calls the handler directly instead of throwing, so the test thread keeps
        // running. The wrapped cause checks that the root cause appears in the event.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(game, crash);

        List<String> lines = backEnd();
        String event = event("apm_crash_java");
        assertNotNull(lines.toString(), event);
        assertTrue(event, event.contains("IllegalStateException: root cause") && event.contains("error_process_thread="));
        // The back-end line straight after the crash event must be a flush, so the event is sent
        // at once.
        assertTrue(lines.get(lines.indexOf(event) + 1).startsWith("flush "));
        assertEquals(List.of(crash), previous);
        assertTrue(BuglyReporter.hasHappenedException());
        List<String> logs = storedLogs(app);
        assertEquals(1, logs.size());
        // The log file is named after its event, and it carries an otherThread section because the
        // crashing thread is not the current one.
        assertTrue(logs.get(0), logs.get(0).startsWith("apm_crash_java_") && logs.get(0).contains("[otherThread]"));
        // The local apm_log folder is empty once the upload has gone through.
        assertEquals(0, new File(app.getFilesDir(), "apm_log").list().length);
        // exception_type 0 marks a Java crash in the app_exception event.
        assertTrue(awaitEvent("app_exception").contains("exception_type=0"));

        // An OutOfMemoryError is classed as apm_oom and is still passed on, which makes two
        // entries in previous. Its log carries a processLimits section.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(game, new OutOfMemoryError("heap"));
        assertNotNull(event("apm_oom"));
        assertEquals(2, previous.size());
        assertTrue(storedLogs(app).stream().anyMatch(l -> l.startsWith("apm_oom_") && l.contains("[processLimits]")));
    }

    @Test
    public void caughtExceptionAndUnityErrorBecomeEvents() {
        startApm("{\"Error\":100}", "{}");
        BuglyReporter.reportCaughtException(new IllegalArgumentException("bad input"));
        assertTrue(awaitEvent("apm_exception_java").contains("IllegalArgumentException: bad input"));
        // The arguments are type 2, error name, message, stack and a final false flag, and they
        // reappear as unity_error_name and unity_error_type.
        BuglyReporter.reportException(2, "NullReferenceException", "Object reference not set", "at Player.Update()", false);
        String unity = awaitEvent("apm_error_u3d");
        assertTrue(unity, unity.contains("unity_error_name=NullReferenceException") && unity.contains("unity_error_type=2"));
        // The Unity error's app_exception arrives asynchronously with exception_type 3, so the
        // test polls for it.
        await("unity app_exception", () -> backEnd().stream().anyMatch(l -> l.startsWith("event app_exception ") && l.contains("exception_type=3")));
    }

    @Test
    public void lifecycleLinesGoIntoTheReportsPageLog() throws Exception {
        Application app = startApm("{\"Error\":100}", "{}");
        // setup runs create, start and resume, which write the onCreated and foreground lines.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Pause then stop sends the app to the background, so the page log must end with APP
        // background.
        controller.pause().stop();
        String pageLog = ActivityMonitor.getInstance().logBuilder.toString();
        assertTrue(pageLog, pageLog.contains("android.app.Activity onCreated") && pageLog.endsWith("APP background\n"));
        assertTrue(pageLog.contains("APP foreground"));
        BuglyReporter.reportCaughtException(new IllegalStateException("after pause"));
        awaitEvent("apm_exception_java");
        // The test waits until the local log folder is drained before it reads the store, because
        // the upload is asynchronous.
        await("log upload", () -> new File(app.getFilesDir(), "apm_log").list().length == 0);
        String log = storedLogs(app).get(0);
        assertTrue(log, log.contains("[pageEvent]") && log.contains("android.app.Activity onStopped"));
    }

    @Test
    public void bigImageInASmallViewIsReported() {
        // The threshold setting of 150 becomes a factor of 1.5 under the same hundredth scaling.
        startApm("{}", "{\"big_image_report_enabled_key\":1,\"big_image_threshold_key\":150,\"big_image_sampling_key\":100}");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        ImageView image = new ImageView(controller.get());
        // An 800 by 600 ARGB_8888 bitmap uses 4 bytes per pixel: 800 × 600 × 4 = 1,920,000 bytes,
        // the allocation checked below.
        image.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        controller.get().setContentView(image, new FrameLayout.LayoutParams(100, 100));
        controller.start().resume().visible();
        // Two seconds of main-looper idling lets any delayed image scan run before the event is
        // awaited.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        String event = awaitEvent("apm_big_image");
        assertTrue(event, event.contains("image_size=800x600") && event.contains("view_size=100x100")
                && event.contains("image_reason=dimension_exceeded") && event.contains("act_name=android.app.Activity")
                && event.contains("image_allocation_bytes=1920000") && event.contains("image_show_type=src"));
    }
}
