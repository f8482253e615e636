// Stand-in for ijkplayer's player.widget.media.IjkVideoView (the app's copy of the ijk example view).
// No renderer is rebuilt: it is Android's own VideoView, with the ijk listener types adapted onto
// MediaPlayer's and the extra calls PlayActivity makes (getTcpSpeed, release).
package player.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * getTcpSpeed estimates speed from local file size and play position, unlike ijkplayer, which
 * reports measured network read speed.
 */
public class IjkVideoView extends VideoView {
    // the player as the ijk listeners see it
    private final IMediaPlayer mMediaPlayer = new IMediaPlayer() {
    };
    private File mVideoFile;
    private long mSampleTime = -1;
    private long mSampleBytes;
    private long mTcpSpeed;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        if (path != null && path.startsWith("file://")) {
            mVideoFile = new File(Uri.parse(path).getPath());
        } else if (path != null && path.startsWith("/")) {
            mVideoFile = new File(path);
        } else {
            mVideoFile = null;
        }
        mSampleTime = -1;
        mSampleBytes = 0;
        mTcpSpeed = 0;
        super.setVideoPath(path);
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                l.onPrepared(mMediaPlayer);
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(mMediaPlayer);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener l) {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(mMediaPlayer, what, extra);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener l) {
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(mMediaPlayer, what, extra);
            }
        });
    }

    /**
     * Bytes per second the player went through in the file since the last sample (samples at least
     * 1 s apart; calls in between return the last value). The bytes read are the file's share up to
     * the play position: length * position / duration. 0 for a source that is not a local file.
     */
    public long getTcpSpeed() {
        long now = SystemClock.elapsedRealtime();
        if (mSampleTime < 0 || now - mSampleTime >= 1000) {
            long bytes = readBytes();
            mTcpSpeed = mSampleTime < 0 ? 0 : Math.max(0, bytes - mSampleBytes) * 1000 / (now - mSampleTime);
            mSampleBytes = bytes;
            mSampleTime = now;
        }
        return mTcpSpeed;
    }

    private long readBytes() {
        int duration = getDuration();
        if (mVideoFile == null || duration <= 0) {
            return 0;
        }
        return mVideoFile.length() * Math.max(0, getCurrentPosition()) / duration;
    }

    public void release() {
        stopPlayback();
    }
}
