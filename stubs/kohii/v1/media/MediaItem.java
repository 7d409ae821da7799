// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.media;

import android.net.Uri;

public class MediaItem {
    private final Uri uri;

    public MediaItem(Uri uri, String type, Object mediaDrm) {
        // Type and mediaDrm are ignored here.
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
