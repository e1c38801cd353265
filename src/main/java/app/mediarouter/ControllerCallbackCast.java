/*
 * Casts any object to MediaRouter2.ControllerCallback; other types throw ClassCastException, and
 * null passes through.
 */
package app.mediarouter;

import android.media.MediaRouter2.ControllerCallback;

public final class ControllerCallbackCast {

    public static ControllerCallback asControllerCallback(Object callback) {
        return (ControllerCallback) callback;
    }
}
