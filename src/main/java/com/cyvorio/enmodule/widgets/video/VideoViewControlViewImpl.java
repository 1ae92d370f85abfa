/*
 * A playback control overlay that drives an IjkVideoView: it has play/pause buttons, elapsed and
 * total time, a seek bar, a zoom button and optional top and bottom bars. A Handler runs two
 * message loops: what 1 refreshes buttons, times and the seek bar every 500 ms, and what 2 ends
 * the refresh and, while the video plays, hides the bars 5 s after they are shown. Taps on the
 * overlay toggle the bars, and the zoom, back and title clicks are forwarded to an
 * IVideoViewControlAction. Status changes are reported to an optional IStatusChangeListener, and
 * layout attributes set the bar heights, the seek bar thickness and whether the top bar shows.
 */
package com.cyvorio.enmodule.widgets.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器控制器实现
 */
public class VideoViewControlViewImpl extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, IVideoViewControlView, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener {

    /**
     * 格式化时间
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * 播放/暂停按钮
     */
    private ImageView playButton, pauseButton, backButton;

    /**
     * 当前时间、总时间、标题
     */
    private TextView currentTimeView, totalTimeView, titleView;

    /**
     * 进度条控件
     */
    private SeekBar seekBar;
    /**
     * 横竖屏按钮
     */
    private ImageView zoomButton;
    /**
     * 视频播放器控制栏
     */
    private ViewGroup topBar, bottomBar;
    /**
     * 当前横竖屏状态
     */
    private IVideoViewControlAction.Status zoomStatus;
    /**
     * 视频播放器
     */
    private IjkVideoView videoView;
    /**
     * 控制栏的显示/隐藏状态
     */
    private boolean controlsVisible;
    /**
     * 控制栏状态监听
     */
    private IStatusChangeListener statusListener;
    /**
     * When null, the back, title and zoom clicks do nothing.
     */
    private IVideoViewControlAction controlAction;
    /**
     * Stopped before playback starts so background audio does not play over the video. It is only
     * looked up when BaseApp has an app context.
     */
    private AudioServiceGraded audioService;
    private String viewStyle;
    /**
     * Pixel values from the layout attributes, applied in onFinishInflate.
     */
    private int seekBarHeight;
    private int navigationHeight;

    //标题的显示的隐藏
    private boolean showTop;

