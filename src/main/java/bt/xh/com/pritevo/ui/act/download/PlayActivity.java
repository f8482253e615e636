/*
 * Plays a video while it is still downloading: initPlayer hands the torrent path from the launch
 * extras to the shared DownloadManager task and starts it, and four seconds later handler message
 * 5 takes the task's play URL and gives it to the IjkVideoView. Once the player is prepared,
 * onPrepared stores the duration, attaches the touch gestures and starts playback. Nearly all UI
 * work passes through one main-looper Handler keyed by message numbers: progress ticks, hiding
 * controls, applying a pending seek, hiding gesture feedback, starting playback, and stall hints.
 * A background thread watches the loading spinner and posts stall hints. Drags on the touch area
 * seek, or change volume or brightness, and the change is committed when the finger lifts.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PayManager;

import com.xunlei.downloadlib.parameter.XLTaskInfo;

import down.ByteFormat;
import down.DownloadManager;

import java.util.Date;

import player.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Description: 在线播放（边下边播）
 */
public class PlayActivity extends Activity implements
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    private final String TAG = PlayActivity.class.getSimpleName();
    //view部分
    private LinearLayout brightnessBox;
    private LinearLayout volumeBox;
    private LinearLayout fastForwardBox;
    private LinearLayout loadingBox;
    private TextView hintText;
    private ImageView volumeIcon;
    private TextView volumeText;
    private TextView brightnessText;
    private TextView fastForwardText;
    private TextView fastForwardTargetText;
    private TextView fastForwardTotalText;
    private TextView currentTimeText;
    private TextView endTimeText;
    private TextView speedText;
    // play参数
    private IjkVideoView videoView;
    /**
     * True while the seek bar, time labels, play button and fullscreen button are shown; the
     * progress tick in message 1 only reschedules itself while this is set.
     */
    private boolean controlsVisible = false;
    /**
     * Screen brightness when the current brightness gesture began, or -1 when no gesture is
     * active; resetGesture clears it so the next drag reads the window value again.
     */
    private float startBrightness = -1f;
    /**
     * Stream volume when the current volume gesture began, or -1 when no gesture is active.
     */
    private int startVolume = -1;
    /**
     * Pending seek position in milliseconds set by fastForward; -1 means none, and message 3
     * applies it and sets it back to -1.
     */
    private int seekTarget = -1;
    /**
     * Screen width in pixels read once in initPlayer; a vertical drag starting right of half this
     * width changes volume, otherwise brightness.
     */
    private int screenWidth;
    private int hideDelayMillis = 2000; //  控制器隐藏延时时间
    private boolean checkSpeed = false;
    /**
     * Set while the seek bar thumb is held, so the progress tick stops and does not move the thumb
     * under the finger.
     */
    private boolean isTouchSeeking = false; //  当前是否处于正在拖拽进度条状态 默认为false
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Playback length in milliseconds, set in onPrepared and refreshed by each updateProgress; the
     * seek bar listener maps its 0..100 value onto it.
     */
    private int duration;
    /**
     * Position in milliseconds that onResume seeks back to.
     */
    private int savedPosition;
    // 播放状态
    private int STATE_IDLE = -1;
    private int STATE_START = 0;
    private int STATE_LOADING = 1;
    private int STATE_BUFFERING = 2;
    private int STATE_PAUSED = 3;
    private int STATE_COMPLETED = 4;
    private int currentState = STATE_START;
    //view部分
    private SeekBar seekBar;
    private ImageView playStatusView;//中间控制播放图标
    private ImageView fullScreenButton;//大小切换
    private String torrentPath;
    private String fileSaveDirectory;
    private int torrentIndex;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Process-wide download manager; its task is configured in prepareVideo, read for the play URL
     * and download progress, and released in onDestroy.
     */
    private DownloadManager xlManager = DownloadManager.getInstance();
    /**
     * Bound to the main looper so every message runs on the UI thread, including messages 7, 8 and
     * 9 posted by the watch thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Progress tick: the next tick is lined up with the next whole second of playback,
                // e.g. position 12300 gives a 700 ms delay. The chain stops while dragging or when
                // controls are hidden, and showControls starts it again.
                case 1:
                    int pos = updateProgress();
                    if (!isTouchSeeking && controlsVisible) {
                        sendMessageDelayed(
                                obtainMessage(1), 1000 - (pos % 1000));
                        updatePlayButton();
                    }
                    break;
                case 2:
                    hideControls(false);
                    break;
                // Commits a drag seek after the finger lifts and resumes playback if the player
                // was paused.
                case 3:
                    if (seekTarget >= 0) {
                        videoView.seekTo(seekTarget);
                        seekTarget = -1;
                        if (!videoView.isPlaying()) {
                            togglePlayPause();
                        }
                    }
                    break;
                // Hides the volume, brightness and seek feedback boxes; resetGesture posts this
                // 500 ms after a gesture so the final value stays visible briefly.
                case 4:
                    volumeBox.setVisibility(View.GONE);
                    brightnessBox.setVisibility(View.GONE);
                    fastForwardBox.setVisibility(View.GONE);
                    break;
                // Sent four seconds after onCreate so the download task has time to produce a
                // local play URL; with no URL the screen closes.
                case 5:// 开始播放
                    String playUrl = xlManager.getTask().getPlayUrl();
                    if (TextUtils.isEmpty(playUrl)) {
                        Toast.makeText(PlayActivity.this, "没有播放资源地址，退出播放任务。", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    videoView.setVideoPath(playUrl);
                    videoView.seekTo(0);
                    break;
                case 7:
                    hintText.setText("如长时间不能下载或者下载缓慢，卡顿。可能是该资源暂时暂时信号不强");
                    break;
                case 8:
                    hintText.setText("如果下载速度缓慢，可以先暂停一会再播放哦~");
                    break;
                // Posted by the watch thread so the progress refresh runs on the UI thread.
                case 9:
                    updateProgress();
                    break;
            }
        }
    };
    /**
     * Play button toggles playback and restarts the hide countdown. Fullscreen button switches
     * orientation based on the requested orientation, so any request other than landscape,
     * including the initial unspecified one, goes to landscape.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.app_video_play) {
                togglePlayPause();
                showControls(hideDelayMillis);
            }
            if (v.getId() == R.id.app_video_full) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
                } else {
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
                }
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("shea", "change");
            // Maps the 0..100 bar value onto milliseconds, e.g. duration 600000 and progress 25
            // gives 150000. The multiply by 1.0 makes the math floating point, so duration * progress
            // cannot overflow int for long videos.
            int newPosition = (int) (duration * progress * 1.0 / 100);
            String time = formatTime(newPosition);
            // With live seek the player follows the thumb on every change; otherwise the seek
            // waits for onStopTrackingTouch.
            if (isLiveSeek) {
                videoView.seekTo(newPosition);
            }
            currentTimeText.setText(time);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.e("shea", "start");
            isTouchSeeking = true;
            showControls(3600000);
            handler.removeMessages(1);
            if (isLiveSeek) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.e("shea", "stop");
            if (!isLiveSeek) {
                videoView.seekTo((int) (duration * seekBar.getProgress() * 1.0 / 100));
            }
            showControls(hideDelayMillis);
            // showControls just queued an immediate tick; removing it and restarting one second
            // later gives the player time to reach the new position before the bar is read again.
            handler.removeMessages(1);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isTouchSeeking = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    private boolean isLiveSeek = false;
    /**
     * Assigned in onPrepared; its width and height turn drag distances into fractions for the
     * gesture methods.
     */
    private View touch_area;

    // Shared with the watch thread.
    volatile boolean bufferingSlow = false;
    /**
     * Epoch seconds when the watch thread first saw the spinner in the current stall; 0 means not
     * timed yet, and setState(STATE_BUFFERING) resets it.
     */
    volatile long bufferStartTime = 0;
    private boolean keySeeking = false;
    /**
     * Compared with 20 and reset to 0 in onKeyUp for the down key.
     */
    private int keyDownCount = 0;
    /**
     * One-shot flag so addFreeCount runs at most once per screen instance.
     */
    private boolean speedChecked = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xl_play_video);
        Log.e(TAG, "onCreate");
        initPlayer();
        bindViews();
        bindListeners();
        startProgressThread();
        handler.sendEmptyMessageDelayed(5, 4000L);
    }

    /**
     * 播放相关控件
     */
    private void bindViews() {
        // Must run before bindListeners and before any handler message, since every message
        // handler touches these views.
        loadingBox = findViewById(R.id.app_video_loading);
        fullScreenButton = findViewById(R.id.app_video_full);
        playStatusView = findViewById(R.id.app_video_play);
        seekBar = findViewById(R.id.app_video_seekBar);
        hintText = findViewById(R.id.play_hint);
        currentTimeText = findViewById(R.id.app_video_currentTime);
        endTimeText = findViewById(R.id.app_video_endTime);
        volumeIcon = findViewById(R.id.app_video_volume_icon);
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        volumeBox = findViewById(R.id.app_video_volume_box);
        volumeText = findViewById(R.id.app_video_volume);
        brightnessText = findViewById(R.id.app_video_brightness);
        speedText = findViewById(R.id.app_video_speed);
        fastForwardBox = findViewById(R.id.app_video_fastForward_box);
        fastForwardText = findViewById(R.id.app_video_fastForward);
        fastForwardTargetText = findViewById(R.id.app_video_fastForward_target);
        fastForwardTotalText = findViewById(R.id.app_video_fastForward_all);
        videoView = findViewById(R.id.video_view);
    }

    private void bindListeners() {
        playStatusView.setOnClickListener(clickListener);
        fullScreenButton.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The activity itself receives the player's prepared, completion, error and info
        // callbacks.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
    }

    // Reads the launch extras, starts the download task and loads the player libraries
    private void initPlayer() {
        // The application context is passed so the download manager does not hold this activity.
        xlManager.init(getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Intent intent = getIntent();
        torrentPath = intent.getStringExtra("videoPath");
        fileSaveDirectory = intent.getStringExtra("fileSavePath");
        torrentIndex = intent.getIntExtra("videoIndex", 0);
        // Without a torrent path the screen shows a message and finishes.
        if (org.apache.commons.lang3.StringUtils.isEmpty(torrentPath)) {
            Toast.makeText(this, "没有视频播放资源，退出播放任务.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Rewrites the external storage prefix, e.g. "/storage/emulated/0/Download/a.torrent"
        // becomes "/sdcard/Download/a.torrent".
        torrentPath = torrentPath.replace("/storage/emulated/0/", "/sdcard/");
        prepareVideo(torrentPath, torrentIndex, fileSaveDirectory);
        // The native player libraries are loaded here, before the video view is given a path in
        // message 5.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Starts this screen with the extras that initPlayer reads; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void launch(Context context, String torrentPath, String fileSaveDirectory, int torrentIndex) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoPath", torrentPath);
        intent.putExtra("videoIndex", torrentIndex);
        intent.putExtra("fileSavePath", fileSaveDirectory);
        context.startActivity(intent);
    }

    /**
     * Configures the shared task with the torrent and save directory, then starts the download; an
     * index of 0 or less leaves the task's own file choice.
     */
    private void prepareVideo(String url, int torrentIndex, String fileSaveDirectory) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "没有视频播放资源，退出播放任务.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        xlManager.getTask().setSource(url, fileSaveDirectory);
        if (torrentIndex > 0) {
            xlManager.getTask().setIndex(torrentIndex);
        }
        TextUtils.isEmpty(xlManager.getTask().getPlayUrl());
        xlManager.getTask().start();
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        finish();
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        // Reports the error as not handled.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                //播放器开始buffering的时候
                setState(STATE_LOADING);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                setState(STATE_BUFFERING);
                break;
            case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                Log.i(TAG, "onInfo : i=" + what + ",i1=" + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                setState(STATE_BUFFERING);
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // The gesture detector is created here, so drags and taps only work once the player is
        // prepared.
        duration = videoView.getDuration();

        final GestureDetector gestureDetector = new GestureDetector(
                this, new TouchGestureListener());

        touch_area = findViewById(R.id.touch_area);
        touch_area.setClickable(true);
        touch_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector consumes taps; otherwise, a finger lift ends the drag, and
                // resetGesture commits any pending seek and clears the volume and brightness
                // baselines.
                if (gestureDetector.onTouchEvent(motionEvent)){
                    return  true;
                }
                if (((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) ){
                    resetGesture();
                }
                return false;
            }
        });

        videoView.start();
    }

    /**
     * Stores and returns the current position so onResume can seek back to it.
     */
    public int savePosition() {
        savedPosition = videoView.getCurrentPosition();
        return savedPosition;
    }

    /**
     * Three cases: after completion it restarts from 0; while playing it saves the position and
     * pauses; otherwise it starts. The button icon is refreshed afterwards in each case.
     */
    private void togglePlayPause() {
        if (currentState == STATE_COMPLETED) { //从新开始
            savedPosition = 0;
            videoView.seekTo(0);
            videoView.start();
        } else if (videoView.isPlaying()) { //暂停状态
            savePosition();
            setState(STATE_PAUSED);
            videoView.pause();
        } else { //开始播放
            videoView.start();
        }
        updatePlayButton();
    }

    /**
     * STATE_START and STATE_PAUSED only record the state. LOADING shows the spinner, which the
     * watch thread times. COMPLETED and IDLE hide every overlay.
     */
    private void setState(int state) {
        currentState = state;
        if (state == STATE_COMPLETED) {
            savedPosition = 0;
            hideOverlays();
        } else if (state == STATE_IDLE) {
            hideOverlays();
        } else if (state == STATE_LOADING) {
            hideOverlays();
            loadingBox.setVisibility(View.VISIBLE);
        } else if (state == STATE_BUFFERING) {
            hideOverlays();
            // Resetting the clock makes the next stall start a fresh count, and bufferingSlow
            // switches that count to the 6 s threshold.
            bufferStartTime = 0;
            hintText.setText("");
            bufferingSlow = true;
        }
    }

    /**
     * Wakes every 1.5 s until the screen is destroyed. While the spinner is visible, it asks the UI
     * thread to refresh progress and times the stall in whole seconds. If the player has never
     * reached BUFFERING, the general hint shows after 18 s; once it has, the pause hint shows
     * after 6 s.
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt is only printed; the loop keeps running, and its only exit
                        // is the isDestroyed check.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isDestroyed()) {
                        return;
                    }
                    if (loadingBox.getVisibility() == View.VISIBLE) {
                        handler.sendEmptyMessage(9);

                        // Whole seconds, so the 18 s and 6 s thresholds are compared in seconds.
                        final long now = new Date().getTime() / 1000;

                        if (bufferStartTime == 0) {
                            bufferStartTime = now;
                        }

                        // Once a threshold passes, the same hint is posted again every 1.5 s until
                        // the spinner hides.
                        if (!bufferingSlow) {
                            if (now - bufferStartTime >= 18) {
                                handler.sendEmptyMessage(7);    //总提示
                            }
                        } else if (now - bufferStartTime >= 6) {
                            handler.sendEmptyMessage(8);    //提示暂停
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Hides the gesture boxes through message 4, so it runs after anything already queued; the
     * spinner and controls are hidden directly.
     */
    private void hideOverlays() {
        handler.sendEmptyMessage(4);
        loadingBox.setVisibility(View.GONE);
        setOverlayVisibility(false);
    }

    /**
     * With force_hide the views are hidden even if controlsVisible is already false; adjustVolume
     * uses this so controls disappear during a volume drag.
     */
    public void hideControls(boolean force_hide) {
        if (force_hide || controlsVisible) {
            handler.removeMessages(1);
            setOverlayVisibility(false);
            controlsVisible = false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (keyDownCount > 20) {
                    videoView.resume();
                }
                keyDownCount = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keySeeking) {
                    keySeeking = false;
                    resetGesture();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Always queues a progress tick. A non-zero timeout restarts the hide countdown, e.g.
     * show(2000) at t and again at t+1500 hides at t+3500. A timeout of 0 keeps the controls up
     * until something hides them.
     */
    public void showControls(int timeoutMillis) {
        if (!controlsVisible) {
            setOverlayVisibility(true);
            controlsVisible = true;
        }
        updatePlayButton();
        handler.sendEmptyMessage(1);
        handler.removeMessages(2);
        if (timeoutMillis != 0) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(2), timeoutMillis);
        }
    }

    /**
     * Toggles the five control views together; the spinner and gesture boxes are handled
     * elsewhere.
     */
    private void setOverlayVisibility(final boolean visible) {
        playStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        currentTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
        endTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //change volume
    private void adjustVolume(float delta) {
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }
        }
        hideControls(true);
        delta = delta * maxVolume;
        int value = (int) delta;
        int volume = startVolume + value;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        // Flags 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int volumePercentage = (int) (volume * 1.0 / maxVolume * 100);
        String percentage = volumePercentage + "%";
        if (volumePercentage == 0) {
            percentage = "";
        }
        int icon = volumePercentage == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp;
        volumeIcon.setImageResource(icon);
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.VISIBLE);

        volumeText.setText(percentage);
        volumeText.setVisibility(View.VISIBLE);
    }

    private void adjustBrightness(float delta) {
        // A negative window brightness means the window follows the system setting; in that case
        // the baseline starts at 0.5.
        if (startBrightness < 0) {
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            } else if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
        }
        brightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Baseline plus drag fraction, clamped to 0.01..1.0, e.g. 0.5 + 0.3 gives 0.8 and shows
        // "80%".
        lpa.screenBrightness = startBrightness + delta;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        int valueprogress = (int) (lpa.screenBrightness * 100);
        brightnessText.setText(valueprogress + "%");
        getWindow().setAttributes(lpa);
    }


    /**
     * The primary bar is playback percent and the secondary bar is downloaded percent. Position
     * 90000 of 600000 gives 15; 50 MB downloaded of a 200 MB file gives 25. Returns the position
     * so message 1 can align its next tick.
     */
    private int updateProgress() {
        XLTaskInfo taskInfo = xlManager.getTask().getTaskInfo();
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setProgress(position * 100 / duration);
                if (taskInfo != null) {
                    seekBar.setSecondaryProgress((int) Math.floor(taskInfo.mDownloadSize * 100.0d / taskInfo.mFileSize));
                }
            }
        }
        // Keeps the field in step with the player so seek bar drags map onto the current duration.
        this.duration = duration;
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(this.duration));
        String speed = ByteFormat.format(videoView.getTcpSpeed()) + "/s";
        // The first reading above 20480 calls addFreeCount(0), and speedChecked blocks any later
        // call.
        if (videoView.getTcpSpeed() > 20480 && speedChecked) {
            speedChecked = false;// no more call
            PayManager.getInstance().addFreeCount(0);
        }
        speedText.setText(speed);
        return position;
    }

    /**
     * Milliseconds to mm:ss, or hh:mm:ss from one hour up, e.g. 125000 gives "02:05" and 3725000
     * gives "01:02:05"; hours do not wrap.
     */
    private String formatTime(final int position) {
        int totalSeconds = position / 1000;
        String text;
        int sec = totalSeconds % 60;
        int min = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0) {
            text = String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            text = String.format("%02d:%02d", min, sec);
        }
        return text;
    }

    /**
     * delta is the horizontal drag as a signed fraction of the touch area width, with rightward
     * drags positive. Its size is damped by band (0.25 falls in the below 0.3 band and becomes
     * 0.075), and values from 0.8 up are used unchanged.
     */
    private void fastForward(float delta) {
        boolean forward;
        if (delta >= 0f) {
            forward = true;
        } else {
            forward = false;
        }
        delta = Math.abs(delta);
        if (delta < 0.1d) {
            delta = (float) (delta * 0.08);
        } else if (delta < 0.2d) {
            delta = (float) (delta * 0.15);
        } else if (delta < 0.3d) {
            delta = (float) (delta * 0.3);
        } else if (delta < 0.4d) {
            delta = (float) (delta * 0.4);
        } else if (delta < 0.5d) {
            delta = (float) (delta * 0.5);
        } else if (delta < 0.6d) {
            delta = (float) (delta * 0.6);
        } else if (delta < 0.7d) {
            delta = (float) (delta * 0.7);
        } else if (delta < 0.8d) {
            delta = (float) (delta * 0.9);
        } else if (delta < 0.9d) {
            delta *= 1.0f;
        }

        if (!forward) {
            delta = -delta;
        }

        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // The offset is a share of the remaining time, not the total. At position 60000 of 600000
        // with 0.075: 540000 * 0.075 = 40500, so the target is 100500 and the labels read "+40s"
        // and "01:40/10:00".
        int offset = (int) ((duration - position) * delta);
        Log.e("shea_play", delta + "-------");
        seekTarget = position + offset;

        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget <= 0) {
            // When clamped at 0, the offset becomes the full jump back, so the label shows the
            // real number of seconds moved.
            seekTarget = 0;
            offset = -position;
        }

        int second = offset / 1000;
        // Jumps under one second show no box, but seekTarget is already set, so lifting the finger
        // still commits it.
        if (second == 0) {
            return;
        }

        fastForwardBox.setVisibility(View.VISIBLE);
        fastForwardText.setText(((second > 0) ? "+" : "") + second + "s");
        fastForwardTargetText.setText(formatTime(seekTarget) + "/");
        fastForwardTotalText.setText(formatTime(duration));
    }

    private void updatePlayButton() {
        // Shows the stop icon while playing and the play icon otherwise.
        if (videoView.isPlaying()) {
            playStatusView.setImageResource(R.drawable.ic_stop_white_24dp);
        } else {
            playStatusView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    /**
     * Clears both baselines so the next drag reads fresh values. A pending seek is committed
     * through message 3, with any queued copy removed first, and the feedback boxes hide after 500
     * ms.
     */
    private void resetGesture() {
        startVolume = -1;
        startBrightness = -1f;
        if (seekTarget >= 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if (videoView.isPlaying()) {
            savePosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // The wake lock is only acquired if one was created and is not already held.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Resumes the view and seeks to the position saved in onPause.
        if (!videoView.isPlaying()) {
            videoView.resume();
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    protected void onStop() {
        // onPause has already paused a playing video, so this branch only runs if playback
        // restarted between the two callbacks; it then discards the saved position.
        super.onStop();
        Log.e(TAG, "onStop");
        if (videoView.isPlaying()) {
            savedPosition = 0;
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Drops every queued message, including a pending message 5 or hide timer, so none runs
        // after the screen is gone; the watch thread ends on its own through isDestroyed.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.release();
        }
        xlManager.getTask().release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart");
    }

    /**
     *  手势识别类
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * Set on each finger down, so the first scroll of a gesture fixes its direction and side
         * for the rest of that drag.
         */
        private boolean touchStarted;
        private boolean rightSide;
        private boolean horizontal;

        @Override
        public boolean onDown(MotionEvent e) {
            touchStarted = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                float startX = e1.getX();
                float deltaY = e1.getY() - e2.getY();
                float deltaX = startX - e2.getX();
                if (touchStarted) {
                    horizontal = (Math.abs(distanceX) >= Math.abs(distanceY));
                    rightSide = (startX > screenWidth * 0.5f);
                    touchStarted = false;
                }
                if (horizontal) {// 左右滑动快进
                    fastForward(-deltaX / touch_area.getWidth());
                } else {
                    float ratio = deltaY / touch_area.getHeight();
                    if (rightSide) {
                        adjustVolume(ratio);
                    } else {
                        adjustBrightness(ratio);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controlsVisible) {
                hideControls(false);
            } else {
                showControls(hideDelayMillis);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

}
