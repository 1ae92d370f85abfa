/*
 * Plays one video from the path passed in the fragment arguments, locked to landscape, with top
 * and bottom control bars that hide three seconds after the last touch. onCreateImpl forces
 * landscape and stops background audio. onCreateViewImpl reads the arguments, and
 * onViewCreatedImpl binds the views, wraps the IjkVideoView in a VideoIJKPlayController, sets the
 * data source and, if enabled, restores a saved position. From then on the controller's status
 * callbacks drive a once-per-second Handler loop that refreshes the seek bar and time labels. The
 * same callbacks save or clear a per-path resume position in AppPreferences, and the fragment
 * finishes itself when playback completes.
 */
package com.cyvorio.rc.commons.video;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    /**
     * Argument keys. An empty ARG_PATH_URI makes onViewCreatedImpl show a toast and finish before
     * any view is bound.
     */
    public static String ARG_PATH_URI = "pathUri", ARG_TITLE = "bundle_args_title";

    protected IjkVideoView videoView;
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

    private String videoPath;
    private String videoTitle;

    /**
     * Pads each clock field to two digits for formatTime, so 5 becomes "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * While true, onDestroyImpl puts the activity back to portrait.
     */
    private boolean restoreOrientation = true;

    private VideoPlayController playController;

    private AudioServiceGraded audioService;

    protected OnPlayCompleteListener playCompleteListener;

    /**
     * When false, onKeyDown consumes the BACK key, so the back key cannot leave the player.
     */
    private boolean backKeyEnabled = true;
    private boolean immersive = false;
    /**
     * Set from the "bundle_args_auto_record_seek" argument. It turns on saving and restoring the
     * position under the preference key "sp_seek_position_" plus videoPath.
     */
    private boolean autoRecordSeek = false;
    /**
     * Refreshed on each progress tick, so the value saved on a stop lags the real position by up
     * to about one second.
     */
    private int lastPosition;
    private boolean useCache = false;

    public interface BackListener {
        void back();
    }

    private BackListener backListener;

    /**
     * Action codes sent to controlListener: START after a play click, PAUSE after a pause click
     * (sent even if nothing was playing), PROGRESS_CHANGE when a seek drag begins, TAP on every
     * touch of the video and FINISH from finish().
     */
    public interface OnVideoControlListener {
        int START = 0, PAUSE = 1, PROGRESS_CHANGE = 2, TAP = 3, FINISH = 4;

        void onControl(int action);
    }

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    private OnVideoControlListener controlListener;

    @Override
    public void onCreateImpl(Bundle paramBundle) {
        super.onCreateImpl(paramBundle);
        setEnableScroll(false);
        setSlideable(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Looks up the app's graded background-audio service by its custom name and stops it, so
        // it does not sound over the video.
        audioService = (AudioServiceGraded) getActivity().getSystemService("srv_bg_audio_graded");
        audioService.stopAudio();
    }

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        // Arguments are read here, before onViewCreatedImpl needs videoPath. Without arguments
        // videoPath stays null, which triggers the early finish.
        if (getArguments() != null) {
            videoPath = getArguments().getString(ARG_PATH_URI);
            videoTitle = getArguments().getString(ARG_TITLE);
            autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", false);
        }
        return View.inflate(getActivity(), R.layout.layout_video_player_m, null);
    }

    @Override
    public void onViewCreatedImpl(View paramView, Bundle paramBundle) {
        super.onViewCreatedImpl(paramView, paramBundle);
        if (immersive)
            setImmersive(true, paramView);

        // The return comes before any field is bound, so playController is still null afterwards.
        // onResumeImpl and onPauseImpl check it for null before use.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showShortToast(getActivity(), "播放路径错误!!!");
            finish();
            return;
        }
        topBar = (ViewGroup) paramView.findViewById(R.id.top);
        backButton = (ImageView) paramView.findViewById(R.id.video_back);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) paramView.findViewById(R.id.tv_blockade_content_row_title);

        bottomBar = (ViewGroup) paramView.findViewById(R.id.bottom);
        bottomBar.setOnClickListener(clickListener);
        playButton = (ImageView) paramView.findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        pauseButton = (ImageView) paramView.findViewById(R.id.pause);
        pauseButton.setOnClickListener(clickListener);
        currentTimeView = (TextView) paramView.findViewById(R.id.time_current);
        totalTimeView = (TextView) paramView.findViewById(R.id.time_total);
        seekBar = (SeekBar) paramView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        zoomButton = (ImageView) paramView.findViewById(R.id.zoom);
        zoomButton.setOnClickListener(clickListener);
        zoomButton.setVisibility(View.GONE);

        // Makes the seek bar track 3dp high through the reflection helper below.
        setSeekBarHeight(UIUtils.dip2px(3.0F));

        // Both bars are forced to 50dp. The casts assume the layout places them in a
        // RelativeLayout.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topParams.height = UIUtils.dip2px(50.0F);
        topBar.setLayoutParams(topParams);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomParams.height = UIUtils.dip2px(50.0F);
        bottomBar.setLayoutParams(bottomParams);

        videoView = (IjkVideoView) paramView.findViewById(R.id.bvv_video_player_view);
        videoView.setRender(2);

        // The status, buffering and error listeners are attached here, ahead of setDataSource and
        // seekTo, so callbacks raised after those calls reach them.
        playController = new VideoIJKPlayController(videoView);
        playController.setPlayStatusChangeListener(statusListener);

        playController.setPlayBufferingListener(bufferingListener);
        playController.setPlayErrorListener(playErrorListener);


        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                if (controlListener != null) {
                    controlListener.onControl(OnVideoControlListener.TAP);
                }
                // Removing the pending hide before posting a new one restarts the 3000 ms timer,
                // so the bars hide 3 s after the last touch, not the first. Returning false leaves
                // the touch unconsumed.
                uiHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                uiHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, 3000);
                return false;
            }
        });
        videoView.setOnErrorListener(mediaErrorListener);
        // With the cache on, playback goes through the proxy URL from VideoCacheUtil. If that URL
        // is empty, no data source is set at all.
        if (useCache) {
            String cachedPath = VideoCacheUtil.getProxyUrl(videoPath);
            if (!TextUtils.isEmpty(cachedPath)) {
                playController.setDataSource(cachedPath);
            }
        } else {
            playController.setDataSource(videoPath);
        }
        if (autoRecordSeek) {
            int seekPosition = AppPreferences.getInt("sp_seek_position_" + videoPath, 0);
            // A stored 0 means no saved position. For example, a stored 95000 seeks to 95 s and
            // the toast shows that time through DateUtil.formatMillisClock.
            if (seekPosition != 0) {
                playController.seekTo(seekPosition);
                ToastUtils.showShortToast(getContext(), "恢复到您上次观看的位置" + DateUtil.formatMillisClock(seekPosition));
            }
        }

        if (!TextUtils.isEmpty(videoTitle)) {
            titleView.setText(videoTitle);
        }
        // Schedules the first automatic hide of the bars 3 s after the view is set up.
        uiHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, 3000);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // Playback stops before FINISH is reported and the fragment leaves. The null check covers
        // the early-exit path, where no controller was built.
        if (playController != null) {
            playController.stop();
        }
        if (controlListener != null) {
            controlListener.onControl(OnVideoControlListener.FINISH);
        }
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Resuming always calls start, so the video plays again after a pause even if the user had
        // paused it.
        if (playController != null)
            playController.start();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (playController != null)
            playController.pause();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (restoreOrientation)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stops whatever the audio service holds under this class's name as its key.
        audioService.stopByKey(VideoPlayerFragment.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hooks for subclasses, called from statusListener on states 1, 2 and 3.
     */
    protected void onVideoPrepared() {

    }

    protected void onVideoStarted() {

    }

    protected void onVideoResumed() {

    }

    /**
     * Runs on the UI thread through UiThreadHandler. It resets the saved position to 0, so the
     * next open starts from the beginning. The toast differs by whether a network is available.
     */
    private void onPlayError(int what, int extra) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (autoRecordSeek)
                    AppPreferences.setValue("sp_seek_position_" + videoPath, 0);
                if (NetworkHelpers.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShortToast(getActivity(), "播放错误");
                } else {
                    ToastUtils.showShortToast(getActivity(), "请检查网络环境");
                }
                updatePlayButtons();
            }
        });
    }

    /**
     * Posted to the UI thread, and isPlaying is read when the post runs. Exactly one of the play
     * and pause buttons ends up visible.
     */
    private void updatePlayButtons() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void startProgressUpdates() {
        // Sends one message. The handler then re-posts it every 1000 ms until stopProgressUpdates
        // removes the pending copy.
        uiHandler.obtainMessage(MESSAGE_UPDATE_PROGRESS).sendToTarget();
    }

    private void stopProgressUpdates() {
        uiHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
    }

    private void updateProgress() {
        if (videoView != null) {
            lastPosition = videoView.getCurrentPosition();
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            // The seek bar max and progress are the duration and position in milliseconds, so
            // onStopTrackingTouch can pass getProgress straight to seekTo.
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());
            updatePlayButtons();
        }

    }

    /**
     * Minutes are not wrapped into hours. For example, 3725000 ms is 3725 s, which gives 62
     * minutes and 5 seconds, shown as "62:05".
     */
    private String formatTime(int millis) {
        String date;
        int seconds = (millis / 1000) % 60;
        int minutes = (millis / 1000) / 60;
        date = timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
        return date;
    }

    // SeekBar has no public setter for its track height, so the private fields are set by reflection.
    private void setSeekBarHeight(int height) {
        try {
            // findField walks up the class chain because these fields are declared above SeekBar
            // itself. On IllegalAccessException the bar keeps its default height.
            Field field = findField(seekBar, "mMaxHeight");
            field.setAccessible(true);
            field.setInt(seekBar, height);
            field = findField(seekBar, "mMinHeight");
            field.setAccessible(true);
            field.setInt(seekBar, height);
        } catch (IllegalAccessException localException) {
        }
    }

    /**
     * Returns the first field with the given name, searching from the object's class upward and
     * stopping before Object. It returns null if no class declares it.
     */
    private static Field findField(Object paramObject, String paramString) {

        Class<?> cls = paramObject.getClass();
        while (cls != Object.class) {
            try {
                return cls.getDeclaredField(paramString);
            } catch (Exception localException) {
                cls = cls.getSuperclass();
            }

        }
        return null;
    }

    /**
     * Each visibility change is also reported to VdsAgent, matching the hide path in uiHandler.
     */
    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(topBar, View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
    }

    /**
     * Below Honeycomb it toggles the window's fullscreen and no-limits flags. From Honeycomb on it
     * sets the system UI visibility on the given content view instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setImmersive(boolean immersive, @NonNull View contentView) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (immersive) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (immersive) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Set directly on the video view. While the view is attached (it has a window token), it shows
     * a one-button dialog whose button finishes the fragment; otherwise it shows a toast.
     * Returning true marks the error as handled.
     */
    private IMediaPlayer.OnErrorListener mediaErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (videoView.getWindowToken() != null) {
                CommonDialogUtils.showCommonDialog(getContext(), "", "确定", "", "视频为空，请联系老师！",
                        new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog frameDialog, int buttonType) {
                                if (frameDialog.isShown())
                                    frameDialog.dismiss();
                                finish();
                            }
                        }).show(VideoPlayerFragment.this);
            } else {
                ToastUtils.showShortToast(getContext(), "视频为空，请联系老师！");
            }
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int id = v.getId();
            if (id == R.id.video_back) {
                // With a backListener set, playback is paused and control passes to the listener,
                // and the fragment stays open. Without one, the back button finishes the fragment.
                if (backListener != null) {
                    if (playController.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        playController.pause();
                    }
                    backListener.back();
                } else {
                    finish();
                }
            } else if (id == R.id.play) {
                // A click on play while already playing does nothing and reports no START.
                if (playController.isPlaying())
                    return;
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                playController.start();
                if (controlListener != null) {
                    controlListener.onControl(OnVideoControlListener.START);
                }
            } else if (id == R.id.pause) {
                if (playController.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    playController.pause();
                }
                if (controlListener != null) {
                    controlListener.onControl(OnVideoControlListener.PAUSE);
                }
            } else if (id == R.id.zoom) {

            }
        }
    };

    /**
     * The position changes only when the drag ends, and onProgressChanged ignores the changes made
     * during the drag.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (controlListener != null) {
                controlListener.onControl(OnVideoControlListener.PROGRESS_CHANGE);
            }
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
     * Message codes for uiHandler. One drives the progress loop and the other hides the control
     * bars.
     */
    private final static int MESSAGE_UPDATE_PROGRESS = 1;
    private final static int MESSAGE_HIDE_CONTROLS = 2;

    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {
        @Override
        public void onBufferingUpdate(float v) {

        }
    };
    /**
     * Every state change refreshes the buttons. States 2 and 3 start the progress loop, and states
     * 0, 1, 4 and 5 stop it. State 4 saves lastPosition, and state 5 clears the saved position and
     * finishes.
     */
    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int state) {
            LogUtil.e("yangzc", "onPlayStatusChange : " + state);
            updatePlayButtons();
            switch (state) {
                case 0:
                    stopProgressUpdates();
                    break;
                case 1:
                    onVideoPrepared();
                    stopProgressUpdates();
                    break;
                case 2:
                    onVideoStarted();
                    startProgressUpdates();
                    break;
                case 3:
                    onVideoResumed();
                    startProgressUpdates();
                    break;
                case 4:
                    stopProgressUpdates();
                    // The completed check stops a state 4 that comes after state 5 from
                    // overwriting the cleared 0 with the final position.
                    if (autoRecordSeek && !completed)
                        AppPreferences.setValue("sp_seek_position_" + videoPath, lastPosition);
                    break;
                case 5:
                    completed = true;
                    stopProgressUpdates();
                    if (autoRecordSeek)
                        AppPreferences.setValue("sp_seek_position_" + videoPath, 0);

                    if (playCompleteListener != null)
                        playCompleteListener.onComplete();
                    // finish is posted rather than called directly, so it runs after this callback
                    // has returned.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
            }
        }
    };
    private PlayErrorListener playErrorListener = new PlayErrorListener() {
        @Override
        public void onError(int what, int extra) {
            onPlayError(what, extra);
        }
    };
    /**
     * Set only by state 5 and never reset.
     */
    private boolean completed;


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_UPDATE_PROGRESS:
                    updateProgress();
                    // Re-posting after each update keeps the one-second refresh going until
                    // stopProgressUpdates removes it.
                    sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000);
                    break;
                case MESSAGE_HIDE_CONTROLS:
                    topBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(topBar, View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
                    break;
            }
        }
    };
}
