// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkLibLoader (custom native library loader).
// Only its type is used: PlayActivity passes null to IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

/**
 * Lacks ijkplayer's loadLibrary(String) method.
 */
public interface IjkLibLoader {
}
