// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the native ffmpeg player).
// No native library exists here: playback goes through Android's own MediaPlayer inside
// player.widget.media.IjkVideoView, so loading the libraries and profiling only note the call.
package tv.danmaku.ijk.media.player;

import android.util.Log;

public final class IjkMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    private static volatile boolean mIsLibLoaded = false;

    /**
     * Loads no native library, unlike ijkplayer, which loads its native libraries here.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsLibLoaded) {
                mIsLibLoaded = true;
                Log.i(TAG, "using android.media.MediaPlayer, no native libraries to load");
            }
        }
    }

    public static void native_profileBegin(String libName) {
        Log.i(TAG, "profileBegin " + libName);
    }
}
