// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer: the listener interfaces and info
// codes PlayActivity uses. The codes equal android.media.MediaPlayer's, which IjkVideoView hands on.
package tv.danmaku.ijk.media.player;

/**
 * Declares no player methods, unlike ijkplayer's full player interface.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
