// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.core;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class Playable {

    final SimpleExoPlayer player;
    private final Object renderer;

    Playable(SimpleExoPlayer player, Object renderer) {
        this.player = player;
        this.renderer = renderer;
    }

    /** Whether it is meant to play (it may still be buffering). */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public Object getRenderer() {
        return renderer;
    }
}
