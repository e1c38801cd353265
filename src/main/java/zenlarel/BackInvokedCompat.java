/*
 * Reports whether the given object implements the platform's back-invocation callback type.
 */
package zenlarel;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCompat {
    public static boolean isOnBackInvokedCallback(Object callback) {
        return callback instanceof OnBackInvokedCallback;
    }
}
