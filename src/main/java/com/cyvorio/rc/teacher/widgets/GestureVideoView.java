/*
 * Wraps an IjkVideoView in a control layout chosen by attributes, drives playback through a
 * VideoIJKPlayController, and maps drags on the gesture layout to window brightness, music volume
 * and seeking. playState records the player: play and resume set 3, pause sets 4, a status-5
 * callback sets 5, and togglePlay picks the next action from it. One Handler carries three message
 * codes: 1 refreshes the time labels and seek bar every second, 2 hides the controls three seconds
 * after they are shown, and 3 performs the seek after a drag. The context must be an Activity,
 * since the window and orientation are taken from it; release stops the player and clears every
 * pending message.
 */
package com.cyvorio.rc.teacher.widgets;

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

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.video.ShowGestureView;
import com.cyvorio.rc.teacher.widgets.video.VideoGestureListener;
import com.cyvorio.rc.teacher.widgets.video.VideoGestureRelativeLayout;

import java.text.DecimalFormat;

public class GestureVideoView extends RelativeLayout {

    /**
     * 暂停播放事件监听
     */
    public interface OnGestureControlListener {
        /**
         * Called by setFullScreen with the new mode each time it runs, including from the toggle
         * button.
         */
        void onFullScreenChanged(boolean isFullScreen);

        /**
         * Called after play has handed the path to the controller and started it.
         */
        void onPlayStart();

        /**
         * Called by pause only when the player reported it was playing; state 4 is set either way.
         */
        void onPause();

        void onResume();
    }

    private Context context;

    /**
     * Path played when togglePlay starts from state 0 or 5; each play(path) replaces it, so a
     * later toggle replays the last path.
     */
    private String videoUrl = "https://video.example/20181219/7549f3bf3c00c96cd05242497e3f5324";

    private View uiRootView;
    private IjkVideoView player;
    private VideoPlayController playController;

    private boolean fullScreen;
    private ImageView fullOrSmallView;
    private View playOrPauseView;
    private TextView currentPositionView;
    private TextView durationView;

    /**
     * Pads minutes and seconds to two digits for formatTime.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Milliseconds, written only by updateProgress; the seek overlay label scales by duration, so
     * it reads 00:00/00:00 before the first progress tick.
     */
    private int currentPosition;
    private int duration;
    private SeekBar seekBar;

    private VideoGestureRelativeLayout gestureLayout;

    private OnGestureControlListener listener;

    private Window window;
    private WindowManager.LayoutParams windowParams; // 窗口的参数
    /**
     * Upper bound of the music stream, read once in initViews and used to scale volume drags.
     */
    private int maxVolume = 0; // 最大音量
    private AudioManager audioManager;

    /**
     * Baselines captured by onDown; each drag event computes its value from the press point and
     * these, not by adding up per-event distances.
     */
    private int savedVolume = 0;
    /**
     * Percentage of the duration, 0 to 100; message 3 converts it to milliseconds.
     */
    private int seekProgress = 0;
    private int seekStartProgress = 0;
    /**
     * Set once a seek drag moves and read in onUp to decide whether a seek is scheduled; onDown
     * clears it.
     */
    private boolean seeking = false;
    /**
     * Window brightness on the 0 to 1 scale used by screenBrightness.
     */
    private float startBrightness = 1f;
    private int playState;
    /**
     * Whether the five control views are shown; each touch on the player flips it.
     */
    private boolean controlsVisible;

    /**
     * Resource ids read from attributes in initAttributes; each falls back to a default id when
     * its attribute is absent.
     */
    private int layoutId;
    private int playPauseId;
    private int seekBarId;
    private int currentPositionId;
    private int durationId;
    private int fullOrSmallId;
    private int showGestureViewId;


    private VideoGestureListener gestureListener = new VideoGestureListener() {
        @Override
        public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 控制亮度
            LogUtil.d("videoview", "view: e1:" + e1.getX() + "," + e1.getY());
            LogUtil.d("videoview", "view: e2:" + e2.getX() + "," + e2.getY());

            // Screen y grows downwards, so an upward drag is positive; the full gesture-layout
            // height changes brightness by 1.0, e.g. start 0.5 and a 200px upward drag on an 800px
            // layout give 0.75, progress 75 and the high icon.
            float value = e1.getY() - e2.getY();
            float scale = value / gestureLayout.getHeight();
            float newBrightness = startBrightness + scale;
            if (newBrightness < 0) {
                newBrightness = 0;
            } else if (newBrightness > 1) {
                newBrightness = 1;
            }
            LogUtil.d("videoview", "onBrightnessGesture: new" + newBrightness);

            // Writing screenBrightness on the window's params overrides brightness for this window
            // only, and the value stays after the gesture ends.
            windowParams.screenBrightness = newBrightness;
            window.setAttributes(windowParams);

            int progress = (int) (newBrightness * 100);
            showGestureView.setProgress(progress);
            if (progress >= 70) {
                showGestureView.setImageResource(R.drawable.icon_bright_high);
            } else if (progress >= 40) {
                showGestureView.setImageResource(R.drawable.icon_bright_middle);
            } else {
                showGestureView.setImageResource(R.drawable.icon_bright_low);
            }
            showGestureView.showGesture(2);


        }

