// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.core;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.media.VolumeInfo;

public final class Playback {

    /**
     * Only Binder.bind uses this controller here, asking kohiiCanStart and setupRenderer;
     * kohiiCanPause and teardownRenderer are never called, unlike Kohii, which consults them.
     */
    public interface Controller {
        default boolean kohiiCanPause() {
            return true;
        }

        default boolean kohiiCanStart() {
            return true;
        }

        default void setupRenderer(Playback playback, Object renderer) {
        }

        default void teardownRenderer(Playback playback, Object renderer) {
        }
    }

    /**
     * Only onPlaying, onPaused, onEnded and onError ever fire in this stub, driven by ExoPlayer's
     * events; onRendered, onBuffering and onVideoSizeChanged never do, unlike Kohii.
     */
    public interface StateListener {
        default void onRendered(Playback playback) {
        }

        default void onBuffering(Playback playback, boolean playWhenReady) {
        }

        default void onPlaying(Playback playback) {
        }

        default void onPaused(Playback playback) {
        }

        default void onEnded(Playback playback) {
        }

        default void onVideoSizeChanged(Playback playback, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        default void onError(Playback playback, Exception exception) {
        }
    }

    private final Manager manager;
    private final Playable playable;
    private final List<StateListener> listeners = new ArrayList<>();
    private VolumeInfo volumeInfo;

    Playback(Manager manager, Playable playable) {
        this.manager = manager;
        this.playable = playable;
        playable.player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                for (StateListener listener : new ArrayList<>(listeners)) {
                    if (isPlaying) {
                        listener.onPlaying(Playback.this);
                    } else if (playable.player.getPlaybackState() == Player.STATE_ENDED) {
                        listener.onEnded(Playback.this);
                    } else {
                        listener.onPaused(Playback.this);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                for (StateListener listener : new ArrayList<>(listeners)) {
                    listener.onError(Playback.this, error);
                }
            }
        });
    }

    public Playable getPlayable() {
        return playable;
    }

    public Manager getManager() {
        return manager;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }

    void setVolumeInfo(VolumeInfo volumeInfo) {
        this.volumeInfo = volumeInfo;
        playable.player.setVolume(volumeInfo.getMute() ? 0f : volumeInfo.getVolume());
    }

    public void addStateListener(StateListener listener) {
        listeners.add(listener);
    }
}
