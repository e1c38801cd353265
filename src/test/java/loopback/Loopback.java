package loopback;

import android.app.Application;
import android.os.Looper;

import com.common.common.CoreBoot;
import com.common.common.UserAppEnv;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the core, loads the native library the way the app does and points the code's hosts at a
 * fresh stand-in server.
 */
public final class Loopback {

    public static LoopbackServer start() throws IOException {
        Application app = CoreBoot.boot();
        UserAppEnv.initStaticLibrary(app);
        LoopbackServer server = LoopbackServer.start(0);
        System.setProperty(LoopbackServer.SETTING, server.url());
        return server;
    }

    /** Runs the main looper until the result is set (callbacks come there or on network threads). */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
