/*
 * Runs the app in a single Robolectric test and drives it from the host. It opens the launcher
 * activity, then advances the main looper in 500 ms slices. After each slice it prints new log
 * lines, follows any activity that was started, prints the screen when its text changed, and tries
 * the next queued press. Shared state ties these steps together: `presses` is consumed from the
 * head, `logsShown` and `screenShown` remember what was already printed, `screen` is the current
 * activity, and `permissionsAnswered` hides a prompt once it has been answered. A shutdown hook
 * prints the remaining log if the process ends before the loop does.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of `./start`: Robolectric has made the Application from the manifest; this
 * starts the launcher Activity, lets time pass on the main looper, prints the log and the texts
 * on screen, and presses the buttons named in the arguments, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Presses in argument order; the head is removed only once its target is found, so later
     * presses wait for earlier ones.
     */
    private final LinkedList<String> presses = new LinkedList<>();
    /**
     * Index of the first log entry not yet printed; it relies on ShadowLog's list only growing.
     */
    private int logsShown;
    /**
     * Starts empty, so the first screen is always printed.
     */
    private String screenShown = "";
    private ActivityController<? extends Activity> screen;
    /**
     * Compared by identity, because the shadow keeps returning the last request even after it has
     * been answered.
     */
    private PermissionsRequest permissionsAnswered;
    /**
     * Volatile because the shutdown hook reads it on its own thread.
     */
    private volatile boolean done;

    @Test
    public void start() throws Exception {
        // All arguments arrive in one system property, one press per line; blank lines are
        // skipped, and a missing property gives no presses.
        for (String a : System.getProperty("start.args", "").split("\n")) {
            if (!a.isEmpty()) presses.add(a);
        }
        // Runs only when the process exits before `done` is set, that is, while the app was still
        // being driven.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (done) return;
            printLogs();
            System.out.println("== the app exited");
        }));
        Application app = RuntimeEnvironment.getApplication();
        // These four are registered as dangerous, so they need a runtime request; the others are
        // registered as normal.
        List<String> dangerous = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        for (String name : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}) {
            // Android knows its own permissions; Robolectric only those it is told of.
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = dangerous.contains(name) ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
        // `open` reads the intent's component, so the launcher intent must name one.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        int quiet = 0;
        // At most 240 slices (120 s of looper time); the loop also stops after 20 quiet slices in
        // a row, which is 10 s with no screen change and no press.
        for (int ms = 0; ms < 120_000 && quiet < 20; ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            printLogs();
            Intent started = shadowOf(app).getNextStartedActivity();
            // Dropping such an intent matters because `open` would fail on its null component.
            if (started != null && started.getComponent() == null) started = null; // the permission screen
            // The finishing activity is taken through pause, stop and destroy so its callbacks
            // run; `screen` still points at it until another activity opens.
            if (screen.get().isFinishing()) screen.pause().stop().destroy();
            if (started != null) open(started);
            // Because `||` short-circuits, nothing is pressed in a slice whose screen changed, so
            // every screen is printed before anything on it is pressed; either event resets
            // `quiet`.
            quiet = printScreen() || press() ? 0 : quiet + 1;
        }
        printLogs();
        done = true;
        if (!presses.isEmpty()) System.out.println("== not pressed (not on screen): " + presses);
    }

    private void open(Intent intent) throws Exception {
        // Fails if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start activity " + cls.getName());
        // `setup()` takes the activity through creation to resumed and visible.
        screen = Robolectric.buildActivity(cls, intent).setup();
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Prints only the entries added since the last call, so each log line appears once.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem l = logs.get(logsShown);
            // `l.type` is the Log priority, and `type - 1` indexes the letters: WARN (5) gives
            // index 4, 'W'; ASSERT (7) gives 'A'; 1 or less clamps to 'V'.
            System.out.println("log " + "VVDIWEA".charAt(Math.max(0, l.type - 1)) + "/" + l.tag + ": " + l.msg);
        }
    }

    private PermissionsRequest pendingPermissions() {
        // A later request on the same activity is a new object, so it shows again.
        PermissionsRequest r = shadowOf(screen.get()).getLastRequestedPermission();
        return r == permissionsAnswered ? null : r;
    }

    private View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is considered; while it is showing, it is read and pressed
        // instead of the activity.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : screen.get().getWindow().getDecorView();
    }

    private boolean printScreen() {
        List<String> texts = new ArrayList<>();
        collect(top(), texts, null);
        PermissionsRequest p = pendingPermissions();
        // For example "MainActivity: [Hello, [OK]]", where the inner brackets mark a clickable
        // text.
        String now = screen.get().getClass().getSimpleName() + ": " + texts
                + (p == null ? "" : " + Android asks for " + Arrays.toString(p.requestedPermissions) + " [Allow] [Deny]");
        // Returning false counts the slice as quiet in the caller.
        if (now.equals(screenShown)) return false;
        screenShown = now;
        System.out.println("== screen " + now);
        return true;
    }

    /**
     * Works in two modes. With `texts`, it gathers every visible non-empty text in depth-first
     * order. With `find`, it returns the first visible clickable TextView whose text equals it. A
     * view that is not VISIBLE is skipped together with its subtree.
     */
    private View collect(View v, List<String> texts, String find) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            // A non-clickable text equal to `find` is not a hit, and the search goes on past it.
            if (t.equals(find) && v.isClickable()) return v;
            if (texts != null) texts.add(v.isClickable() ? "[" + t + "]" : t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = collect(((ViewGroup) v).getChildAt(i), texts, find);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private boolean press() {
        if (presses.isEmpty()) return false;
        String text = presses.peek();
        PermissionsRequest p = pendingPermissions();
        // Allow and Deny answer the prompt only while one is pending; otherwise they are looked
        // for as ordinary buttons.
        if (p != null && (text.equals("Allow") || text.equals("Deny"))) {
            int[] results = new int[p.requestedPermissions.length];
            Arrays.fill(results, text.equals("Allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Granting in the shadow application makes later permission checks report granted;
            // Deny only sends the denied results.
            if (text.equals("Allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
            permissionsAnswered = p;
            System.out.println("== press " + presses.poll());
            // Every requested permission gets the same answer.
            screen.get().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
            return true;
        }
        View button = collect(top(), null, text);
        if (button == null) return false;
        // The press is removed from the queue only after its button was found.
        System.out.println("== press " + presses.poll());
        button.performClick();
        return true;
    }
}