        @Override
        public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtil.d("videoview", "onVolumeGesture: oldVolume " + savedVolume);
            // Integer pixels per volume step; e.g. height 600 and max 15 give 40, so a 100px
            // upward drag from volume 5 gives 5 + 2.5, truncated to 7, then clamped to
            // 0..maxVolume.
            int scale = gestureLayout.getHeight() / maxVolume;
            int newVolume = (int) ((e1.getY() - e2.getY()) / scale + savedVolume);
            if (newVolume < 0) {
                newVolume = 0;
            } else if (newVolume > maxVolume) {
                newVolume = maxVolume;
            }
            // FLAG_PLAY_SOUND has the system play its feedback tone on each change.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);

            LogUtil.d("videoview", "onVolumeGesture: value" + scale);
            LogUtil.d("videoview", "onVolumeGesture: newVolume " + newVolume);
            // Float division keeps the ratio fractional: volume 7 of 15 gives 46 and the low icon;
            // only 0 gives the muted icon.
            int progress = (int) ((newVolume / Float.valueOf(maxVolume)) * 100);
            if (progress >= 50) {
                showGestureView.setImageResource(R.drawable.icon_volume_high);
            } else if (progress > 0) {
                showGestureView.setImageResource(R.drawable.icon_volume_low);
            } else {
                showGestureView.setImageResource(R.drawable.icon_volume_off);
            }
            showGestureView.setProgress(progress);
            showGestureView.showGesture(1);


        }

        @Override
        public void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Positive when the finger is right of the press point.
            float offset = e2.getX() - e1.getX();//滑动的距离
            LogUtil.d("videoview", "onSeekingGesture: offset " + offset);
            LogUtil.d("videoview", "onSeekingGesture: ly_VG.getWidth()" + gestureLayout.getWidth());
            if (offset > 0) {
                seekProgress = (int) (seekStartProgress + (offset / gestureLayout.getWidth()) * 100);
                if (seekProgress > 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (seekStartProgress + (offset / gestureLayout.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }

            // The value kept is scaled by the player's width: a drag across the whole width moves
            // 100 points, e.g. from 30 a rightward drag of half the width gives 80, and the result
            // is clamped to 0..100 in the drag's direction.
            if (offset > 0) {
                seekProgress = (int) (seekStartProgress + (offset / player.getWidth()) * 100);
                if (seekProgress > 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (seekStartProgress + (offset / player.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }

            // Only the overlay changes during the drag; the label shows target time against total,
            // e.g. 80 of a 150000 ms duration shows 02:00/02:30.
            showGestureView.updateProgress(seekProgress, formatTime((int) (seekProgress / 100f * duration)) + "/" + formatTime(duration));
            showGestureView.showGesture(3);
            seeking = true;
        }

        @Override
        public void onUp(MotionEvent e) {
            // After a seek drag, the actual seek is debounced: it runs 300ms after the last gesture
            // ends, so it lands on the final position only.
            if (seeking) {
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 300);
            }
        }

        @Override
        public void onDown(MotionEvent e) {
            // Clears the seek flag and records every baseline at the press point, so each gesture
            // starts from the current position, volume and brightness.
            seeking = false;
            long d = player.getDuration();
            // A duration of 0 or less would divide by zero, so the start percentage falls back to
            // 0; e.g. 45000 of 90000 ms gives 50.
            seekStartProgress = d > 0 ? (int) (player.getCurrentPosition() * 100f / d) : 0;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            startBrightness = windowParams.screenBrightness;
            // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the window
            // follows the system, so the system value on its 0 to 255 scale is read and mapped to
            // 0..1, e.g. 128 gives about 0.50.
            if (startBrightness == -1) {
                // 获取亮度
                startBrightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
            }
        }

        @Override
        public void onSingleTapGesture(MotionEvent e) {
        }

        @Override
        public void onDoubleTapGesture(MotionEvent e) {
        }
    };

    private ShowGestureView showGestureView;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view and
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    updateProgress();
                    // Re-posting itself keeps the one-second tick going until stopProgressUpdates
                    // or release removes message 1.
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    setControlsVisible(false);
                    break;
                case 3:
                    // 最终滑动得到位置
                    player.seekTo((int) (seekProgress / 100f * player.getDuration()));
                    break;
                default:
                    break;
            }
        }
    };
    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onError(int now_what, int now_extra) {
            onPlayError(now_what, now_extra);
        }
    };

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(int curStatus) {
            LogUtil.e("videoview", "onPlaystatusChange...status = " + curStatus);
            // Status 3 starts and 4 stops the progress ticks; only 5 writes playState here, since
            // play, pause and resume set it themselves; other codes are ignored.
            switch (curStatus) {
                case 3:
                    startProgressUpdates();
                    break;
                case 4:
                    stopProgressUpdates();
                    break;
                case 5:
                    playState = 5;
                    // Posted through UiThreadHandler; both labels show the duration and the button
                    // takes the same selected look that pause gives it.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playOrPauseView.setSelected(true);
                            currentPositionView.setText(formatTime(player.getDuration()));
                            durationView.setText(formatTime(player.getDuration()));
                        }
                    });
                    stopProgressUpdates();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // The bar's max is the duration in milliseconds and its progress the position, so
                // the progress goes to seekTo as a time without conversion.
                player.seekTo(seekBar.getProgress());
            }
        }
    };

    public GestureVideoView(Context context) {
        super(context);
    }

    public GestureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read first, because initViews inflates layoutId and looks up the
        // other ids.
        initAttributes(attrs);
        initViews(context);
    }

    private void initAttributes(AttributeSet attrs) {
        // Read by index 0 to 6 in the order of the GestureVideoView styleable; a missing attribute
        // keeps the given default.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GestureVideoView);

        layoutId = ta.getResourceId(0, R.layout.layout_gesture_play_view);
        playPauseId = ta.getResourceId(1, R.id.btn_play_or_pause);
        seekBarId = ta.getResourceId(2, R.id.seek_bar);
        currentPositionId = ta.getResourceId(3, R.id.tv_current_position);
        durationId = ta.getResourceId(4, R.id.tv_duration);
        fullOrSmallId = ta.getResourceId(5, R.id.iv_full_or_small);
        showGestureViewId = ta.getResourceId(6, R.id.show_gesture_view);
        // Recycled only after every id is copied into a field, as a TypedArray must not be used
        // after recycle.
        ta.recycle();

    }

    public void initViews(Context context) {
        this.context = context;
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        // 最大音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 亮度
        window = ((Activity) this.context).getWindow();
        windowParams = window.getAttributes();
        // Initial baseline; onDown replaces it on every press.
        startBrightness = windowParams.screenBrightness;

        // Inflated before the lookups below, which all return null while uiRootView is null.
        uiRootView = getUiRootView();

        seekBar = getSeekBarView();
        playOrPauseView = getPlayOrPauseView();
        seekBar = getSeekBarView();
        currentPositionView = getTvCurrentPositionView();
        durationView = getTvDurationView();
        fullOrSmallView = getFullOrSmallView();
        showGestureView = (ShowGestureView) getShowGestureView();

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // The player and gesture layout ids are fixed, so a custom layout must contain views with
        // these ids.
        player = (IjkVideoView) uiRootView.findViewById(R.id.ijk_player);
        player.setRender(2);
        gestureLayout = (VideoGestureRelativeLayout) uiRootView.findViewById(R.id.gesture_layout);
        gestureLayout.setVideoGestureListener(gestureListener);

        // Status and error callbacks come through the controller; play goes through it, while
        // pause, resume, seek and release call the player directly.
        playController = new VideoIJKPlayController(player);
        playController.setOnPlayStatusChangeListener(statusListener);
        playController.setOnPlayErrorListener(errorListener);

        player.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the player flips the controls; returning false leaves the event
                // unconsumed, so the player's own touch handling still runs.
                if (controlsVisible) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
                return false;
            }
        });
        playOrPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        fullOrSmallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before setFullScreen, which stores it again and notifies the
                // listener.
                fullScreen = !fullScreen;
                setFullScreen(fullScreen);
            }
        });

        // Added last, after every listener is attached.
        addView(uiRootView);
    }

    public void setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        // Full screen shows the shrink icon and requests landscape; otherwise the expand icon and
        // portrait.
        if (fullScreen) {
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small_screen));
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_full_screen));
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (listener != null) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    public void togglePlay() {
        // States 0 and 5 start the stored path from the beginning, 3 pauses and 4 resumes; any
        // other value does nothing.
        switch (playState) {
            case 0:
            case 5:
                play(videoUrl);
                break;
            case 3:
                pause();
                break;
            case 4:
                resume();
                break;
        }
    }

    public void play(String path) {
        // State 3 is set before the controller reports any status, so a quick second toggle pauses
        // instead of restarting.
        playState = 3;
        playOrPauseView.setSelected(false);
        // Showing the controls also schedules them to hide after three seconds.
        setControlsVisible(true);
        videoUrl = path;
        playController.setVideoPath(videoUrl);
        playController.play();
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    /**
     * 继续播放
     */
    private void resume() {
        // Restarts the player directly and restarts the ticks that pause removed.
        playState = 3;
        playOrPauseView.setSelected(false);
        player.start();
        if (listener != null) {
            listener.onResume();
        }
        startProgressUpdates();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // State 4 and the paused look are set even when the player was not playing, so the next
        // toggle calls resume.
        playState = 4;
        playOrPauseView.setSelected(true);

        boolean isPlaying = player.isPlaying();

        if (isPlaying) {
            player.pause();
            if (listener != null) {
                listener.onPause();
            }
        }
        stopProgressUpdates();
    }

    public void release() {
        // Clearing every message code after releasing keeps any tick, hide or delayed seek from
        // running afterwards; dropping the listener stops later callbacks to the owner.
        player.pause();
        player.release(false);
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void startProgressUpdates() {
        // Sends message 1 at once; handleMessage then repeats it every second.
        handler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressUpdates() {
        // This drops only the progress tick; the auto-hide (2) and delayed seek (3) stay pending.
        handler.removeMessages(1);
    }

    /**
     * Protected hooks so a subclass can supply its own root or controls; each lookup returns null
     * while uiRootView is null.
     */
    protected View getUiRootView() {
        return View.inflate(getContext(), layoutId, null);
    }


    protected View getPlayOrPauseView() {
        if (uiRootView != null) {
            return uiRootView.findViewById(playPauseId);
        }
        return null;
    }

    protected SeekBar getSeekBarView() {
        if (uiRootView != null) {
            return (SeekBar) uiRootView.findViewById(seekBarId);
        }
        return null;
    }

    protected TextView getTvCurrentPositionView() {
        if (uiRootView != null) {
            return (TextView) uiRootView.findViewById(currentPositionId);
        }
        return null;
    }

    protected TextView getTvDurationView() {
        if (uiRootView != null) {
            return (TextView) uiRootView.findViewById(durationId);
        }
        return null;
    }

    protected ImageView getFullOrSmallView() {
        if (uiRootView != null) {
            return (ImageView) uiRootView.findViewById(fullOrSmallId);
        }
        return null;
    }


    protected View getShowGestureView() {
        if (uiRootView != null) {
            return uiRootView.findViewById(showGestureViewId);
        }
        return null;
    }

    private void updateProgress() {
        if (player != null) {
            currentPosition = player.getCurrentPosition();
            duration = player.getDuration();
            // Clamps the position so the label never runs past the total.
            if (currentPosition > duration) {
                currentPosition = duration;
            }
            // Positions of one second or less are not written, so the label and bar keep their
            // previous values in the first second; the duration label and bar maximum are
            // refreshed on every tick.
            if (currentPosition > 1000) {
                LogUtil.e("videoview", "mCurrentPosition = " + currentPosition);
                currentPositionView.setText(formatTime(currentPosition));
                // The bar works in milliseconds because its max is set to the duration below.
                seekBar.setProgress(currentPosition);
            }
            durationView.setText(formatTime(player.getDuration()));
            seekBar.setMax(duration);
        }
    }

    private String formatTime(int msec) {
        // Minutes are not wrapped into hours: 125300 ms gives 02:05 and 3725000 ms gives 62:05.
        int sec = msec / 1000;
        int seconds = sec % 60;
        int minutes = sec / 60;
        return timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
    }

    /**
     * 展示控制按钮
     */
    private void setControlsVisible(boolean isVisible) {
        controlsVisible = isVisible;
        if (isVisible) {
            playOrPauseView.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            currentPositionView.setVisibility(VISIBLE);
            durationView.setVisibility(VISIBLE);
            fullOrSmallView.setVisibility(VISIBLE);
            // Removing any pending hide before posting a new one restarts the three-second timer
            // on every show.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 3000);
        } else {
            // Hiding changes only these five views; the gesture overlay view is left as it is.
            playOrPauseView.setVisibility(GONE);
            seekBar.setVisibility(GONE);
            currentPositionView.setVisibility(GONE);
            durationView.setVisibility(GONE);
            fullOrSmallView.setVisibility(GONE);
        }
    }

    public void setOnGestureControlListener(OnGestureControlListener listener) {
        this.listener = listener;
    }


    private void onPlayError(int now_what, int now_extra) {
        // The error codes are ignored; a fixed toast is posted through UiThreadHandler.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, "播放错误");
            }
        });
    }

}
