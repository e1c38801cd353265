package zenlarel;

import android.window.OnBackInvokedCallback;

public final class ZenlaRelCompat {
    public static boolean isZenlaRelCallback(Object callback) {
        return callback instanceof OnBackInvokedCallback;
    }
}