    /**
     * The attribute defaults are pixel values: a 4 px seek bar and 44 px bars. The top bar stays
     * hidden unless isShowTop is true.
     */
    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.en_layout_video_view_control_view_m, this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VideoViewControlViewElement);
        viewStyle = array.getString(R.styleable.VideoViewControlViewElement_viewStyle);
        showTop = array.getBoolean(R.styleable.VideoViewControlViewElement_isShowTop, false);
        seekBarHeight = array.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_seekBarHeight, 4);
        navigationHeight = array.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_navigationHeight, 44);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (BaseApp.getAppContext() != null) {
            // The service is fetched by a custom system service name, so the app context must
            // provide that service for the cast to succeed.
            audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        }
        topBar = (ViewGroup) findViewById(R.id.top);
        backButton = (ImageView) findViewById(R.id.video_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_blockade_content_row_title);
        titleView.setOnClickListener(this);
        bottomBar = (ViewGroup) findViewById(R.id.bottom);
        bottomBar.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        zoomButton = (ImageView) findViewById(R.id.zoom);
        zoomButton.setOnClickListener(this);

        // Applies the sizes read in the constructor; the views they change only exist once the
        // layout has been inflated.
        setSeekBarHeight(seekBarHeight);
        RelativeLayout.LayoutParams params = (LayoutParams) topBar.getLayoutParams();
        params.height = navigationHeight;
        topBar.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsBottom = (LayoutParams) bottomBar.getLayoutParams();
        paramsBottom.height = navigationHeight;
        bottomBar.setLayoutParams(paramsBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the bars, so each tap toggles once no matter what later events
        // arrive.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_back) {
            if (controlAction != null) {
                controlAction.back();
            }
        } else if (id == R.id.tv_blockade_content_row_title) {
            if (controlAction != null) {
                controlAction.back();
            }
        } else if (id == R.id.play) {
            play();
        } else if (id == R.id.pause) {
            pause();
        } else if (id == R.id.zoom) {// 横竖屏处理
            if (controlAction != null) {
                // The zoom button asks for the opposite of the current status: IN leads to zoomOut
                // and OUT to zoomIn. When no status has been set, nothing happens.
                if (zoomStatus == IVideoViewControlAction.Status.IN) {
                    controlAction.zoomOut();
                } else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
                    controlAction.zoomIn();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (videoView != null) {
            // The seek bar's max and progress are in milliseconds (see updateProgress), so the
            // progress can go straight to seekTo.
            videoView.seekTo(seekBar.getProgress());
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
        }
        if (statusListener != null) {
            statusListener.onSeek();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Same as play, except the listener hears onStartPlayback instead of onPlay and
     * controlsVisible is left unchanged. The bars are shown, the refresh loop starts and hiding is
     * scheduled in 5 s.
     */
    @Override
    public void start() {
        if (videoView != null) {
            audioService.stopAudio();
            videoView.start();
            if (statusListener != null) {
                statusListener.onStartPlayback();
            }
        }
        topBar.setVisibility(showTop ? VISIBLE : GONE);
        bottomBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        // Starts the 500 ms refresh loop at once, while message 2 stops it and may hide the bars 5
        // s later.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }

    /**
     * Both timers are cancelled, so the bars stay on screen and the times stop updating while
     * paused.
     */
    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            if (statusListener != null) {
                statusListener.onPause();
            }
        }
        bottomBar.setVisibility(VISIBLE);
        topBar.setVisibility(showTop ? VISIBLE : GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * Used by the overlay's own play button. It marks the controls as visible so that the next tap
     * hides them instead of showing them.
     */
    public void play() {
        if (videoView != null) {
            audioService.stopAudio();
            videoView.start();
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }
        controlsVisible = true;
        topBar.setVisibility(showTop ? VISIBLE : GONE);
        bottomBar.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }

    /**
     * Stops playback through stopPlayback and leaves the controls shown in their idle state with
     * no timers running. release relies on this.
     */
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            if (statusListener != null) {
                statusListener.onStop();
            }
        }
        bottomBar.setVisibility(VISIBLE);
        topBar.setVisibility(showTop ? VISIBLE : GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);

    }

    @Override
    public void setup(String title) {
        // A null title hides the title view; a non-null one sets its text but does not make it
        // visible again.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    @Override
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        if (this.videoView != null) {
            // Registers this overlay for completion and prepared callbacks on every player passed
            // in, so a player is only reported on after it has been set here.
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnPreparedListener(this);
        }
    }

    @Override
    public void setControlAction(IVideoViewControlAction action) {
        this.controlAction = action;
    }

    @Override
    public void setZoomStatus(IVideoViewControlAction.Status zoomStatus) {
        this.zoomStatus = zoomStatus;
        // In the IN status the button shows the zoom-out image, and in OUT it shows the zoom-in
        // image.
        if (this.zoomStatus == IVideoViewControlAction.Status.IN) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_out_pressed);
        } else if (this.zoomStatus == IVideoViewControlAction.Status.OUT) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_in_pressed);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible restarts the refresh loop and the 5 s hide. Any other visibility hides
        // both bars and stops only the refresh loop, so a pending hide message can still fire.
        if (visibility == VISIBLE) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 5 * 1000);
        } else {
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            handler.removeMessages(1);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void release() {
        // Stops playback and clears both message types.
        stop();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public void setOnStatusChangeListener(IStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Runs on the thread that created the view. Message 1 re-posts itself every 500 ms until
     * message 2 or a removeMessages call ends it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    sendEmptyMessageDelayed(1, 500);
                    break;
                case 2:
                    controlsVisible = false;
                    // Bars are hidden only while playing, so a paused video keeps its controls
                    // even when this message fires.
                    if (videoView.isPlaying()) {
                        topBar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                    // Clears both loops, so the times stop updating until a tap, play or a
                    // visibility change starts message 1 again.
                    removeMessages(2);
                    removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the bars, sets the play/pause buttons from the player's current state and writes both
     * times.
     */
    private void updateProgress() {
        if (videoView != null) {
            topBar.setVisibility(showTop ? VISIBLE : GONE);
            bottomBar.setVisibility(VISIBLE);
            playButton.setVisibility(videoView.isPlaying() ? GONE : VISIBLE);
            pauseButton.setVisibility(videoView.isPlaying() ? VISIBLE : GONE);
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            // 取整到秒
            seekBar.setMax(videoView.getDuration()/1000*1000);
            seekBar.setProgress(videoView.getCurrentPosition()/1000*1000);
        }
    }

    /**
     * 切换控制条的状态
     */
    private void toggleControls() {
        // The listener is told the state the bars are about to take, the opposite of
        // controlsVisible.
        if (statusListener != null) {
            if (controlsVisible) {
                statusListener.onControlsVisibilityChange(false);
            } else {
                statusListener.onControlsVisibilityChange(true);
            }
        }
        // While playing, visible bars are hidden right away through message 2, and hidden bars are
        // shown again with the refresh and a new 5 s hide. When not playing, the bars are shown
        // and both timers are cancelled, so they stay up.
        if (videoView.isPlaying()) {
            if (controlsVisible) {

                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            } else {
                controlsVisible = true;
                topBar.setVisibility(showTop ? VISIBLE : GONE);
                bottomBar.setVisibility(VISIBLE);
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5 * 1000);
            }
        } else {
            controlsVisible = true;
            topBar.setVisibility(showTop ? VISIBLE : GONE);
            bottomBar.setVisibility(VISIBLE);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    /**
     * 格式化时间显示
     *
     * @param time 毫秒
     * @return mm:ss
     */
    private String formatTime(int time) {
        // 125,000 ms gives 125 s, so minute 2 and second 5, shown as "02:05". Minutes are not
        // wrapped at an hour, so 3,700,000 ms shows as "61:40".
        int second = time / 1000 % 60;
        int minute = time / 1000 / 60;
        return new StringBuilder().append(timeFormat.format(minute)).append(":").append(timeFormat.format(second))
                .toString();
    }

    /**
     * Sets the SeekBar's inherited mMaxHeight and mMinHeight fields by reflection to change the
     * bar thickness. If either field is missing, findField returns null; the exception that
     * follows is caught and logged, and the default height stays.
     */
    private void setSeekBarHeight(int padding) {
        try {
            Field maxHeightField = findField(seekBar, "mMaxHeight");
            maxHeightField.setAccessible(true);
            maxHeightField.setInt(seekBar, padding);
            Field minHeightField = findField(seekBar, "mMinHeight");
            minHeightField.setAccessible(true);
            minHeightField.setInt(seekBar, padding);
        } catch (Exception e) {
            LogUtil.d("VideoViewControlViewImpl", "setSeekBarHeight failed: " + e);
        }
    }

    /**
     * Starts at the runtime class and walks up the superclasses until the field is found. It
     * returns null if the search reaches Object without finding it.
     */
    private static Field findField(Object instance, String name) {
        Class<?> proxy = instance.getClass();
        while (proxy != Object.class) {
            try {
                return proxy.getDeclaredField(name);
            } catch (Exception e) {
                // find on super classes
                proxy = proxy.getSuperclass();
            }
        }
        return null;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.d("exercise interesting video", videoView.getDuration() + "");
        LogUtil.d("exercise interesting video", videoView.getCurrentPosition() + "");
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        // Unlike updateProgress, the exact millisecond values are used here, so the bar ends at
        // the real end of the video.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());
        if (statusListener != null) {
            statusListener.onComplete();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Only forwarded to the listener; the overlay itself does not change when the player is
        // prepared.
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }
}
