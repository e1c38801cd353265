/*
 * Declares the contract for a media player: data source setup, prepare, playback control, seeking,
 * speed, volume and looping, position and duration queries, and output through a SurfaceTexture or
 * a renderer. Nested interfaces define callbacks for player events, size changes, progress and a
 * boolean state change.
 */
package player;

import android.graphics.SurfaceTexture;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

import media.TrackInfo;

public interface Player2 {
    long getBufferedPosition();

    long getCurrentPosition();

    long getDuration();

    TrackInfo getTrackInfo();

    int getVolume();

    boolean isLooping();

    void mute();

    void pause();

    void prepare();

    void release();

    void seekTo(long position);

    void setDataSource(boolean flag, String source);

    void setListener(PlayerEventListener listener);

    boolean setRenderer(qvw renderer);

    boolean setSpeed(float speed);

    void setSurface(SurfaceTexture surfaceTexture);

    void stop();

    int getCurrentState();

    boolean isPlaying();

    boolean isPrepared();

    BindableView getView();

    public interface PlayerEventListener {
        /**
         * Error and info callbacks report the playback position together with a numeric code.
         */
        void onError(long position, int code);

        void onInfo(long position, int code);

        void onPrepared();

        void onTimeUpdate(long current, long duration);
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    public interface ProgressListener {
        void onPause();

        void onProgress(long current, long duration);

        void onResume();

        void onStart();

        void onStop();
    }

    public interface StateListener {
        void onStateChanged(boolean state);
    }
}
