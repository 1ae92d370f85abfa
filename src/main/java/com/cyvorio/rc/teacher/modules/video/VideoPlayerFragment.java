/*
 * Plays one video, given by an argument path, in an IjkVideoView with auto-hiding top and bottom
 * bars, a seek bar and play/pause buttons, and reports the outcome through PlayResultCallBack.
 * Creation reads the arguments, forces landscape or portrait and suspends the background audio
 * service until destroy. A VideoIJKPlayController wraps the view, and its status callbacks turn a
 * one-second progress refresh on and off through a Handler. Message 2 on that Handler hides the
 * bars three seconds after the last touch. With auto record on, the sampled position is saved per
 * path in preferences, restored on the next open and cleared on completion or error.
 */
package com.cyvorio.rc.teacher.modules.video;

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

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class VideoPlayerFragment extends BaseUIFragment<UIFragmentHelper> {


    /**
     * Argument key for the video path or URI; an empty value makes view setup close the fragment
     * at once.
     */
    public static String pathUriKey = "pathUri";
    public static String titleExtraKey = "bundle_args_title";
    /**
     * Argument key for the orientation flag; true forces landscape and also makes destroy set
     * portrait back.
     */
    public static String landscapeExtraKey = "bundle_is_landscape";

    private ViewGroup bottomLayout;
    private ViewGroup topLayout;

    private ImageView playButton;
    private ImageView pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView zoomButton;

    private IjkVideoView videoView;
    private ImageView backButton;

    private VideoPlayController playController;

    private AudioService audioService;

    private TextView titleView;

    private String videoPath;
    private String title;
    /**
     * Last playback position in ms sampled by refreshProgress; this is the value saved to
     * preferences.
     */
    private int seekPosition;

    private boolean isLandscape;
    /**
     * Set once playback completes, so a later status-4 callback does not write a position over the
     * cleared one.
     */
    private boolean playCompleted;

    /**
     * Pads minute and second values to at least two digits.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Overwritten from the landscape argument in onCreateImpl.
     */
    private boolean restoreOrientation = true;
    /**
     * When false, onKeyDown swallows the back key.
     */
    private boolean backEnabled = true;
    private boolean fullScreen = false;
    private boolean autoRecordSeek = false;
    private boolean useCache = false;

    private BackListener backListener;

    private PlayResultCallBack playResultCallBack;

    /**
     * Set before the fragment closes to learn whether the video ran to its end.
     */
    public void setPlayResultCallBack(PlayResultCallBack callBack) {
        this.playResultCallBack = callBack;
    }


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setEnableScroll(false);
        setSlideable(true);
        isLandscape = getArguments().getBoolean(landscapeExtraKey);
        // Only a forced landscape is undone on destroy, since portrait is already what destroy
        // would request.
        restoreOrientation = isLandscape;
        if (isLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The audio service is fetched by a custom service name and may be absent; it is suspended
        // while the video is shown and resumed in onDestroyImpl.
        audioService = (AudioService) getActivity().getSystemService("srv_bg_audio");
        if (audioService != null) {
            audioService.suspend();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Path, title and auto-record flag are read here, before onViewCreatedImpl uses them.
        videoPath = getArguments().getString(pathUriKey);
        title = getArguments().getString(titleExtraKey);
        // Defaults to false, so position saving and restoring happen only when the caller opts in.
        autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", false);
        return View.inflate(getActivity(), R.layout.layout_new_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (fullScreen) {
            setFullScreen(true, view);
        }

        // Without a path nothing below runs: views stay unbound, no controller is built, no hide
        // timer is queued and the caller gets a false result.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(getActivity(), "播放路径错误!!!", true);
            notifyResult(false);
            finish();
            return;
        }

        topLayout = (ViewGroup) view.findViewById(R.id.top);
        backButton = (ImageView) view.findViewById(R.id.video_back);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);
        bottomLayout = (ViewGroup) view.findViewById(R.id.bottom);
        bottomLayout.setOnClickListener(clickListener);
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        pauseButton = (ImageView) view.findViewById(R.id.pause);
        pauseButton.setOnClickListener(clickListener);
        currentTimeView = (TextView) view.findViewById(R.id.time_current);
        totalTimeView = (TextView) view.findViewById(R.id.time_total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        zoomButton = (ImageView) view.findViewById(R.id.zoom);
        zoomButton.setOnClickListener(clickListener);
        zoomButton.setVisibility(View.GONE);

        // Gives a 3 dp track, set through reflection in setSeekBarHeight.
        setSeekBarHeight(UIUtils.dip2px(3));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        params.height = UIUtils.dip2px(50);
        topLayout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.height = UIUtils.dip2px(50);
        bottomLayout.setLayoutParams(params);

        videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
        videoView.setRender(2);

        // Status, buffering and error callbacks from the controller drive the buttons, the
        // progress timer and the saved position.
        playController = new VideoIJKPlayController(videoView);
        playController.setOnPlayStatusChangeListener(statusListener);
        playController.setOnPlayBufferingListener(bufferingListener);
        playController.setOnPlayErrorListener(errorListener);

        // Any touch shows both bars, reports control code 3 and restarts the three-second hide
        // countdown; returning false leaves the event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                if (videoControlListener != null) {
                    videoControlListener.onControl(3);
                }
                progressHandler.removeMessages(2);
                progressHandler.sendEmptyMessageDelayed(2, 3000);
                return false;
            }
        });
        // With caching on, a source is set only when the cache yields a non-empty URL; with it
        // off, the raw path is used directly.
        if (useCache) {
            String cachedUrl = VideoCacheUtil.getCachedUrl(videoPath);
            if (!TextUtils.isEmpty(cachedUrl)) {
                playController.setDataSource(cachedUrl);
            }
        } else {
            playController.setDataSource(videoPath);
        }
        if (autoRecordSeek) {
            // The key includes the path, so each video keeps its own resume point; 0 means none is
            // stored.
            int lastSeekPosition = AppPreferences.getInt("sp_seek_position_" + videoPath, 0);
            if (lastSeekPosition != 0) {
                // The seek is requested here, and playback itself is started by onResumeImpl.
                playController.seekTo(lastSeekPosition);
                ToastUtil.showToast(getContext(), "恢复到您上次观看的位置" + DateUtils.formatDurationMillis(lastSeekPosition));
            }
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The bars hide three seconds after the view appears unless a touch restarts the count.
        progressHandler.sendEmptyMessageDelayed(2, 3000);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // The controller is null when setup stopped on an empty path.
        if (playController != null) {
            playController.release();
        }
        if (videoControlListener != null) {
            // Code 4 tells the control listener the player is closing, before the base class
            // finishes.
            videoControlListener.onControl(4);
        }
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (playController != null) {
            // Playback follows the fragment's resume, and onPauseImpl mirrors it with a pause.
            playController.play();
        }
    }


    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (playController != null) {
            playController.pause();
        }
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (restoreOrientation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Pairs with the suspend in onCreateImpl.
        if (audioService != null) {
            audioService.resume();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled, the key is swallowed. Otherwise back reports an unfinished result
        // before passing on.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {
        // Buffering percent is ignored; button and timer changes arrive through the status
        // listener instead.
        @Override
        public void onBufferingUpdate(float percent) {
        }
    };

    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onError(int frameworkErr, int implErr) {
            onPlayError(frameworkErr, implErr);
        }
    };

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int status) {
            LogUtil.e("yangzc", "onPlayStatusChange : " + status);
            // Button state is refreshed for every status before the status-specific work.
            updatePlayButtons();
            switch (status) {
                // Statuses 0, 1 and 4 stop progress polling; 2 and 3 start it.
                case 0:
                    stopProgressTimer();
                    break;
                case 1:
                    onPlayStart();
                    stopProgressTimer();
                    break;
                case 2:
                    onBufferStart();
                    startProgressTimer();
                    break;
                case 3:
                    onBufferEnd();
                    startProgressTimer();
                    break;
                case 4:
                    stopProgressTimer();
                    //结束播放后不需要记录播放进度
                    if (autoRecordSeek && !playCompleted) {
                        // Saves the position sampled by the last progress refresh, unless playback
                        // had already completed.
                        AppPreferences.setValue("sp_seek_position_" + videoPath, seekPosition);
                    }
                    break;
                case 5:
                    // Set first, so a status-4 callback arriving later does not store a stale
                    // position.
                    playCompleted = true;
                    stopProgressTimer();
                    // 播放结束，清除记录的播放进度
                    if (autoRecordSeek) {
                        AppPreferences.setValue("sp_seek_position_" + videoPath, 0);
                    }
                    //播放完成通知外部
                    if (playCompleteListener != null) {
                        playCompleteListener.onComplete();
                    }

                    // The true result and finish are posted to the UI thread and run after the
                    // completion listener above.
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(true);
                            finish();
                        }
                    });
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_back:
                    // A back listener takes over closing: the video is paused with the buttons
                    // synced and the fragment stays open; with no listener, the caller gets false
                    // and the fragment finishes.
                    if (backListener != null) {
                        if (playController.isPlaying()) {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            playController.pause();
                        }
                        backListener.back();
                    }else{
                        notifyResult(false);
                        finish();
                    }
                    break;
                case R.id.play:
                    // Already playing means no change and no control callback.
                    if (playController.isPlaying()) {
                        return;
                    }
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playController.play();
                    if (videoControlListener != null) {
                        videoControlListener.onControl(0);
                    }
                    break;
                case R.id.pause:
                    // Control code 1 is reported even when nothing was playing.
                    if (playController.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        playController.pause();
                    }
                    if (videoControlListener != null) {
                        videoControlListener.onControl(1);
                    }
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView != null) {
                // Seeks only when the thumb is released; progress is in ms because refreshProgress
                // sets the max to the duration.
                videoView.seekTo(seekBar.getProgress());
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoControlListener != null) {
                // Code 2 marks the start of a drag.
                videoControlListener.onControl(2);
            }
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    private void onPlayError(int what, int extra) {
        // Work is posted to the UI thread because it shows a toast and changes views; clearing the
        // stored position makes the next open start from zero.
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (autoRecordSeek) {
                    AppPreferences.setValue("sp_seek_position_" + videoPath, 0);
                }
                ToastUtil.showToast(getActivity(), "播放错误", true);
                updatePlayButtons();
            }
        });

    }

    /**
     * Hook for subclasses, called on status 1; onBufferStart and onBufferEnd below are called on
     * statuses 2 and 3. All are empty here.
     */
    protected void onPlayStart() {

    }

    protected void onBufferStart() {
    }

    protected void onBufferEnd() {
    }

    private void updatePlayButtons() {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The playing state is read when the runnable runs, not when it was posted, so the
                // buttons reflect the latest state.
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(!videoView.isPlaying() ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void startProgressTimer() {
        // Sends message 1 at once; the handler reschedules it each second until stopProgressTimer
        // removes it.
        progressHandler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressTimer() {
        progressHandler.removeMessages(1);
    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Refresh then reschedule, giving one update every 1000 ms.
                    refreshProgress();
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // Hides both bars; showControls brings them back on the next touch.
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void refreshProgress() {
        if (videoView == null) {
            return;
        }
        // Sample kept for the preference save on status 4.
        seekPosition = videoView.getCurrentPosition();
        currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
        totalTimeView.setText(formatTime(videoView.getDuration()));
        // The max is reset on each tick, so the bar's scale follows the duration once it becomes
        // known.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());
        updatePlayButtons();
    }

    private String formatTime(int milli) {
        // Example: 125000 ms gives 125 s, shown as "02:05". Minutes are not folded into hours, so
        // 3725000 ms gives "62:05". Fractions of a second are truncated.
        int seconds = milli / 1000;
        int second = seconds % 60;
        int minute = seconds / 60;
        return timeFormat.format(minute) + ":" + timeFormat.format(second);
    }

    private void setSeekBarHeight(int height) {
        try {
            // SeekBar has no public height setter here, so its min and max height fields are
            // written through reflection.
            Field field = findField(seekBar, "mMaxHeight");
            field.setAccessible(true);
            field.setInt(seekBar, height);
            field = findField(seekBar, "mMinHeight");
            field.setAccessible(true);
            field.setInt(seekBar, height);
        } catch (IllegalAccessException ie) {
            // ignore
        }
    }

    private static Field findField(Object instance, String name) {
        Class<?> clazz = instance.getClass();
        // Walks from the runtime class up through its superclasses, stopping before Object;
        // returns the first declared match, or null when no class declares the field.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (Exception e) {
                // ignore
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Shows both bars; hiding is done by handler message 2.
     */
    private void showControls() {
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @TargetApi(11)
    private void setFullScreen(boolean enable, @NonNull View view) {
        // Before API 11 fullscreen uses window flags; from 11 on, the given view's system UI
        // visibility is set instead.
        if (Build.VERSION.SDK_INT < 11) {
            if (enable) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
                getActivity().getWindow().setAttributes(lp);  
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
            } else {
                WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();    
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);   
                getActivity().getWindow().setAttributes(attr);     
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
            }
        } else { 
            if (enable) {
                view.setSystemUiVisibility(View.INVISIBLE);
            } else {
                view.setSystemUiVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Notified on completion, before the result callback and finish.
     */
    private OnPlayCompleteListener playCompleteListener;

    /**
     * Passes true only after playback completes; back presses and an empty path pass false.
     */
    private void notifyResult(boolean result) {
        if (playResultCallBack != null) {
            playResultCallBack.onResult(result);
        }
    }

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    /**
     * When set, the back button delegates to it instead of finishing.
     */
    public interface BackListener {
        void back();
    }

    public interface PlayResultCallBack {
        /**
         * finishVideo is true when the video played to its end.
         */
        void onResult(boolean finishVideo);
    }


    /**
     * Receives integer codes for user actions and closing; when null, no codes are sent.
     */
    private OnVideoControlListener videoControlListener;

    public interface OnVideoControlListener {
        /**
         * Codes sent: 0 play tapped, 1 pause tapped, 2 seek drag started, 3 video touched, 4
         * fragment finishing.
         */
        void onControl(int control);
    }

}
