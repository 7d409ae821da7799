// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.core;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.media.VolumeInfo;

public final class Manager implements DefaultLifecycleObserver {

    private final List<Playback> playbacks = new ArrayList<>();
    private VolumeInfo volumeInfo = new VolumeInfo(false, 1f);

    public Manager(FragmentActivity activity) {
        activity.getLifecycle().addObserver(this);
    }

    /** Every bound view plays here; buckets only matter to Kohii for scrolling lists of players. */
    public Manager addBucket(View... views) {
        return this;
    }

    void add(Playback playback) {
        playbacks.add(playback);
        playback.setVolumeInfo(volumeInfo);
    }

    public void play(Playable playable) {
        playable.player.play();
    }

    public void pause(Playable playable) {
        playable.player.pause();
    }

    public void applyVolumeInfo(VolumeInfo volumeInfo, Object target, Scope scope) {
        // Target and scope are ignored here; Kohii applies the volume only within the given scope.
        this.volumeInfo = volumeInfo;
        for (Playback playback : playbacks) {
            playback.setVolumeInfo(volumeInfo);
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        for (Playback playback : playbacks) {
            playback.getPlayable().player.pause();
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        for (Playback playback : playbacks) {
            playback.getPlayable().player.release();
        }
        playbacks.clear();
    }
}
