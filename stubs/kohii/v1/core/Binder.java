// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.core;

import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kohii.v1.exoplayer.Kohii;
import kohii.v1.media.MediaItem;

public final class Binder {

    /**
     * Tag and preload are never read here; Kohii uses them to reuse a playback across binds and to
     * prepare early.
     */
    public static final class Options {
        private Object tag;
        private boolean preload;
        private int repeatMode;
        private Playback.Controller controller;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public void setPreload(boolean preload) {
            this.preload = preload;
        }

        public void setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
        }

        public void setController(Playback.Controller controller) {
            this.controller = controller;
        }
    }

    private final Kohii kohii;
    private final MediaItem media;
    private final Options options = new Options();

    public Binder(Kohii kohii, MediaItem media) {
        this.kohii = kohii;
        this.media = media;
    }

    public Options getOptions() {
        return options;
    }

    /** Plays the media in the container, a PlayerView, and hands the playback to the callback. */
    public void bind(ViewGroup container, Function1<? super Playback, Unit> callback) {
        PlayerView view = (PlayerView) container;
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(container.getContext()).build();
        player.setRepeatMode(options.repeatMode);
        player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(media.getUri()));
        Playback playback = new Playback(kohii.getManager(), new Playable(player, view));
        kohii.getManager().add(playback);
        view.setPlayer(player);
        if (options.controller != null) {
            options.controller.setupRenderer(playback, view);
        }
        callback.invoke(playback);
        player.prepare();
        player.setPlayWhenReady(options.controller == null || options.controller.kohiiCanStart());
    }
}
