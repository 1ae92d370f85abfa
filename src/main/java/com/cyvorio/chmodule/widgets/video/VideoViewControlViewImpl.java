/*
 * A touch-driven overlay of top and bottom bars that drives an IjkVideoView. Play, pause and seek
 * go to the player, back and zoom taps go to the IVideoViewControlAction callback, and an
 * IStatusChangeListener hears of each change. setVideoView must be called before touches, because
 * the player is what the bars read and control. While playing, one Handler message refreshes the
 * time labels and seek bar every 500 ms, and a second, delayed message hides the bars after 5 s.
 * Pause, stop and touches while not playing cancel both messages.
 */
package com.cyvorio.chmodule.widgets.video;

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
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own click, seek bar, completion and prepared listener, so each callback below is
 * wired either in onFinishInflate or in setVideoView.
 */
public class VideoViewControlViewImpl extends RelativeLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, IVideoViewControlView ,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * 顶部的标题栏
     */
    private ViewGroup topBar;

    /**
     * 标题栏中的返回按钮
     */
    private ImageView backButton;

    /**
     * 标题栏中的标题文本框
     */
    private TextView titleView;

    /**
     * 底部的控制栏
     */
    private ViewGroup bottomBar;

    /**
     * 底部控制栏中的播放按钮
     */
    private ImageView playButton;

    /**
     * 底部控制栏中的暂停按钮
     */
    private ImageView pauseButton;

    /**
     * 控制条上的时间格式化对象
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * 底部控制栏中的当前时间文本
     */
    private TextView currentTimeView;

    /**
     * 底部控制栏中的总时间文本
     */
    private TextView totalTimeView;

    /**
     * 底部的拖动条
     */
    private SeekBar seekBar;

    /**
     * 底部的缩放按钮
     */
    private ImageView zoomButton;

    /**
     * 缩放状态
     */
    private IVideoViewControlAction.Status zoomStatus;

    /**
     * 相关联的视频播放组件
     */
    private IjkVideoView videoView;

    /**
     * Receives back and zoom requests; while it is null, those taps do nothing.
     */
    private IVideoViewControlAction controlAction;

    /**
     * 控制条是否显示
     */
    private boolean controlsVisible;

    /**
     * Notified of play, pause, stop, seek, completion, prepare and control-visibility changes;
     * every call to it is null-checked.
     */
    private IStatusChangeListener statusListener;

    /**
     * Bound to the looper of the thread that builds the view. Message 1 is a refresh that
     * reschedules itself every 500 ms; message 2 ends a period of visible controls.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                refreshControls();
                // Re-posting keeps the refresh running until message 2, pause, stop or a
                // non-visible setVisibility removes it.
                sendEmptyMessageDelayed(1, 500);
                break;
            case 2:
                controlsVisible = false;
                // The bars hide only while playing, so a paused player keeps its controls on
                // screen even after the timeout.
                if (videoView.isPlaying()) {
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                // Removing message 1 stops the refresh loop, which would otherwise make the bars
                // visible again within 500 ms through refreshControls.
                removeMessages(2);
                removeMessages(1);

                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    private AudioServiceGraded audioService;
    /**
     * Pixel height given to both the top bar and the bottom bar in onFinishInflate.
     */
    private int navigationHeight;
    /**
     * Pixel height forced onto the seek bar track by setSeekBarHeight.
     */
    private int seekBarHeight;
    /**
     * When false, every path that shows the controls keeps the top bar gone.
     */
    private boolean showTop;
    private String viewStyle;

    /**
     * onFinishInflate runs only when this view is itself inflated from XML, after this
     * constructor, so the attribute values stored here are ready when it applies them.
     */
    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.ch_layout_video_view_control_view_m,
                this);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VideoViewControlViewElement);
        viewStyle = a
                .getString(R.styleable.VideoViewControlViewElement_viewStyle);
        showTop = a.getBoolean(
                R.styleable.VideoViewControlViewElement_isShowTop, false);
        // The defaults 4 and 44 are raw pixels, not dp, because getDimensionPixelSize returns its
        // default value unchanged.
        seekBarHeight = a.getDimensionPixelSize(
                R.styleable.VideoViewControlViewElement_seekBarHeight, 4);
        navigationHeight = a.getDimensionPixelSize(
                R.styleable.VideoViewControlViewElement_navigationHeight, 44);

        // Recycling returns the TypedArray to the system pool, so it must not be read after this
        // line.
        a.recycle();
    }

    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without an app context the background-audio service stays null, and play then skips
        // stopping background audio.
        if (BaseApp.getAppContext() != null) {
            audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService(
                    "srv_bg_audio_graded");
        }

        topBar = (ViewGroup) findViewById(R.id.top);
        backButton = (ImageView) findViewById(R.id.video_back);
        backButton.setOnClickListener(this);
        // The title is clickable too; onClick treats a tap on it the same as the back button.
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
        // This runs after seekBar is found, because the reflection writes into that instance.
        setSeekBarHeight(seekBarHeight);

        // Both bars are cast to RelativeLayout params, so the inflated layout must place them
        // inside a RelativeLayout.
        LayoutParams params = (LayoutParams) topBar.getLayoutParams();
        params.height = navigationHeight;
        topBar.setLayoutParams(params);

        LayoutParams bottomParams = (LayoutParams) bottomBar.getLayoutParams();
        bottomParams.height = navigationHeight;
        bottomBar.setLayoutParams(bottomParams);
        
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down action toggles, so one tap toggles once rather than again on move and up
        // events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_back ||
                v.getId() == R.id.tv_blockade_content_row_title) {
            if (controlAction != null){
                controlAction.back();
            }
        } else if (v.getId() == R.id.play) {
            play();
        } else if (v.getId() == R.id.pause) {
            pause();
        } else if (v.getId() == R.id.zoom) {
            if (controlAction != null) {
                // The status selects the opposite action: IN asks to zoom out and OUT asks to zoom
                // in; with no status set, the tap does nothing.
                if (zoomStatus == IVideoViewControlAction.Status.IN) {
                    controlAction.zoomOut();
                } else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
                    controlAction.zoomIn();
                }
            }
        }
    }

    /**
     * Dragging does not seek live; only the position at release is applied, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar _seekBar) {
        if (videoView != null) {
            // Progress is in milliseconds, the same unit refreshControls uses when it sets the bar
            // from player positions.
            videoView.seekTo(_seekBar.getProgress());
            // The labels are updated at once rather than waiting up to 500 ms for the next
            // refresh.
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
        }
        if (statusListener != null) {
            statusListener.onSeek();
        }
    }

    /**
     * 启动播放器
     */
    public void startPlayback() {
        // This matches play except for the listener callback: here it is onStartPlayback, there it
        // is onPlay.
        if (videoView != null) {
            // 停止背景音频
            if (audioService != null) {
                audioService.stopAudio();
            }
            videoView.start();
            if (statusListener != null) {
                statusListener.onStartPlayback();
            }
        }
        this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        // Starts the refresh loop now and schedules the auto-hide for 5 s later.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * 暂停播放器
     */
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            if (statusListener != null) {
                statusListener.onPause();
            }
        }
        this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Removing both messages leaves the bars shown, with the play button, until the next play
        // or tap.
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * 开始播放
     */
    public void play() {
        if (videoView != null) {
            // 停止背景音频
            if (audioService != null) {
                audioService.stopAudio();
            }
            videoView.start();
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }
        this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * 停止播放器
     */
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            if (statusListener != null) {
                statusListener.onStop();
            }
        }
        // The UI ends in the same state as after pause; only the player call and the listener
        // callback differ.
        this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * 配置控制条
     * 
     * @param _title
     *            标题
     */
    public void setup(String _title) {
        // A null title hides the view, and a later non-null title sets the text but does not make
        // it visible again.
        if (_title != null) {
            titleView.setText(_title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置相关联的视频播放组件
     * 
     * @param _videoView
     *            视频播放组件
     */
    public void setVideoView(IjkVideoView _videoView) {
        videoView = _videoView;
        if (videoView != null) {
            // This control becomes the player's completion and prepared listener, so onCompletion
            // and onPrepared below fire for this player.
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
        }
    }

    /**
     * 设置控制条行为的接口
     * 
     * @param _controlAction
     *            控制条行为的接口
     */
    public void setControlAction(IVideoViewControlAction _controlAction) {
        this.controlAction = _controlAction;
    }

    /**
     * 设置缩放按钮状态
     * 
     * @param _status
     *            缩放状态
     */
    public void setZoomStatus(IVideoViewControlAction.Status _status) {
        this.zoomStatus = _status;
        // The icon shows the next action: in the IN state it shows the zoom-out image, matching
        // onClick, which calls zoomOut in that state.
        if (zoomStatus == IVideoViewControlAction.Status.IN) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_out_pressed);
        } else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_in_pressed);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible restarts the refresh loop, which shows the bars, and schedules the
        // auto-hide. Hiding removes only the refresh, so a queued message 2 still fires later and
        // clears controlsVisible.
        if (visibility == VISIBLE) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 5000);
        } else {
            this.topBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            handler.removeMessages(1);
        }
        super.setVisibility(visibility);
    }

    public void reset() {
        stop();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    public void setOnStatusChangeListener(IStatusChangeListener _listener) {
        this.statusListener = _listener;
    }

    /**
     * Runs on each tick of the loop and redraws the bars from the player state; because it makes
     * the bars visible, it undoes any hide unless message 2 also stops the loop.
     */
    private void refreshControls() {
        if (videoView != null) {
            this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
            playButton
                    .setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
            pauseButton
                    .setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            if (videoView.isPlaying()) {
                this.currentTimeView.setText(formatTime(videoView
                        .getCurrentPosition()));
                totalTimeView.setText(formatTime(videoView.getDuration()));
                // Values are cut to whole seconds: a duration of 125430 ms gives max 125000, and a
                // position of 62780 ms gives 62000, so the bar moves in one-second steps.
                seekBar.setMax(videoView.getDuration() / 1000 * 1000);
                seekBar.setProgress(videoView.getCurrentPosition() / 1000 * 1000);
            }
        }
    }

    /**
     * Requires a non-null videoView, since isPlaying is called with no check. The listener is told
     * first, with visibility worked out from the state before the toggle.
     */
    private void toggleControls() {
        if (statusListener != null) {
            // Reports hidden only when the bars are up during playback; every other case reports
            // visible.
            if (controlsVisible && videoView.isPlaying()) {
                statusListener.onControlsVisibilityChange(false);
            } else {
                statusListener.onControlsVisibilityChange(true);
            }
        }

        if (videoView.isPlaying()) {
            if (controlsVisible) {
                handler.removeMessages(2);
                // Hides at once by posting the timeout message now instead of after the delay.
                handler.sendEmptyMessage(2);
            } else {
                controlsVisible = true;
                this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
                this.bottomBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                // Any older hide message is dropped, so the 5 s count restarts from this tap.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else {
            // When not playing, the bars stay up with no timers running until playback starts
            // again.
            controlsVisible = true;
            this.topBar.setVisibility(showTop ? VISIBLE : View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    /**
     * Minutes are not folded into hours: 125000 ms gives 125 s, m = 2 and s = 5, so "02:05", and
     * 3725000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int s = seconds % 60;
        int m = seconds / 60;
        String time = "";
        time += timeFormat.format(m);
        time += ":" + timeFormat.format(s);
        return time;
    }

    /**
     * The minimum and maximum height fields are set to the same value by reflection, which fixes
     * the track height. A missing or inaccessible field leaves the default height.
     */
    private void setSeekBarHeight(int seekBarHeight2) {
        try {
            Field field = findField(seekBar, "mMaxHeight");
            field.setAccessible(true);
            field.setInt(seekBar, seekBarHeight2);

            field = findField(seekBar, "mMinHeight");
            field.setAccessible(true);
            field.setInt(seekBar, seekBarHeight2);
        } catch (Exception e) {

        }
    }

    /**
     * Walks from the runtime class up to Object, which it does not search, so a field declared on
     * a superclass is still found; returns null when no class in that chain declares the name.
     */
    private static Field findField(Object target, String name) {
        Class<?> clazz = target.getClass();
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.d("exercise interesting video", videoView.getDuration() + "");
        LogUtil.d("exercise interesting video", videoView.getCurrentPosition() + "");
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Both labels show the duration, not the player position.
        currentTimeView.setText(formatTime(videoView.getDuration()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        // Unlike refreshControls, max and progress use the untruncated duration, so the bar ends
        // completely full.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getDuration());
        if (statusListener != null) {
            statusListener.onComplete();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (statusListener != null) {
            statusListener.onPrepared();
        }
    }

    /**
     * Nothing in this class shows the zoom button again once it is hidden.
     */
    public void hideZoomButton() {
        zoomButton.setVisibility(GONE);
    }
}
