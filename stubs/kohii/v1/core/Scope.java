// Stand-in for Kohii 1.1.0 (im.ene.kohii), which is served but built on ExoPlayer 2.11.3 and fails on the
// served 2.14.2 (Util.getNetworkType is gone): just what PlayerAdapter calls, the playing done by ExoPlayer 2.14.2.
package kohii.v1.core;

public enum Scope {
    GLOBAL
}
