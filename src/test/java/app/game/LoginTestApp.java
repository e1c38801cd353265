package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.common.account.utils.AccountRequester;
import com.common.account.view.DialogManager;
import com.common.common.CoreBoot;
import com.common.common.UserAppHelper;
import com.weltaria.game.GameAct;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;

/**
 * Boots the framework and starts the game screen for one test, and reads the numbered callbacks the
 * game screen got. The account system is started by the app's own start: UserApp (Robolectric makes
 * the manifest's Application for each test) and the game screen. Robolectric keeps static fields
 * from test to test, so the other login singletons are emptied first.
 */
public final class LoginTestApp {

    public final Application app;
    public final GameAct game;

    private LoginTestApp() {
        app = CoreBoot.boot();
        for (Object single : new Object[]{e0.LoginManager.getInstance(), e0.AccountManager.getInstance(),
                AccountRequester.getInstance(), DialogManager.getInstance()}) {
            clear(single);
        }
        CoreBoot.setStatic(com.common.account.view.LoginViewHelper.class, "loginFromUi", false);
        CoreBoot.setStatic(com.common.account.utils.LoginMigrator.class, "sInstance", null);
        CoreBoot.setStatic(com.google.android.gms.games.PlayGamesSdk.class, "signedIn", false);
        UserAppHelper.getTopActivity(); // the activity stack records from here on
        game = Robolectric.buildActivity(GameAct.class).setup().get();
        idle(0);
    }

    public static LoginTestApp start() {
        return new LoginTestApp();
    }

    /** Empties a singleton: maps cleared, other non-final fields back to their defaults. */
    private static void clear(Object single) {
        try {
            for (Field f : single.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.get(single) instanceof Map) {
                    ((Map<?, ?>) f.get(single)).clear();
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    Class<?> t = f.getType();
                    f.set(single, t == boolean.class ? false : t == long.class ? 0L : t == int.class ? (Object) 0 : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The callbacks the game screen got, one "cd <code> <json>" line each. */
    public String callbacks() {
        android.view.ViewGroup content = game.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** The payload of the last callback with this code, waiting up to 2 s (sign-in answers from a worker thread); null if none came. */
    public JSONObject last(String code) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(10);
            String[] lines = callbacks().split("\n");
            for (int j = lines.length - 1; j > 0; j--) {
                if (lines[j].startsWith("cd " + code + " ")) {
                    return new JSONObject(lines[j].substring(4 + code.length()));
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Waits up to 2 s for the n-th callback with this code. */
    public void await(String code, int n) throws InterruptedException {
        for (int i = 0; i < 200 && count(code) < n; i++) {
            idle(10);
            Thread.sleep(10);
        }
    }

    public int count(String code) {
        idle(0);
        int n = 0;
        for (String line : callbacks().split("\n")) if (line.startsWith("cd " + code + " ")) n++;
        return n;
    }
}
