/*
 * Runs one job per app/route helper on an app booted anew in setUp; the Application is lazy, so
 * boot creates it and UserApp's start runs again. game() starts the game screen for helpers that
 * need a current activity. Outcomes are read through Robolectric shadows (logs by tag, started
 * intents, dialogs, Bluetooth sockets, content resolver streams) and through the routeserver
 * classes. idle and runUntilStarted decide when main-looper work runs, and submitting an empty
 * task to the StatisticHelper executor comes before reading report logs.
 */
package app.route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.common.common.CoreBoot;
import com.common.common.UserApp;
import com.common.common.utils.CopyFileUtil;
import com.common.common.utils.DevicePerformanceHelper;
import com.google.android.gms.wearable.Wearable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.weltaria.game.GameAct;
import com.weltaria.game.R;

import net.rentarex.ResultCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.statistic.StatisticHelper;
import common.onlineconfig.OnlineParams;
import routeserver.SensitiveWordServer;
import routeserver.TestDeviceServer;

/**
 * One job per app/route helper, through its static API, with the providers the registry holds. The
 * Application is made when the test boots, so that the app's start (UserApp) starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouteJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = CoreBoot.boot();
    }

    private GameAct game() {
        // setup takes the screen through create, start and resume, so it is the current activity
        // afterwards.
        return Robolectric.buildActivity(GameAct.class).setup().get();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper tasks one by one until a file transfer has sent its first chunk. */
    private static void runUntilStarted(WatchHelper watch, String path) {
        // runOneTask lets the test stop a transfer after its first chunk and before the rest;
        // progress 0 means it has not started, and the cap of 100 tasks ends the loop if it never
        // starts.
        for (int i = 0; i < 100 && watch.querySendFileProgress(path) == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private File file(String name, int size) throws IOException {
        File f = new File(app.getFilesDir(), name);
        byte[] data = new byte[size];
        // The byte values count up and wrap after 255 through the cast, giving a file of exactly
        // the given size.
        for (int i = 0; i < size; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        // Joins every message under the tag, one per line, so a failed contains check can print
        // them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void adRevenueReachesAttributionAndFirebase() {
        // One revenue of 0.25 must appear in the attribution log as af_revenue=0.25 and in the
        // Firebase log as value=0.25.
        AdsRevenueHelper.getInstance().reportAdsRevenue(0.25f, 7, "unit-1", "max", 1);
        String attribution = log("AppsFlyerStandIn");
        assertTrue(attribution, attribution.contains("logEvent ad_revenue") && attribution.contains("af_revenue=0.25"));
        String firebase = log("FirebaseStandIn");
        assertTrue(firebase, firebase.contains("logEvent ad_impression_revenue") && firebase.contains("value=0.25"));
    }

    @Test
    public void applogPurchaseAndOnlineTime() {
        ApplogHelper.getInstance().eventPayPurchase("o-1", "USD", "gems", 2, "pay_gems", true, 1.99f);
        // reportAppRunLevel is logged as an online_time event carrying the level as JSON.
        StatisticHelper.reportAppRunLevel(3);
        String events = log("AppLog");
        assertTrue(events, events.contains("purchase {") && events.contains("\"order_id\":\"o-1\""));
        assertTrue(events, events.contains("online_time {\"level\":3}"));
    }

    @Test
    public void licenceTextAndDialog() {
        GameAct game = game();
        String text = BanhaoHelper.getBanhaoInGame(game);
        assertEquals(game.getString(R.string.route_banhao_text), text);
        BanhaoHelper.showBanhao(game);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the same licence text that getBanhaoInGame returned.
        assertEquals(text, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void bluetoothScanConnectSendReadDisconnect() throws IOException {
        // Grants the runtime Bluetooth permissions that Android 12 and later ask for.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pad).setName("Pad");
        BluetoothHelper.createBluetoothConnect();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        BluetoothHelper.scanDevices();
        // Simulates discovery: the ACTION_FOUND broadcast is delivered when the main looper runs
        // below.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
        assertEquals("[{\"name\":\"Pad\",\"address\":\"00:11:22:33:44:55\"}]", BluetoothHelper.getConnectionDevices());

        // The argument indexes the found-device list: 1 is past its single entry and fails, 0
        // connects to "Pad".
        assertFalse(BluetoothHelper.connectBluetooth(1));
        assertTrue(BluetoothHelper.connectBluetooth(0));
        assertEquals("Pad", BluetoothHelper.getBluetoothName());
        ShadowBluetoothSocket socket = shadowOf(pad.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        assertTrue(BluetoothHelper.sendMessage(new byte[]{1, 2, 3}));
        byte[] sent = new byte[3];
        assertEquals(3, socket.getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[]{1, 2, 3}, sent);
        socket.getInputStreamFeeder().write(new byte[]{9, 8});
        // getMessage(16) returns only the 2 bytes available, not a full 16-byte buffer.
        assertArrayEquals(new byte[]{9, 8}, BluetoothHelper.getMessage(16));

        BluetoothHelper.disconnect();
        assertFalse(BluetoothHelper.sendMessage(new byte[]{4}));
        // After disconnect, sending fails and the name reads "".
        assertEquals("", BluetoothHelper.getBluetoothName());
    }

    @Test
    public void bluetoothWithoutPermissionAnswersNo() {
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Device calls throw SecurityException, so every answer below is the helper's
        // no-permission path: no devices found, no connection, no name, even though the device is
        // bonded.
        shadowOf(pad).setShouldThrowSecurityExceptions(true); // as Android 12+ enforces them
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
        BluetoothHelper.createBluetoothConnect();
        BluetoothHelper.scanDevices();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
        assertEquals("[]", BluetoothHelper.getConnectionDevices());
        assertFalse(BluetoothHelper.connectBluetooth(0));
        assertEquals("", BluetoothHelper.getBluetoothName());
        // Without permission the adapter is not switched on.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void deviceTierFromMemoryAgainstOnlineTiers() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB is 3072 MB: above the 2048 limit of ram_le_2g, within the 4096 of ram_le_4g, and
        // sdk_ge_30 also hits, so the mask is 1 | 2 = 3, closing interstitial (bit 1) and banner
        // (bit 2) but not all (bit 4).
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        OnlineParams.set("device_tier_config", "[{\"name\":\"ram_le_2g\",\"max_ram_mb\":2048,\"policy\":4},"
                + "{\"name\":\"ram_le_4g\",\"max_ram_mb\":4096,\"policy\":1},"
                + "{\"name\":\"sdk_ge_30\",\"min_sdk\":30,\"policy\":2}]");
        DeviceTierHelper.initTier();
        assertEquals("ram_le_4g,sdk_ge_30", DeviceTierHelper.getHitTiersDesc());
        assertEquals(3, DeviceTierHelper.getPolicyMask());
        assertTrue(DeviceTierHelper.shouldCloseInterstitial());
        assertTrue(DeviceTierHelper.shouldCloseBanner());
        assertFalse(DeviceTierHelper.shouldCloseAll());
    }

    @Test
    public void tierMaskBits() {
        String[] configs = {"[]", "[{\"name\":\"a\",\"policy\":1}]", "[{\"name\":\"b\",\"policy\":2}]",
                "[{\"name\":\"c\",\"policy\":4}]", "not json"};
        // Policy 1 closes interstitials only, 2 banners only, 4 everything including both others;
        // "[]" closes nothing, and "not json" keeps the previous policy 4.
        boolean[][] expected = {{false, false, false}, {true, false, false}, {false, true, false},
                {true, true, true}, {true, true, true}};
        for (int i = 0; i < configs.length; i++) {
            OnlineParams.set("device_tier_config", configs[i]);
            DeviceTierHelper.initTier();
            // a config that can't be read leaves the last tiers in force
            assertEquals(configs[i], expected[i][0], DeviceTierHelper.shouldCloseInterstitial());
            assertEquals(configs[i], expected[i][1], DeviceTierHelper.shouldCloseBanner());
            assertEquals(configs[i], expected[i][2], DeviceTierHelper.shouldCloseAll());
        }
    }

    @Test
    public void hpeOnAndOff() {
        game();
        shadowOf(app.getPackageManager()).setSystemFeature(HpeExperienceHelper.FEATURE_HPE_EXPERIENCE, true);
        // The feature is read on each call: flipping it in the package manager changes the answer
        // at once.
        assertTrue(HpeExperienceHelper.isHpeExperienceCurrent());
        shadowOf(app.getPackageManager()).setSystemFeature(HpeExperienceHelper.FEATURE_HPE_EXPERIENCE, false);
        assertFalse(HpeExperienceHelper.isHpeExperienceCurrent());
    }

    @Test
    public void installReferrerUtmSource() {
        // The referrer is URL-encoded, so %20 comes back as a space; it is read only once
        // initAfterPrivacy runs.
        InstallReferrerClient.recordInstall("utm_source=ad%20net&utm_medium=cpc");
        UserApp.curApp().initAfterPrivacy();
        assertEquals("ad net", InstallReferrerHelper.getInstance().getAdsUtmSource());
        // Clears the recorded referrer so later tests do not see it.
        InstallReferrerClient.recordInstall(null);
    }

    @Test
    public void oaidFromTheIdentifierSdk() {
        OaidHelper.init(app);
        String oaid = OaidHelper.getOaid();
        assertNotNull(oaid);
        // Round-tripping through UUID.fromString checks the OAID is a UUID in canonical form.
        assertEquals(oaid, UUID.fromString(oaid).toString());
    }

    @Test
    public void qrBitmapAndFile() throws Exception {
        String link = "https://example.org/invite?uid=42";
        Bitmap bitmap = QRCodeHelper.createQrCode(link, 240);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        assertEquals(240, w);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing decodes the pixels back to the link, proving the bitmap is a readable code and not
        // just the right size.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(link, read);

        // getQrCodePath takes width and height separately; the saved file keeps 120 by 150.
        String path = QRCodeHelper.getQrCodePath(link, 120, 150);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(120, saved.getWidth());
        assertEquals(150, saved.getHeight());
    }

    @Test
    public void sensitiveWordResultReachesCallback() throws Exception {
        // The server's word list; a matched word is replaced by as many '*' as it has letters,
        // "darn" giving "****".
        SensitiveWordServer.addWords("darn");
        List<String> results = new ArrayList<>();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                results.add(s);
            }

            @Override
            public void onFailed(String code, String errMsg) {
                results.add("failed " + code);
            }
        };
        // Both answers are read right after these calls, so the callback runs before each check
        // returns; empty text fails with code "1".
        SensitiveWordHelper.checkThirdSensitiveInfo(1, "nickname", "oh darn it", callback);
        SensitiveWordHelper.checkThirdSensitiveInfo(1, "nickname", "", callback);
        JSONObject answer = new JSONObject(results.get(0));
        assertFalse(answer.getBoolean("pass"));
        assertEquals("oh **** it", answer.getString("content"));
        assertEquals("failed 1", results.get(1));
    }

    @Test
    public void shareInviteAndAppStartTheirIntents() throws IOException {
        game();
        // The link gets "?uid=" plus the id and is sent wrapped in a chooser.
        ShareHelper.shareInvite("https://example.org/join", "42");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/join?uid=42", invite.getStringExtra(Intent.EXTRA_TEXT));

        File shot = file("shot.png", 300);
        ShareHelper.shareApp(2, "come and play", "Share", "", new String[]{shot.getPath()});
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.weltaria.game.routefiles/shot.png", uri.toString());
        try (Cursor served = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(300, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void shortcutsSetAndTheirEvents() throws Exception {
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        // The dynamic shortcuts are already in place after boot, "feedback" first.
        assertEquals("feedback", shortcuts.get(0).getId());
        Intent launch = shortcuts.get(0).getIntent();

        ShortcutHelper.uploadShortcutSubmitEvent(launch, "test");
        ShortcutHelper.uploadShortcutFeedbackEvent(launch);
        // Both events report the shortcut as used to ShortcutManager, which records it once.
        assertEquals(Collections.singletonList("feedback"), shadowOf(manager).getReportedShortcutsUsed());
        // Waits on an empty task submitted to the statistic executor before reading its log.
        StatisticHelper.getExecutor().submit(() -> { }).get();
        String events = log("StatisticReporter");
        assertTrue(events, events.contains("shortcut_submit") && events.contains("shortcut_feedback"));

        ShortcutHelper.judgeIsGotoFeedback(launch, "test");
        assertEquals("market://details?id=com.weltaria.game", shadowOf(app).getNextStartedActivity().getDataString());
        ShortcutHelper.judgeIsGotoFeedback(launch, "test");
        // Only the first judgeIsGotoFeedback opens the store page; the second starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lowStorageWarnsAndCallsBackAfterClosing() {
        game();
        boolean[] closed = new boolean[1];
        // Every block available: checkStorage calls back at once and shows no dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        StorageSpaceHelper.checkStorage(() -> closed[0] = true);
        assertTrue(closed[0]);
        assertNull(ShadowAlertDialog.getLatestDialog());

        closed[0] = false;
        // Only 100 of 1,000,000 blocks available: a warning shows, and the callback waits until
        // the positive button is pressed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 100, 100);
        StorageSpaceHelper.checkStorage(() -> closed[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(closed[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(closed[0]);
    }

    @Test
    public void testDeviceUploadSent() throws Exception {
        // Sets ANDROID_ID so the uploaded record can be looked up on the server by it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TestDeviceUploadHelper.getInstance().uploadDevice();
        JSONObject device = TestDeviceServer.device("a1b2c3d4");
        assertEquals("com.weltaria.game", device.getString("package"));
    }

    @Test
    public void watchConnectSendProgressCancelReceive() throws IOException {
        Wearable.pairWatch("watch-1", "Watch", new File(app.getCacheDir(), "on-watch"));
        WatchHelper watch = WatchHelper.getInstance();
        // Slots for connect state, message, first file, second file and cancel results; -1 means
        // not called yet.
        int[] codes = {-1, -1, -1, -1, -1};
        watch.initWatchConnect(state -> codes[0] = state);
        watch.sendMessageToWatch("hello", code -> codes[1] = code);
        assertEquals(1, codes[0]);
        assertEquals(1, codes[1]);
        // A message arrives on the watch as its path "/game/message" plus the text.
        assertEquals(Collections.singletonList("/game/message:hello"), Wearable.messagesOnWatch());

        idle();
        String save = file("save.dat", 40 * 1024).getPath();
        watch.sendFileToWatch(save, code -> codes[2] = code);
        runUntilStarted(watch, save);
        // Progress reads 40 after the first chunk; idle then runs the remaining chunks, so the
        // callback reports 1 and the whole 40 KiB is on the watch.
        assertEquals(40, watch.querySendFileProgress(save));
        idle();
        assertEquals(1, codes[2]);
        assertEquals(40 * 1024, new File(Wearable.watchStorage(), "save.dat").length());

        String replay = file("replay.dat", 40 * 1024).getPath();
        watch.sendFileToWatch(replay, code -> codes[3] = code);
        runUntilStarted(watch, replay);
        // Cancelled after the first chunk: the cancel answers 1, the transfer itself answers 0,
        // and no partial file stays on the watch.
        watch.cancelFileToWatch(replay, code -> codes[4] = code);
        idle();
        assertEquals(1, codes[4]);
        assertEquals(0, codes[3]);
        assertFalse(new File(Wearable.watchStorage(), "replay.dat").exists());

        List<String> received = new ArrayList<>();
        watch.receiveMessageFromWatch(new ReceiveDataFromWatchCallBack() {
            @Override
            public void onConnect(int state) {
                received.add("state " + state);
            }

            @Override
            public void onReceiveMessage(String message) {
                received.add(message);
            }

            @Override
            public void onReceiveFile(String filePath) {
                received.add(new File(filePath).length() + " " + filePath);
            }
        });
        Wearable.sendFromWatch("/game/message", "score 7".getBytes());
        Wearable.sendFileFromWatch("steps.csv", new byte[]{1, 2, 3, 4});
        assertEquals("state 1", received.get(0));
        assertEquals("score 7", received.get(1));
        // A file from the watch is saved under files/watch in its own name, here 4 bytes long.
        assertEquals("4 " + new File(app.getFilesDir(), "watch/steps.csv").getPath(), received.get(2));
        // Unpairs so the paired watch does not carry into later tests.
        Wearable.unpairWatch();
    }

    @Test
    public void gameScreenStartsTheMemoryReportsWhenEnabled() throws Exception {
        // Enables memory reports every 30 seconds and resets the helper's singleton so it reads
        // these settings.
        OnlineParams.set("device_performance_collect_enable", "1", "device_performance_collect_period", "30");
        CoreBoot.setStatic(DevicePerformanceHelper.class, "instance", null);
        game();
        assertEquals(1, memoryReports(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // One report when the game screen starts, none more after 29 s, and the second exactly at
        // 30 s.
        assertEquals(1, memoryReports(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, memoryReports(2));
        assertTrue(log("StatisticReporter").contains("scenes=1"));
    }

    /** How many memory reports were sent, waiting up to 1 s for n of them. */
    private static int memoryReports(int n) throws Exception {
        int count = 0;
        for (int i = 0; i < 20 && count < n; i++) {
            Thread.sleep(50);
            StatisticHelper.getExecutor().submit(() -> { }).get();
            // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
            // occurrence, even one at the end of the log.
            count = log("StatisticReporter").split("event performance_info_run", -1).length - 1;
        }
        return count;
    }

    @Test
    public void copyImageToAlbum() throws IOException {
        GameAct game = game();
        File picture = file("photo.png", 500);
        int[] result = {-1};
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Captures the bytes written to the first image the MediaStore insert creates, id 1.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        CopyFileUtil.getInstance().copyToSystemDcim(game, picture.getPath(), r -> result[0] = r);
        assertEquals(CopyFileUtil.ResultCallback.RESULT_SUCCESS, result[0]);
        assertEquals(500, album.size());
        android.content.ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString("relative_path"));
        // The copy goes to Pictures under a name of "photo", digits and ".png".
        assertTrue(values.getAsString("_display_name").matches("photo\\d+\\.png"));
    }
}
