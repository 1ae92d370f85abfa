/*
 * Hosts an IjkVideoView inside this RelativeLayout, under an inflated control layer with a
 * play/pause button, a seek bar, position and duration labels, and an optional full-screen button.
 * The playState field drives togglePlayPause, which calls playUrl, pause or resume. The
 * controller's status callbacks start and stop a handler message that fires once a second and
 * refreshes the seek bar and labels. Tapping the video toggles the controls, and showing them
 * schedules an auto-hide three seconds later. A gesture callback maps vertical drags to window
 * brightness or music volume and horizontal drags to a percentage seek, drawn in the gesture
 * overlay. init sets every view field, so it must run before any other method; release stops
 * playback and drops all pending messages.
 */
package com.cyvorio.fs.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSToastUtil;
import com.cyvorio.fs.xutils.video.FSShowGestureView;
import com.cyvorio.fs.xutils.video.FSVideoGestureListener;

import java.text.DecimalFormat;

public class FSGestureVideoView2 extends RelativeLayout {

    // 视频的URL地址
    private String videoUrl = "https://cdn.example/20181219/7549f3bf3c00c96cd05242497e3f5324";
    private Context context;

    /**
     * position and duration are in milliseconds, taken from the player. seekProgress and
     * startProgress are percentages from 0 to 100. startVolume counts music-stream steps, from 0
     * to maxVolume.
     */
    private int position, duration, seekProgress = 0, startProgress = 0, maxVolume = 0,
            startVolume = 0;
    /**
     * Set true by a horizontal seek drag and reset on each finger-down, so onUp schedules a seek
     * only when the gesture actually dragged the position.
     */
    private boolean seeking = false;

    // 0: 未播放, 3: 播放中, 4: 暂停, 5: 播放结束
    private int playState;

    private AudioManager am;
    /**
     * Brightness of the window when the gesture starts, from 0 to 1; a value of -1 means the
     * window follows the system setting, which onDown resolves.
     */
    private float startBrightness = 1.0f;

    /**
     * Message codes: 1 is the progress tick, 2 hides the controls, and 3 applies a gesture seek.
     * The Handler is bound to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // The message reschedules itself every second while playing. It stops only
                    // when it is removed, which happens on pause, on completion and in release.
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    setControlsVisible(false);
                    break;
                case 3:
                    // Casting to float first avoids integer division, which would give 0 for any
                    // seekProgress below 100. Example: 25 / 100 × 200000 ms gives a seek to 50000
                    // ms.
                    videoView.seekTo((int) ((float) seekProgress / 100 * (float) videoView.getDuration()));
                    break;
            }
        }
    };
    /**
     * The window's attribute object; the brightness gesture edits it in place and applies it again
     * with setAttributes.
     */
    private WindowManager.LayoutParams wl;
    private SeekBar seekBar;
    private TextView currentPositionText, durationText;

    /**
     * Pads minutes and seconds to two digits, so 5 prints as "05"; larger values keep all their
     * digits.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    private OnGestureControlListener gestureListener;

    private boolean controlsVisible, fullScreen;

    private RelativeLayout gestureLayout;
    private Window window;
    private IjkVideoView videoView;
    private VideoPlayController playController;
    private FSShowGestureView gestureView;

    private View playOrPauseView;
    private View uiRootView;
    private ImageView fullOrSmallView;

    /**
     * View ids read from XML attributes; each one falls back to a view in the default layout, and
     * the protected getters look them up in uiRootView.
     */
    private int uiRootLayoutId;
    private int playOrPauseId;
    private int seekBarId;
    private int positionId;
    private int durationId;
    private int fullOrSmallId;
    private int showGestureViewId;

    public FSGestureVideoView2(Context context) {
        super(context);
    }

