/*
 * A video player view that wraps an IjkVideoView in an inflated control layout and lets drags on a
 * gesture layer change screen brightness, media volume and playback position. The constructor that
 * takes attributes reads layout and child view ids, which can be overridden. init then inflates
 * the layout, looks up the controls and wires the gesture layer, seek bar, buttons and a
 * VideoIJKPlayController to the player. One Handler carries three kinds of deferred work: a
 * progress refresh once a second, a 3-second auto-hide of the controls and a delayed seek after a
 * drag. The integer playState is set by play, resume, pause and the status callback, and it
 * decides what the play/pause button does next.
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
import com.cyvorio.fs.xutils.video.FSVideoGestureRelativeLayout;

import java.text.DecimalFormat;

/**
 * Must be created with an Activity as its context, because init casts the context to Activity to
 * reach its window and to change the screen orientation.
 */
public class FSGestureVideoView extends RelativeLayout {

    //播放器区域
    private IjkVideoView player;

    //UI布局
    private View uiRootView;
    /**
     * Layout resource inflated as the control layer. Besides the overridable ids, it must contain
     * views with the ids ijk_player and gesture_layout, which init looks up directly.
     */
    private int uiRootViewId;

    //播放或暂停按钮
    private View playOrPauseView;
    private int playOrPauseViewId;

    //进度条
    private SeekBar seekBar;
    private int seekBarId;

    //时长
    private TextView tvCurrentPosition;
    private int currentPositionViewId;    //当前时长
    private TextView tvDuration;
    private int durationViewId;           //总时长

    //全屏或缩小按钮
    private ImageView fullOrSmallView;
    private int fullOrSmallId;

    //手势提示View
    private FSShowGestureView showGestureView;
    private int showGestureViewId;

    //UI显示控制监听器
    private OnGestureControlListener gestureControlListener;
    /**
     * Whether the control bar is shown. Touches on the player flip it, and the delayed hide
     * message clears it.
     */
    private boolean controlsVisible;

    //全屏、半屏
    private boolean fullScreen;

    //播放控制
    private VideoPlayController playController;

    //当前播放视频时长
    private int currentPosition;
    /**
     * Both values are in milliseconds and are refreshed by updateProgress. The seek gesture also
     * uses duration to label the target time, so that label reads 00:00 until the first progress
     * tick.
     */
    private int duration;

    //状态
    private int playState;

    //上下文
    private Context context;

    //数据
    private String videoUrl = "https://media.example/video/sample";
    /**
     * Pads minutes and seconds to at least two digits for formatTime.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    //音量
    private AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index, read once in init. The volume gesture maps the gesture layer's
     * height onto the range 0 to maxVolume.
     */
    private int maxVolume = 0;
    /**
     * onDown captures the volume, the brightness and the seek percent as the baselines that each
     * drag offsets from.
     */
    private int savedVolume = 0;
    //亮度
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Screen brightness in the range 0 to 1, as written to the window.
     */
    private float savedBrightness = 1.0f;
    //手势
    private int seekProgress = 0;
    /**
     * seekProgress is the target as a percent (0 to 100) of the duration, and seekStartProgress is
     * the percent at touch down.
     */
    private int seekStartProgress = 0;
    /**
     * A horizontal drag sets this and each touch down clears it, so onUp seeks only when the last
     * gesture was a seek.
     */
    private boolean seeking = false;
    //手势控制布局
    private FSVideoGestureRelativeLayout gestureLayout;
    /**
     * Receives callbacks from gestureLayout. onDown must run before any drag callback so that the
     * saved baselines match the current state.
     */
    private FSVideoGestureListener gestureListener = new FSVideoGestureListener() {

        @Override
        public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtil.d("GestureVideo", "view: e1:"+e1.getX()+","+e1.getY());
            LogUtil.d("GestureVideo", "view: e2:"+e2.getX()+","+e2.getY());

            //触摸后亮度，即改变的亮度
            float newBrightness = savedBrightness + (e1.getY() - e2.getY()) / gestureLayout.getHeight();
            //限制在0到1之间
            if (newBrightness < 0) {
                newBrightness = 0;
            } else if (newBrightness > 1.0f) {
                newBrightness = 1.0f;
            }
            LogUtil.d("GestureVideo", "onBrightnessGesture: new"+newBrightness);
            // Writing screenBrightness on the window attributes affects only this window. The
            // system brightness setting is left unchanged.
            layoutParams.screenBrightness = newBrightness;
            window.setAttributes(layoutParams);
            int percent = (int) (newBrightness * 100);
            showGestureView.setProgress(percent);
            if (percent >= 70) {
                showGestureView.setImageResource(R.drawable.icon_bright_high);
            } else if (percent >= 40) {
                showGestureView.setImageResource(R.drawable.icon_bright_middle);
            } else {
                showGestureView.setImageResource(R.drawable.icon_bright_low);
            }
            showGestureView.show(2);
        }

