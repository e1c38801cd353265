/*
 * Creates an AudioFocusRequest.Builder for the given focus-gain type.
 */
package audio;

import android.media.AudioFocusRequest;

public final class AudioFocusHelper {

    public static AudioFocusRequest.Builder createBuilder(int type) {
        return new AudioFocusRequest.Builder(type);
    }
}