    /**
     * The attributes must be read before init, because init inflates the root and finds its
     * children by these ids.
     */
    public FSGestureVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(attrs);
        init(context);
    }

    private void readStyleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.FSGestureVideoView);

        uiRootLayoutId = a.getResourceId(R.styleable.FSGestureVideoView_uiRootView, R.layout.layout_gesture_play_view2);
        playOrPauseId = a.getResourceId(R.styleable.FSGestureVideoView_playOrPauseId, R.id.btn_play_or_pause);
        seekBarId = a.getResourceId(R.styleable.FSGestureVideoView_seekBarId, R.id.seek_bar);
        positionId = a.getResourceId(R.styleable.FSGestureVideoView_positionId, R.id.tv_current_position);
        durationId = a.getResourceId(R.styleable.FSGestureVideoView_durationId, R.id.tv_duration);
        fullOrSmallId = a.getResourceId(R.styleable.FSGestureVideoView_fullOrSmallId, R.id.iv_full_or_small);
        showGestureViewId = a.getResourceId(R.styleable.FSGestureVideoView_showGestureView, R.id.show_gesture_view);
        // Returns the TypedArray to the framework pool; it must not be read after this call.
        a.recycle();
    }

    /**
     * 初始化事件
     *
     * @param context 上下问对象
     */
    public void init(Context context) {
        this.context = context;
        am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // 获取系统最大音量
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The context is cast to Activity here and again in setFullScreen, so the view must be
        // created with an Activity context.
        window = ((Activity) this.context).getWindow();
        wl = window.getAttributes();
        startBrightness = wl.screenBrightness;
        // The root is inflated first because each getter below returns null while uiRootView is
        // still null.
        uiRootView = getUiRootView();
        seekBar = getSeekBarView();
        playOrPauseView = getPlayOrPauseView();
        seekBar = getSeekBarView();
        currentPositionText = getTvCurrentPositionView();
        durationText = getTvDurationView();
        fullOrSmallView = getFullOrSmallView();
        gestureView = (FSShowGestureView) getShowGestureView();
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The player and the gesture area use fixed ids rather than attributes, so a custom root
        // layout must still contain ijk_player and gesture_layout.
        videoView = (IjkVideoView) uiRootView.findViewById(R.id.ijk_player);
        videoView.setRender(2);
        gestureLayout = (RelativeLayout) uiRootView.findViewById(R.id.gesture_layout);
        playController = new VideoIJKPlayController(videoView);
        playController.setPlayStatusChangeListener(statusListener);
        playController.setPlayErrorListener(errorListener);
        // Flips the controls on every touch event it receives. Returning false leaves the event to
        // the video view's own handling.
        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(controlsVisible) {
                    setControlsVisible(false);
                }else {
                    setControlsVisible(true);
                }
                return false;
            }
        });

        playOrPauseView.setOnClickListener(new View.OnClickListener() {



            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                togglePlayPause();
            }
        });

        // The full-screen button is optional. A layout without it gets no listener here, and later
        // code checks it for null each time.
        if(fullOrSmallView != null) {
            fullOrSmallView.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    fullScreen = ! fullScreen;
                    setFullScreen(fullScreen);
                }
            });
        }


        addView(uiRootView);
    }

    /**
     * The orientation request sits inside the null check, so without the button only the flag
     * changes and the listener is told.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            if(fullOrSmallView != null) {
                fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small_screen));
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if(fullOrSmallView != null) {
                fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_full_screen));
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if(gestureListener != null) {
            gestureListener.onFullScreenChanged(this.fullScreen);
        }
    }

    /**
     * 播放或暂停
     */
    public void togglePlayPause() {
        // States 0 and 5 both reload the stored URL from the start, 3 pauses and 4 resumes; any
        // other value does nothing.
        switch (playState) {
            case 0:
                playUrl(videoUrl);
                break;
            case 3:
                pause();
                break;
            case 4:
                resume();
                break;
            case 5:
                playUrl(videoUrl);
                break;
        }
    }

    public void playUrl(String videoUrl) {
        // The state is set to playing at once, before the controller reports any status. The
        // button's selected flag is false while playing and true after a pause or completion.
        playState = 3;
        playOrPauseView.setSelected(false);
        setControlsVisible(true);
        this.videoUrl = videoUrl;
        // The URL is kept so that togglePlayPause can replay it after playback ends.
        playController.setDataSource(this.videoUrl);
        playController.play();

        if (gestureListener != null) {
            gestureListener.onStart();
        }
    }

    /**
     * Restarts the existing player rather than setting the source again, so playback continues
     * from the paused position.
     */
    private void resume() {
        playState = 3;
        playOrPauseView.setSelected(false);
        videoView.start();
        if (gestureListener != null) {
            gestureListener.onResume();
        }
    }

    /**
     * The state and the button change even when nothing is playing, but the player is paused and
     * the listener told only if the player reports it is playing. The progress tick stops later,
     * when the controller reports status 4.
     */
    public void pause() {
        playState = 4;
        playOrPauseView.setSelected(true);
        if (videoView.isPlaying()) {
            videoView.pause();
            if (gestureListener != null) {
                gestureListener.onPause();
            }
        }
    }

    /**
     * The value uses the seek bar's units; updateProgress sets the maximum to the duration in
     * milliseconds.
     */
    public void setSeekBarPosition(int position) {
        this.position = position;
        seekBar.setProgress(this.position);
    }


    public void release() {
        videoView.pause();
        videoView.release(false);
        // A null token removes every queued message, so no tick, hide or seek reaches the released
        // player.
        handler.removeCallbacksAndMessages(null);
        gestureListener = null;
    }


    private void startUpdating() {
        // Sends the first tick at once; handleMessage then sends each later tick.
        handler.obtainMessage(1).sendToTarget();
    }

    private void stopUpdating() {
        // Removes only the progress tick (1); the pending auto-hide (2) and any delayed gesture
        // seek (3) stay.
        handler.removeMessages(1);
    }


    protected View getUiRootView() {
        // Inflated with no parent; it gets its layout params when init adds it with addView.
        return View.inflate(getContext(), uiRootLayoutId, null);
    }

    protected View getPlayOrPauseView() {
        View view = null;
        if(uiRootView != null) {
            view = uiRootView.findViewById(playOrPauseId);
        }
        return view;
    }


    protected SeekBar getSeekBarView() {
        SeekBar seekBarView = null;
        if (uiRootView != null) {
            seekBarView = uiRootView.findViewById(seekBarId);
        }
        return seekBarView;
    }

    protected TextView getTvCurrentPositionView() {
        TextView textView = null;
        if (uiRootView != null) {
            textView = uiRootView.findViewById(positionId);
        }
        return textView;
    }

    protected TextView getTvDurationView() {
        TextView textView = null;
        if (uiRootView != null) {
            textView = uiRootView.findViewById(durationId);
        }
        return textView;
    }

    protected ImageView getFullOrSmallView() {
        ImageView imageView = null;
        if (uiRootView != null) {
            imageView = uiRootView.findViewById(fullOrSmallId);
        }
        return imageView;
    }

    protected View getShowGestureView() {
        View view = null;
        if (uiRootView != null) {
            view = uiRootView.findViewById(showGestureViewId);
        }
        return view;
    }

    /**
     * 更新进度条
     */
    private void updateProgress() {
        if (videoView != null) {
            this.position = videoView.getCurrentPosition();
            this.duration = videoView.getDuration();

            // Clamps the position so the progress never passes the maximum, e.g. 120500 ms against
            // a 120000 ms duration becomes 120000.
            if (position > duration) {
                position = duration;
            }

            // Up to the first second of playback the position label and bar are not updated, so
            // they keep their previous values.
            if (position > 1000) {
                LogUtil.e("GestureVideo", "mCurrentPosition = " + this.position);
                currentPositionText.setText(formatTime(position));
                seekBar.setProgress(position);
            }
            durationText.setText(formatTime(videoView.getDuration()));
            // The maximum is the duration in milliseconds, so the bar's progress and the seek in
            // onStopTrackingTouch use milliseconds directly.
            seekBar.setMax(duration);
        }
    }

    /**
     * 格式化时间
     */
    private String formatTime(int milliseconds) {
        // Minutes are not wrapped into hours. Example: 754000 ms gives 754 s and "12:34"; 3725000
        // ms gives "62:05".
        int seconds = milliseconds / 1000;
        int secs = seconds % 60;
        int mins = seconds / 60;
        return timeFormat.format(mins) + ":" + timeFormat.format(secs);
    }

    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (visible) {
            playOrPauseView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(playOrPauseView, VISIBLE);
            seekBar.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(seekBar, VISIBLE);
            currentPositionText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(currentPositionText, VISIBLE);
            durationText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(durationText, VISIBLE);
            if (fullOrSmallView != null) {
                fullOrSmallView.setVisibility(VISIBLE);
            }
            // The pending hide is removed before a new one is posted, so each show restarts the
            // full three-second timer.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 3000);

        } else {
            playOrPauseView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(playOrPauseView, GONE);
            seekBar.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(seekBar, GONE);
            currentPositionText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(currentPositionText, GONE);
            durationText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(durationText, GONE);
            if (fullOrSmallView != null) {
                fullOrSmallView.setVisibility(GONE);
            }
        }
    }


    public void setOnGestureControlListener(OnGestureControlListener listener) {
        gestureListener = listener;
    }

    /**
     * The error type and code are ignored; every error shows the same short toast.
     */
    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onPlayError(int errorType, int errorCode) {
            showPlayError(errorType, errorCode);
        }
    };

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int status) {
            LogUtil.e("GestureVideo", "onPlaystatusChange...status = " + status);
            // Status codes match the ones noted for playState: 3 starts the ticks, 4 stops them, 5
            // marks completion.
            switch (status) {
                case 3:
                    startUpdating();
                    break;
                case 4:
                    stopUpdating();
                    break;
                case 5:
                    {
                        // Setting state 5 makes the next toggle replay from the start. Both labels
                        // show the duration, so the display reads as complete. The view updates
                        // are posted to the UI thread, while the tick is stopped right away.
                        playState = 5;
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playOrPauseView.setSelected(true);
                                currentPositionText.setText(formatTime(videoView.getDuration()));
                                durationText.setText(formatTime(videoView.getDuration()));
                            }
                        });
                        stopUpdating();
                    }

                    break;
            }
        }
    };

    /**
     * Only the finger lift seeks, so the video does not jump while the thumb is being dragged.
     * Progress is in milliseconds.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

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
                videoView.seekTo(seekBar.getProgress());
            }
        }
    };

    /**
     * Notified of start, pause, resume and full-screen changes. release sets it to null, so later
     * events are not forwarded.
     */
    public interface OnGestureControlListener {
        void onStart();

        void onFullScreenChanged(boolean full);

        void onPause();

        void onResume();
    }

    private void showPlayError(int errorType, int errorCode) {
        // Posted through UiThreadHandler so the toast is shown on the UI thread whatever thread
        // reports the error.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                FSToastUtil.showShortToastFromContext(context, "播放错误");
            }
        });
    }

    /**
     * Every drag is measured from the values saved in onDown: position percentage, volume and
     * brightness. Moving a finger therefore sets an absolute value rather than adding to the last
     * step.
     */
    private FSVideoGestureListener gestureCallback = new FSVideoGestureListener() {

        @Override
        public void onUp(MotionEvent e) {
            // After a seek drag, coalesces lifts so only one seek runs, 300 ms after the last
            // finger-up. The removeMessages call drops any seek still pending from an earlier lift.
            if (seeking) {
                // Coalesces lifts so that one seek runs, 300 ms after the last finger-up. Removing
                // message 3 first drops any seek still pending from an earlier lift.
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 300);
            }

        }

        @Override
        public void onSingleTapGesture(MotionEvent e) {

        }

        @Override
        public void onDoubleTapGesture(MotionEvent e) {

        }

        @Override
        public void onDown(MotionEvent e) {
            seeking = false;
            int d = videoView.getDuration();
            // The percentage is guarded against an unknown or zero duration. Example: 30000 ms of
            // 120000 ms gives 25.
            startProgress = d > 0 ? (int) (videoView.getCurrentPosition() * 100f / d) : 0;
            // 获取当前值：
            startVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 获取值为 0 ~ 1f
            startBrightness = wl.screenBrightness;
            // A value of -1 means no window override, so the start value comes from the system
            // setting, scaled from 0–255 to 0–1; if the setting is missing, 255 is used, which
            // gives 1.0.
            if (startBrightness == -1.0f) {
                startBrightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
            }
        }

        @Override
        public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            LogUtil.d("GestureVideo", "view: e1:" + e1.getX() + "," + e1.getY());
            LogUtil.d("GestureVideo", "view: e2:" + e2.getX() + "," + e2.getY());
            // Screen y grows downward, so an upward drag gives a positive value. A drag over the
            // full layout height changes brightness by 1.0. Example: start 0.5 and 300 px up on a
            // 600 px layout gives 1.0.
            float value = e1.getY() - e2.getY();
            // 算出滑动屏幕的距离
            float newBrightness = startBrightness + (value) / gestureLayout.getHeight();
            if (newBrightness < 0) {
                newBrightness = 0.0f;
            } else if (newBrightness > 1) {
                newBrightness = 1.0f;
            }
            LogUtil.d("GestureVideo","onBrightnessGesture: new" + newBrightness);
            wl.screenBrightness = newBrightness;
            window.setAttributes(wl);
            // Converted to a percentage for the overlay; 70 and above uses the high icon, 40 to 69
            // the middle one.
            int bright = (int) (newBrightness * 100);
            gestureView.setProgress(bright);
            if(bright >= 70) {
                gestureView.setImageResource(R.drawable.icon_bright_high);
            }else if(bright >= 40) {
                gestureView.setImageResource(R.drawable.icon_bright_middle);
            }else {
                gestureView.setImageResource(R.drawable.icon_bright_low);
            }
            gestureView.show(2);
        }

        @Override
        public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int oldVolume = startVolume;
            LogUtil.d("GestureVideo","onVolumeGesture: oldVolume " + oldVolume);
            // 算出手指滑动多少像素算 1 的进度：
            int value = gestureLayout.getHeight() / maxVolume;
            // 移动距离除以每份值即为多少份：
            int newVolume = (int) (oldVolume + (e1.getY() - e2.getY()) / value);
            if (newVolume < 0) {
                newVolume = 0;
            } else if (newVolume > maxVolume) {
                newVolume = maxVolume;
            }
            // FLAG_PLAY_SOUND makes the system play a sound when the volume changes.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                    AudioManager.FLAG_PLAY_SOUND);

            LogUtil.d("GestureVideo","onVolumeGesture: value"+ value);
            LogUtil.d("GestureVideo","onVolumeGesture: newVolume " + newVolume);
            // Dividing by a Float avoids integer division. Example: 7 of 15 gives 46 percent,
            // which shows the low icon.
            int progress = (int) ((newVolume / Float.valueOf(maxVolume)) * 100);
            if (progress >= 50) {
                gestureView.setImageResource(R.drawable.icon_volume_high);
            } else if (progress > 0) {
                gestureView.setImageResource(R.drawable.icon_volume_low);
            } else {
                gestureView.setImageResource(R.drawable.icon_volume_off);
            }
            gestureView.setProgress(progress);
            gestureView.show(1);
        }

        @Override
        public void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The offset from the finger-down point, positive when dragging right. Example:
            // startProgress 25 and 270 px right on a 1080 px width gives 50.
            float value = e2.getX() - e1.getX();
            LogUtil.d("GestureVideo", "onSeekingGesture: offset " + value);
            LogUtil.d("GestureVideo", "onSeekingGesture: ly_VG.getWidth()" + gestureLayout.getWidth());
            if (value > 0) {
                seekProgress = (int) (startProgress + (value / gestureLayout.getWidth()) * 100);
                if (seekProgress > 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (startProgress + (value / gestureLayout.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }
            // This second block overwrites the result above, so the video view's width, not the
            // gesture layout's, sets the final percentage.
            if (value > 0) {
                seekProgress = (int) (startProgress + (value / videoView.getWidth()) * 100);
                if (seekProgress > 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (startProgress + (value / videoView.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }
            // The time label uses the duration field that updateProgress last stored, so it reads
            // 00:00 until the first tick has run.
            gestureView.setSeekProgress(seekProgress, formatTime((int) (((float) seekProgress / 100) * duration)) + "/" + formatTime(duration));
            gestureView.show(3);
            // Marks that a seek drag happened, so onUp will post the delayed seek.
            seeking = true;
        }
    };


}