        @Override
        public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //视频原始音量
            LogUtil.d("GestureVideo", "onVolumeGesture: oldVolume "+savedVolume);
            int maxRange = gestureLayout.getHeight();
            // Pixels per volume step. For example, a 900 px layer and a maxVolume of 15 give 60
            // px, so from a saved volume of 5 an upward drag of 130 px yields 5 + 2.17, which is
            // truncated to 7.
            int value = maxRange / maxVolume;
            //요구되는 음량
            int newVolume = (int) (savedVolume + (e1.getY() - e2.getY()) / value);
            //음량 범위 제한
            if (newVolume < 0) {
                newVolume = 0;
            } else if (newVolume > maxVolume) {
                newVolume = maxVolume;
            }
            //음량 설정
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
            LogUtil.d("GestureVideo", "onVolumeGesture: value"+value);
            LogUtil.d("GestureVideo", "onVolumeGesture: newVolume "+newVolume);
            // Percent of the maximum volume. Continuing the example, 7 of 15 gives 46 and the low
            // icon, and only volume 0 shows the off icon.
            int percent = (int) (newVolume/Float.valueOf(maxVolume) * 100);
            if(percent >= 50) {
                showGestureView.setImageResource(R.drawable.icon_volume_high);
            } else if(percent > 0) {
                showGestureView.setImageResource(R.drawable.icon_volume_low);
            } else {
                showGestureView.setImageResource(R.drawable.icon_volume_off);
            }
            showGestureView.setProgress(percent);
            showGestureView.show(1);
        }

        @Override
        public void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float offset = e2.getX() - e1.getX();
            LogUtil.d("GestureVideo", "onSeekingGesture: offset "+offset);
            LogUtil.d("GestureVideo", "onSeekingGesture: ly_VG.getWidth()"+gestureLayout.getWidth());
            if (offset > 0) {
                seekProgress = (int) (seekStartProgress + (offset / (gestureLayout.getWidth()) * 100));
                if (seekProgress >= 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (seekStartProgress + offset / (gestureLayout.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }
            // The target percent is the start percent plus the drag as a share of the player
            // width, clamped to 0 to 100. For example, a start of 40, a width of 1000 px and a
            // leftward drag of 250 px give 40 - 25 = 15.
            if (offset > 0) {
                seekProgress = (int) (seekStartProgress + (offset / (player.getWidth()) * 100));
                if (seekProgress >= 100) {
                    seekProgress = 100;
                }
            } else {
                seekProgress = (int) (seekStartProgress + offset / (player.getWidth()) * 100);
                if (seekProgress < 0) {
                    seekProgress = 0;
                }
            }
            //시작할 때의 진도+변경된 진도
            showGestureView.setSeekProgress(seekProgress, formatTime((int) (seekProgress / 100f * duration)) + "/" + formatTime(duration));
            showGestureView.show(3);
            seeking = true;
        }

        @Override
        public void onUp(MotionEvent e) {
            // After a seek drag, the seek is sent 300 ms after the finger lifts, and any pending seek
            // is cancelled first, so a quick series of drags sends only the last position to the player.
            if (seeking) {
                uiHandler.removeMessages(UI_HAND_SEEK_VIDEO);
                uiHandler.sendEmptyMessageDelayed(UI_HAND_SEEK_VIDEO, 300);
            }
        }

        @Override
        public void onDown(MotionEvent e) {
            seeking = false;
            long d = player.getDuration();
            // Converts the position to a percent of the duration; a duration of zero or less makes
            // the drag start at 0. For example, 30000 of 120000 ms gives 25.
            seekStartProgress = d > 0 ? (int) (player.getCurrentPosition() * 100f / d) : 0;//獲取視頻位置
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//獲取音量
            savedBrightness = layoutParams.screenBrightness;//獲取亮度
            // A value of -1 means the window follows the system brightness. In that case the
            // system setting (0 to 255, with 255 as the fallback) is read and scaled to 0 to 1, so
            // the drag has a real starting point.
            if (savedBrightness == -1){
                savedBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)/255f;//獲取亮度
            }
        }

        @Override
        public void onSingleTapGesture(MotionEvent e) {

        }

        @Override
        public void onDoubleTapGesture(MotionEvent e) {

        }
    };

    /**
     * Built without a Looper argument, so it handles messages on the thread that constructs the
     * view. The message codes are defined near the end of the class.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_HAND_RUN_TIME://定时播放时间进度
                    updateProgress();
                    // Re-posts itself, so the refresh repeats once a second until
                    // stopProgressUpdate removes the pending message.
                    sendEmptyMessageDelayed(UI_HAND_RUN_TIME, 1000);
                    break;
                case UI_HAND_DISMISS_CONTROL: //UI控制界面隐藏
                    setControlsVisible(false);
                    break;
                case UI_HAND_SEEK_VIDEO://调整播放进度
                    //播放进度
                    player.seekTo((int) ((seekProgress / 100f) * player.getDuration()));
                    break;
            }
        }
    };

    private PlayErrorListener playErrorListener = new PlayErrorListener() {
        @Override
        public void onError(int error, int fakeError) {
            showError(error, fakeError);
        }
    };

    /**
     * Receives status codes from the play controller and acts only on 3, 4 and 5. These match the
     * playState values that togglePlayPause switches on.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(int status) {
            LogUtil.e("GestureVideo", "onPlaystatusChange...status = " + status);
            switch (status) {
                case 3:
                    startProgressUpdate();
                    break;
                case 4:
                    stopProgressUpdate();
                    break;
                case 5:
                    // Storing 5 makes the next play/pause press call play again with the same URL.
                    playState = 5;
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playOrPauseView.setSelected(true);
                            // Both labels show the full duration, so a finished clip reads, for
                            // example, 03:20 and 03:20.
                            tvCurrentPosition.setText(formatTime(player.getDuration()));
                            tvDuration.setText(formatTime(player.getDuration()));
                        }
                    });
                    stopProgressUpdate();
                    break;

            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // updateProgress sets the seek bar's max to the duration, so its progress is
                // already in milliseconds and passes to seekTo unchanged.
                player.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };


    public FSGestureVideoView(Context context) {
        super(context);
    }

    public FSGestureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read before init, because init inflates the layout and looks up views
        // by the ids read here.
        readAttributes(attrs);
        init(context);
    }

    //读取属性
    private void readAttributes(AttributeSet attrs){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FSGestureVideoView);
        // Each id falls back to the default layout or child id when its attribute is absent.
        uiRootViewId = typedArray.getResourceId(R.styleable.FSGestureVideoView_uiRootView, R.layout.fs_layout_gesture_play_view);
        playOrPauseViewId = typedArray.getResourceId(R.styleable.FSGestureVideoView_playOrPauseId, R.id.btn_play_or_pause);
        seekBarId = typedArray.getResourceId(R.styleable.FSGestureVideoView_seekBarId, R.id.seek_bar);
        currentPositionViewId = typedArray.getResourceId(R.styleable.FSGestureVideoView_positionId, R.id.tv_current_position);
        durationViewId = typedArray.getResourceId(R.styleable.FSGestureVideoView_durationId, R.id.tv_duration);
        fullOrSmallId = typedArray.getResourceId(R.styleable.FSGestureVideoView_fullOrSmallId, R.id.iv_full_or_small);
        showGestureViewId = typedArray.getResourceId(R.styleable.FSGestureVideoView_showGestureView, R.id.show_gesture_view);
        typedArray.recycle();
    }

    //初始化
    public void init(Context context){
        this.context = context;

        //初始化音量
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //初始化亮度
        window = ((Activity) this.context).getWindow();
        layoutParams = window.getAttributes();
        savedBrightness = layoutParams.screenBrightness;

        //初始化UI布局
        uiRootView = getUiRootView();

        seekBar = getSeekBarView();
        playOrPauseView = getPlayOrPauseView();
        seekBar = getSeekBarView();
        tvCurrentPosition = getTvCurrentPositionView();
        tvDuration = getTvDurationView();
        fullOrSmallView = getFullOrSmallView();
        showGestureView = (FSShowGestureView) getShowGestureView();

        //初始化进度条
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        //初始化视频播放器
        player = (IjkVideoView) uiRootView.findViewById(R.id.ijk_player);
        player.setRender(2);

        //初始化手势布局
        gestureLayout = (FSVideoGestureRelativeLayout) uiRootView.findViewById(R.id.gesture_layout);
        gestureLayout.setVideoGestureListener(gestureListener);

        //初始化播放控制器
        playController = new VideoIJKPlayController(player);
        // The controller reports status and errors through the two listeners declared above.
        playController.setPlayStatusChangeListener(playStatusListener);
        playController.setPlayErrorListener(playErrorListener);

        //点击播放器区域显示或隐藏UI布局
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so the player's own touch handling
                // still runs after this listener.
                if (controlsVisible) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
                return false;
            }
        });

        //播放或暂停
        playOrPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        //全屏或半屏
        fullOrSmallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullScreen = !fullScreen;
                setFullScreen(fullScreen);
            }
        });

       // The inflated layout is attached only after every lookup and listener is in place.
       addView(uiRootView);
    }

    //设置全屏
    public void setFullScreen(boolean fullScreen){
        // Sets the button icon and the requested orientation, then notifies the listener. Calling
        // it directly also forces a mode without a button press.
        this.fullScreen = fullScreen;
        if(this.fullScreen){
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small_screen));
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_full_screen));
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(gestureControlListener != null){
            gestureControlListener.onFullScreenChanged(this.fullScreen);
        }
    }


    //切换播放或暂停
    public void togglePlayPause() {
        // playState starts at 0, the int default, so the first press plays videoUrl. play and
        // resume set 3, pause sets 4, and the status callback sets 5; any other value does
        // nothing.
        switch (playState) {
            case 0:
                this.play(videoUrl);
                break;
            case 3:
                this.pause();
                break;
            case 4:
                this.resume();
                break;
            case 5:
                this.play(videoUrl);
                break;
            default:
                break;
        }
    }

    public void play(String url){
        // The state and the button selection are set before the controller starts, so
        // togglePlayPause sees 3 at once. The progress refresh begins when the controller reports
        // status 3.
        playState = 3;
        playOrPauseView.setSelected(false);
        setControlsVisible(true);
        this.videoUrl = url;
        playController.setDataSource(this.videoUrl);
        playController.start();
        if(gestureControlListener != null){
            gestureControlListener.onStart();
        }
    }

    //重新开始播放
    private void resume() {
        playState = 3;
        playOrPauseView.setSelected(false);
        // Resumes directly on the player, not through the controller, and starts the progress
        // refresh itself.
        player.start();
        if(gestureControlListener != null){
            gestureControlListener.onResume();
        }
        startProgressUpdate();
    }

    /**
     * 暂停播放
     */
    public void pause(){
        // The state and the button change even when the player is not playing. The listener hears
        // about it only when a pause was actually applied.
        playState = 4;
        playOrPauseView.setSelected(true);
        if(player.isPlaying()){
            player.pause();
            if(gestureControlListener != null){
                gestureControlListener.onPause();
            }
        }
        stopProgressUpdate();
    }

    /**
     * 释放
     */
    public void release() {
        player.pause();
        player.release(false);
        // Passing null removes every pending message. This ends the progress loop, the auto-hide
        // and any deferred seek.
        uiHandler.removeCallbacksAndMessages(null);
        gestureControlListener = null;
    }

    private void startProgressUpdate() {
        uiHandler.obtainMessage(UI_HAND_RUN_TIME).sendToTarget();
    }

    private void stopProgressUpdate() {
        // Only the progress tick is removed; a queued control hide and a delayed gesture seek stay.
        uiHandler.removeMessages(UI_HAND_RUN_TIME);
    }

    //获取UI根布局
    protected View getUiRootView(){
        // Inflated with no parent. init adds it to this view afterwards.
        return  View.inflate(getContext(), uiRootViewId, null);
    }

    //获取播放或暂停View
    protected View getPlayOrPauseView(){
        // Each lookup returns null while uiRootView is not yet inflated, so init must assign
        // uiRootView before calling these.
        if(uiRootView != null){
            return uiRootView.findViewById(playOrPauseViewId);
        }
        return null;
    }

    //获取SeekBar
    protected SeekBar getSeekBarView(){
        if(uiRootView != null){
            return uiRootView.findViewById(seekBarId);
        }

        return null;
    }

    //获取当前播放时长TextView
    protected TextView getTvCurrentPositionView(){
        if(uiRootView != null){
            return uiRootView.findViewById(currentPositionViewId);
        }

        return null;
    }

    //获取总播放时长TextView
    protected TextView getTvDurationView(){
        if(uiRootView != null){
            return uiRootView.findViewById(durationViewId);
        }

        return null;
    }

    //获取全屏或缩小ImageView
    protected ImageView getFullOrSmallView(){
        if(uiRootView != null){
            return uiRootView.findViewById(fullOrSmallId);
        }

        return null;
    }

    //获取显示手势的VIew
    protected View getShowGestureView(){
        if(uiRootView != null){
            return uiRootView.findViewById(showGestureViewId);
        }

        return null;
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        if (player != null) {
            currentPosition = player.getCurrentPosition();
            duration = player.getDuration();
            // Clamps the position so that the label and the seek bar never pass the end.
            if(currentPosition > duration){
                currentPosition = duration;
            }
            // At positions of 1000 ms or less, the current-time label and the seek bar keep their
            // previous values.
            if (currentPosition > 1000) {
                LogUtil.e("GestureVideo", "mCurrentPosition = " + currentPosition);
                tvCurrentPosition.setText(formatTime(currentPosition));
                seekBar.setProgress(currentPosition);
            }
            tvDuration.setText(formatTime(player.getDuration()));
            // The seek bar works in milliseconds, with its max equal to the duration.
            seekBar.setMax(duration);
        }
    }

    private String formatTime(int time) {
        // Works in whole seconds, then splits them into minutes and seconds. For example, 125000
        // ms gives 125 s, which is 2 min 5 s, or 02:05; minutes are never folded into hours.
        time /= 1000;
        int min = time / 60;
        int second = time % 60;

        return timeFormat.format(min) + ":" + timeFormat.format(second);
    }

    /**
     * 设置控制栏是否可见
     *
     * @param visible
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (visible) {
            playOrPauseView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            tvCurrentPosition.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);
            fullOrSmallView.setVisibility(View.VISIBLE);
            // Cancels any earlier hide before queuing a new one, so the controls hide 3000 ms
            // after the latest show.
            uiHandler.removeMessages(UI_HAND_DISMISS_CONTROL);
            uiHandler.sendEmptyMessageDelayed(UI_HAND_DISMISS_CONTROL, 3000);
        } else {
            // Hiding uses GONE, so the hidden controls take no space. Neither branch touches
            // showGestureView.
            playOrPauseView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            tvCurrentPosition.setVisibility(View.GONE);
            tvDuration.setVisibility(View.GONE);
            fullOrSmallView.setVisibility(View.GONE);
        }
    }

    public void setOnGestureControlListener(OnGestureControlListener gestureControlListener) {
        this.gestureControlListener = gestureControlListener;
    }

    /**
     * 显示错误信息
     *
     * @param error
     */
    private void showError(final int error, final int fakeError) {

        // Shows the same fixed toast for every error. The error codes are not displayed.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                FSToastUtil.showShortToastFromContext((Context)context, "播放错误");
            }
        });

    }

    /**
     * Message codes for uiHandler. They only need to differ from one another.
     */
    private static final int UI_HAND_RUN_TIME = 0x01;            //定时播放时间进度
    private static final int UI_HAND_DISMISS_CONTROL = 0x02;     //UI控制界面隐藏
    private static final int UI_HAND_SEEK_VIDEO = 0x03;   //调整播放进度

    /**
     * Callbacks for the owner of this view: onStart comes from play, onPause from pause when
     * playback was running, onResume from resume, and onFullScreenChanged from setFullScreen.
     */
    public interface OnGestureControlListener {
        void onStart();

        void onPause();

        void onResume();

        void onFullScreenChanged(boolean full);
    }

}
