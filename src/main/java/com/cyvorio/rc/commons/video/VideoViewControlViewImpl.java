/*
 * Overlay layout with a top bar (back, title) and a bottom bar (play, pause, time labels, seek
 * bar, zoom) that drives an IjkVideoView handed in through setVideoView. Playback calls (start,
 * play, pause, stop, seek) act on that player and report to an optional IStatusChangeListener,
 * while back and zoom taps go to an IVideoViewControlAction. A main-thread Handler shares the
 * timing state: message 0x01 refreshes time and seek bar every 500 ms, and message 0x02 hides the
 * bars 5 s after they were shown. Child views are looked up in onFinishInflate, so every method
 * that touches the bars or buttons needs inflation to have finished first.
 */
package com.cyvorio.rc.commons.video;

import android.annotation.SuppressLint;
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own click, seek-bar, completion and prepared listener, so setVideoView registers
 * this instance on the player.
 */
public class VideoViewControlViewImpl extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IVideoViewControlView, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Set true by play and toggleControls and false by message 0x02; pause, stop and start leave
     * it unchanged.
     */
    private boolean controlsVisible;
    private ViewGroup topBar;
    private ImageView backButton;
    private TextView titleView;
    private ViewGroup bottomBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView zoomButton;
    private IjkVideoView videoView;
    private IVideoViewControlAction controlAction;
    /**
     * Stays null until setZoomStatus is called, and zoom taps do nothing while it is null.
     */
    private IVideoViewControlAction.Status zoomStatus;
    private IStatusChangeListener statusChangeListener;
    /**
     * Pads each part to two digits, e.g. 5 formats as "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    private AudioServiceGraded audioService;
    /**
     * When true, onTouchEvent consumes every touch without toggling the controls.
     */
    private boolean touchDisabled;

    // 0x01: refresh the progress every 500 ms, 0x02: hide the controls while playing
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument constructor, so it runs on the looper of the thread
            // that builds this view.
            switch (msg.what) {
                case 0x01: {
                    updateProgress();
                    // Reschedules itself, so the refresh keeps running until some call removes
                    // message 0x01.
                    sendEmptyMessageDelayed(0x01, 500);
                    break;
                }
                case 0x02: {
                    // Cleared even when the player is paused, in which case the bars stay on
                    // screen.
                    controlsVisible = false;
                    if (videoView != null && videoView.isPlaying()) {
                        topBar.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(topBar, View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
                    }
                    removeMessages(0x02);
                    // Stopping the refresh loop is needed because updateProgress sets the bars
                    // visible again on its next tick.
                    removeMessages(0x01);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String viewStyle;
    private boolean showTop;
    private int seekBarHeight;
    private int navigationHeight;

    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child views named in onFinishInflate come from this layout.
        inflate(getContext(), R.layout.en_layout_video_view_control_view_m, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoViewControlViewElement);
        viewStyle = ta.getString(R.styleable.VideoViewControlViewElement_viewStyle);
        showTop = ta.getBoolean(R.styleable.VideoViewControlViewElement_isShowTop, false);
        // The defaults 4 and 44 are used as raw pixels, not dp, when the attribute is absent.
        seekBarHeight = ta.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_seekBarHeight, 4);
        navigationHeight = ta.getDimensionPixelSize(R.styleable.VideoViewControlViewElement_navigationHeight, 44);
        ta.recycle();

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without an application object audioService stays null and start and play skip pausing
        // background audio.
        if (BaseApp.getApp() != null)
            audioService = (AudioServiceGraded) BaseApp.getApp().getSystemService("srv_bg_audio_graded");
        topBar = findViewById(R.id.top);
        backButton = findViewById(R.id.video_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_blockade_content_row_title);
        titleView.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom);
        bottomBar.setOnClickListener(this);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        currentTimeView = findViewById(R.id.time_current);
        totalTimeView = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        zoomButton = findViewById(R.id.zoom);
        zoomButton.setOnClickListener(this);
        // Applies the styled track height through reflection, see setSeekBarHeight.
        setSeekBarHeight(seekBarHeight);

        // Both casts require the bars to sit directly in a RelativeLayout; the XML height is
        // replaced by navigationHeight.
        RelativeLayout.LayoutParams params1 = (LayoutParams) topBar.getLayoutParams();
        params1.height = navigationHeight;
        topBar.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = (LayoutParams) bottomBar.getLayoutParams();
        params2.height = navigationHeight;
        bottomBar.setLayoutParams(params2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            // Returning true consumes the touch, so nothing below this view receives it.
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press toggles; the rest of the gesture falls through to default handling.
            toggleControls();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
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
        } else if (id == R.id.zoom && controlAction != null) {
            // The current status picks the opposite action; the icon for each status is set in
            // setZoomStatus.
            if (zoomStatus == IVideoViewControlAction.Status.IN) {
                controlAction.zoomOut();
            } else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
                controlAction.zoomIn();
            }
        }
    }

    /**
     * Empty because the seek is applied once, when the finger is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        if (videoView != null) {
            // The progress is in milliseconds, since updateProgress sets the bar's max to the
            // duration rounded down to whole seconds.
            videoView.seekTo(seekBar.getProgress());
            // Labels are refreshed at once rather than waiting up to 500 ms for the next refresh
            // tick.
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
        }
        if (statusChangeListener != null) {
            statusChangeListener.onSeekFinished();
        }
    }

    /**
     * audioService is only set when BaseApp.getApp() is non-null; without it the background audio
     * is not paused.
     */
    public void start() {
        if (videoView != null) {
            if (audioService != null) {
                audioService.pauseAudio();
            }
            videoView.start();
            if (statusChangeListener != null) {
                statusChangeListener.onStart();
            }
        }
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        // Removing before sending keeps a single refresh loop, since each 0x01 message posts the
        // next one.
        handler.removeMessages(0x01);
        handler.sendEmptyMessage(0x01);
        handler.removeMessages(0x02);
        // Restarts the 5 s countdown to hiding the bars.
        handler.sendEmptyMessageDelayed(0x02, 5000);
    }

    /**
     * Leaves the bars shown with no auto-hide, because both timer messages are removed.
     */
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            if (statusChangeListener != null) {
                statusChangeListener.onPause();
            }
        }
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        handler.removeMessages(0x02);
        handler.removeMessages(0x01);
    }

    public void play() {
        if (videoView != null) {
            if (audioService != null) {
                audioService.pauseAudio();
            }
            videoView.start();
            if (statusChangeListener != null) {
                statusChangeListener.onPlay();
            }
        }
        controlsVisible = true;
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        handler.removeMessages(0x01);
        handler.sendEmptyMessage(0x01);
        handler.removeMessages(0x02);
        handler.sendEmptyMessageDelayed(0x02, 5000);
    }

    /**
     * Shows the play button and keeps the bars visible after the player is stopped.
     */
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            if (statusChangeListener != null) {
                statusChangeListener.onStop();
            }
        }
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        handler.removeMessages(0x02);
        handler.removeMessages(0x01);
    }

    /**
     * A null title hides the title view. A non-null title is set as text and the view is made
     * visible.
     */
    public void setup(String title) {
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleView, View.GONE);
        }
    }

    public void setVideoView(IjkVideoView videoView) {
        // A null argument only clears the reference, after which playback calls change the buttons
        // but reach no player.
        this.videoView = videoView;
        if (this.videoView != null) {
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnPreparedListener(this);
        }
    }

    public void setControlAction(IVideoViewControlAction action) {
        controlAction = action;
    }

    public void setZoomStatus(IVideoViewControlAction.Status status) {
        zoomStatus = status;
        // In state IN the icon shows the zoom-out drawable, matching the zoomOut action a tap
        // triggers.
        if (zoomStatus == IVideoViewControlAction.Status.IN) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_out_pressed);
        } else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
            zoomButton.setImageResource(R.drawable.video_explain_zoom_in_pressed);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            handler.removeMessages(0x01);
            handler.sendEmptyMessage(0x01);
            handler.removeMessages(0x02);
            handler.sendEmptyMessageDelayed(0x02, 5000);
        } else {
            topBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topBar, View.GONE);
            bottomBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
            // Only the refresh stops here; a pending 0x02 still fires and clears controlsVisible.
            handler.removeMessages(0x01);
        }
        super.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
    }

    public void reset() {
        // stop reports onStop to the listener and shows the play button.
        stop();
        handler.removeMessages(0x01);
        handler.removeMessages(0x02);
    }

    public void setOnStatusChangeListener(IStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    private void updateProgress() {
        if (videoView != null) {
            // Re-shows the bars on every tick, which is why hiding also removes message 0x01.
            topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
            VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            // While paused only the button visibility is updated and the time labels keep their
            // last values.
            playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            if (videoView.isPlaying()) {
                currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                totalTimeView.setText(formatTime(videoView.getDuration()));
                // Both values are rounded down to whole seconds, e.g. duration 125,678 ms gives
                // max 125,000 and position 61,432 ms gives progress 61,000.
                seekBar.setMax(videoView.getDuration() / 1000 * 1000);
                seekBar.setProgress(videoView.getCurrentPosition() / 1000 * 1000);
            }
        }
    }

    private void toggleControls() {
        // The listener gets the state the toggle leads to, based on controlsVisible before this
        // call changes it; while paused the controls stay visible.
        if (statusChangeListener != null) {
            if (controlsVisible && videoView != null && videoView.isPlaying()) {
                statusChangeListener.onControlsToggled(false);
            } else {
                statusChangeListener.onControlsToggled(true);
            }
        }
        // Playing with bars shown hides them now through message 0x02; playing with bars hidden
        // shows them and restarts refresh and auto-hide.
        if (videoView != null && videoView.isPlaying()) {
            if (controlsVisible) {
                handler.removeMessages(0x02);
                handler.sendEmptyMessage(0x02);
            } else {
                controlsVisible = true;
                topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
                VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
                handler.removeMessages(0x01);
                handler.sendEmptyMessage(0x01);
                handler.removeMessages(0x02);
                handler.sendEmptyMessageDelayed(0x02, 5000);
            }
        } else {
            // While not playing the bars are shown and both timers are dropped, so nothing hides
            // them.
            controlsVisible = true;
            topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
            VdsAgent.onSetViewVisibility(topBar, showTop ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            handler.removeMessages(0x01);
            handler.removeMessages(0x02);
        }
    }

    /**
     * Whole seconds only, with no hour part: 125,678 ms gives 125 s, minute 2, second 5, "02:05";
     * 3,725,000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        int second = milliseconds / 1000;
        int minute = second / 60;
        second %= 60;
        return timeFormat.format(minute) + ":" + timeFormat.format(second);
    }

    // The SeekBar track height is only adjustable through its private fields.
    private void setSeekBarHeight(int height) {
        try {
            // Fields are looked up by name up the class chain, because they are declared on a
            // superclass of SeekBar. If a name is missing, findField returns null and
            // setAccessible throws a NullPointerException, which is caught and logged below.
            Field field_mMaxHeight = findField(seekBar, "mMaxHeight");
            field_mMaxHeight.setAccessible(true);
            field_mMaxHeight.setInt(seekBar, (int) height);

            Field field_mMinHeight = findField(seekBar, "mMinHeight");
            field_mMinHeight.setAccessible(true);
            field_mMinHeight.setInt(seekBar, (int) height);
        } catch (Exception e) {
            LogUtil.d("VideoViewControlViewImpl", "setSeekBarHeight failed: " + e);
        }
    }

    /**
     * Searches from the runtime class up to, but not including, Object and returns the first
     * declared match, or null when no class declares the name.
     */
    private static Field findField(Object instance, String name) {
        Class clazz = instance.getClass();
        while (clazz != Object.class) {
            try {
                // getDeclaredField sees private fields but only those of the class itself, so a
                // missing name throws and the loop moves to the superclass.
                return clazz.getDeclaredField(name);
            } catch (Exception e) {
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Uses the full duration for both labels and the seek bar so the end state shows complete, not
     * the last polled position.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.d("exercise interesting video", videoView.getDuration() + "");
        LogUtil.d("exercise interesting video", videoView.getCurrentPosition() + "");
        // The refresh loop is not stopped here; its next tick sees the player stopped and leaves
        // these values in place.
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        currentTimeView.setText(formatTime(videoView.getDuration()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getDuration());
        if (statusChangeListener != null) {
            statusChangeListener.onCompletion();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (statusChangeListener != null) {
            statusChangeListener.onPrepared();
        }
    }

    public void hideZoomButton() {
        zoomButton.setVisibility(View.GONE);
    }

    /**
     * Passing true makes onTouchEvent consume touches and stops the controls from toggling.
     */
    public void setTouchDisEnable(boolean touchEnable) {
        touchDisabled = touchEnable;
    }
}
