// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.exoplayer;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;

import kohii.v1.core.Manager;
import kohii.v1.core.Playback;

public final class Kohii {

    private Manager manager;

    public static Kohii get(Context context) {
        // New on each call, unlike Kohii's single instance per application.
        return new Kohii();
    }

    /** The manager of the screen's playbacks; they pause when it stops and go when it is destroyed. */
    public Manager register(FragmentActivity activity) {
        manager = new Manager(activity);
        return manager;
    }

    public Manager getManager() {
        return manager;
    }

    public ControlDispatcher createControlDispatcher(Playback playback) {
        return new DefaultControlDispatcher();
    }

    /** Nothing here locks a manager, so there is nothing to unlock. */
    public void unlockManager(Manager manager) {
    }
}
