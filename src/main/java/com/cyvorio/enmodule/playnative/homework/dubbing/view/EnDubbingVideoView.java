/*
 * A video panel with an inline portrait layout sized to 16:9 and a fullscreen landscape layout,
 * both sharing one IjkVideoView. onFinishInflate creates the player, places it in the portrait
 * holder, and wires both control views to it, with this class handling their zoom and back actions
 * and one shared status listener. zoomOut and zoomIn move the same player between the two holders,
 * switch the screen orientation and toggle fullscreen system UI. Playback starts through playAt or
 * startPlay, which store a seek offset and call startVideo; startVideo needs a path set earlier
 * through setVideoData. Play-state changes and play-button clicks are passed on to the optional
 * VideoStatusChangeListener.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.widgets.video.IDubbingStatusChangeListener;
import com.cyvorio.enmodule.widgets.video.IVideoViewControlView;
import com.cyvorio.enmodule.widgets.video.VideoDowloadView;
import com.cyvorio.enmodule.widgets.video.VideoViewControlViewImpl;

public class EnDubbingVideoView extends FrameLayout implements IVideoViewControlView.IVideoViewControlAction {

    //横屏
    private View landscapeContainer;
    private FrameLayout landscapeHolder;
    private VideoViewControlViewImpl landscapeControl;

    //竖屏
    private FrameLayout videoLayout;
    private FrameLayout videoHolder;
    private VideoViewControlViewImpl portraitControl;
    private VideoDowloadView downloadView;

    private View playButton;
    private View coverLayout;
    private ImageView coverImage;

    private IjkVideoView videoView;

    /**
     * This is the path that startVideo actually plays, and it is set only through setVideoData.
     * The url given to setupVideo goes only to the landscape control.
     */
    protected String videoPath;

    /**
     * startVideo applies this offset after setting the path, and 0 means no seek is done.
     */
    private int seekPosition;
    /**
     * Decides whether showDownloadView shows and starts the download indicator. playAt resets it
     * to false before every start.
     */
    private boolean needDownload;

    private Activity activity;

    private VideoStatusChangeListener changeListener;

    public EnDubbingVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // needed later for the orientation, the window flags and the screen width.
        activity = (Activity) context;
    }

    public EnDubbingVideoView(@NonNull Context context) {
        super(context);
        activity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        landscapeContainer = findViewById(R.id.fl_landscape);
        landscapeHolder = findViewById(R.id.video_holder_landscape);
        landscapeControl = findViewById(R.id.video_control_landscape);
        videoLayout = findViewById(R.id.video_layout);
        videoHolder = findViewById(R.id.video_holder);
        portraitControl = findViewById(R.id.video_control);
        downloadView = findViewById(R.id.video_download);
        playButton = findViewById(R.id.iv_play_video);
        coverLayout = findViewById(R.id.layout_video_pic);
        coverImage = findViewById(R.id.iv_video_pic);

        // The player is created in code rather than in the layout and starts in the portrait
        // holder. zoomIn and zoomOut move this one instance around instead of creating a second
        // one.
        videoView = new IjkVideoView(activity);
        videoHolder.addView(videoView);

        landscapeControl.setVideoView(videoView);
        // The landscape control shows the OUT zoom status and the portrait control shows IN, so
        // each zoom button leads to the other layout.
        landscapeControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        landscapeControl.setControlAction(this);
        landscapeControl.setOnStatusChangeListener(statusListener);

        portraitControl.setVideoView(videoView);
        portraitControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        portraitControl.setControlAction(this);
        // The portrait control is set up with no url, and setupVideo later passes a url only to
        // the landscape control.
        portraitControl.setup(null);
        portraitControl.setOnStatusChangeListener(statusListener);

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (changeListener != null) {
                    changeListener.onPlayClick();
                }
            }
        });

        adjustVideoSize();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window goes away, playback is paused and the cover and play button are shown
        // again, so the user has to tap play to resume.
        if (visibility == GONE) {
            pausePlayback();
            coverLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(coverLayout, VISIBLE);
            playButton.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(playButton, VISIBLE);
        }
    }

    @Override
    public void zoomIn() {
        landscapeContainer.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(landscapeContainer, GONE);
        videoLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(videoLayout, View.VISIBLE);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The view is removed before being added elsewhere because a View can have only one
        // parent, and addView throws IllegalStateException otherwise.
        landscapeHolder.removeView(videoView);
        videoHolder.addView(videoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(videoView);
        // Both directions pass landscapeHolder, so the fullscreen flag is set and cleared on the
        // same view.
        applySystemUi(false, landscapeHolder);
    }

    @Override
    public void zoomOut() {
        landscapeContainer.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(landscapeContainer, VISIBLE);
        videoLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(videoLayout, GONE);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        videoHolder.removeView(videoView);
        landscapeHolder.addView(videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(videoView);
        applySystemUi(true, landscapeHolder);
    }


    @Override
    public void back() {
        // Back from the landscape controls always returns to the portrait layout.
        zoomIn();
    }

    public void setVideoData(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 设置预览的图片和播放视频地址
     *
     * @param coverUrl
     * @param url
     */
    public void setupVideo(String coverUrl, String url) {
        ImageFetcher.getInstance().loadImage(coverUrl, coverImage, R.color.transparent);
        landscapeControl.setup(url);
    }

    /**
     * An alpha of 0 only makes the control transparent, and it still takes up space, so its
     * buttons and seek bar are also disabled to stop hidden taps.
     */
    public void hideControls() {
        portraitControl.setAlpha(0);
        portraitControl.findViewById(R.id.play).setEnabled(false);
        portraitControl.findViewById(R.id.pause).setEnabled(false);
        portraitControl.findViewById(R.id.zoom).setEnabled(false);
        portraitControl.findViewById(R.id.seek_bar).setEnabled(false);
    }

    private void adjustVideoSize() {
        // Posting runs the sizing later on the UI thread instead of directly inside
        // onFinishInflate.
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                int width = UIUtils.getScreenWidth(activity);
                ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
                // The height keeps a 16:9 ratio and is truncated to an int: a width of 1080 gives
                // 1080 × 9 / 16 = 607.5, which becomes 607.
                lp.height = (int) (width * 9.0 / 16.0);
                lp.width = width;
                videoLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Always hides the portrait control, but shows and starts the download indicator only when
     * needDownload is true.
     */
    private void showDownloadView() {
        portraitControl.setVisibility(GONE);
        if (needDownload) {
            downloadView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(downloadView, View.VISIBLE);
            downloadView.start();
        }
    }

    /**
     * Called from onPrepared and onPlay, it reverses showDownloadView and brings back the portrait
     * control.
     */
    private void hideDownloadView() {
        downloadView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(downloadView, GONE);
        portraitControl.setVisibility(VISIBLE);
    }

    private void onDownloadIdle() {

    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Package-private, and called by playAt and by StartVideoDialogListener. A null or empty path
     * returns early and leaves the cover and play button visible.
     */
    final void startVideo() {
        String videoPath = getVideoPath();
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        playButton.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(playButton, GONE);
        coverLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(coverLayout, GONE);
        videoView.setVideoPath(getVideoPath());
        // For example, playAt(5000, ...) sets the path and then seeks to 5000, while 0 plays from
        // wherever the player starts.
        if (seekPosition != 0) {
            videoView.seekTo(seekPosition);
        }
        // Playback is started through the portrait control, which drives the shared player.
        portraitControl.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applySystemUi(boolean fullscreen, @NonNull View view) {
        // Below API 11 fullscreen is done with window flags, and from API 11 on with the view's
        // system UI visibility.
        if (Build.VERSION.SDK_INT < 11) {
            //3.0以下兼容
            if (fullscreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                // OR sets only the fullscreen bit and leaves the other window flags as they are.
                // The AND with the complement in the other branch clears only that bit.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            //3.0以上
            if (fullscreen) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Shorthand for playAt().
     *
     * @param seconds starting point of the video
     */
    public void startPlay(int seconds, int miseconds) {
        playAt(seconds, miseconds);
    }

    /**
     * Plays the video from the given position.
     *
     * @param position offset milliseconds
     */
    public void playAt(int position, int total) {
        // Shows the portrait control, turns off the download indicator for this start and stores
        // the seek offset before handing over to startVideo.
        portraitControl.setVisibility(View.VISIBLE);
        needDownload = false;
        seekPosition = position;
        startVideo();
    }

    public void pausePlayback() {
        // Pauses through whichever control belongs to the visible layout: the portrait control
        // while videoLayout is shown, and the landscape control otherwise.
        if (videoLayout.getVisibility() == VISIBLE) {
            portraitControl.pause();
        } else {
            landscapeControl.pause();
        }

    }

    public void setStatusChangeListener(VideoStatusChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Both controls share this listener. Field initializers run before the constructor body, so it
     * is already set when onFinishInflate registers it.
     */
    private IDubbingStatusChangeListener statusListener = new IDubbingStatusChangeListener() {
        @Override
        public void onStartPlayback() {
            // The download indicator appears when playback starts and stays until onPrepared or
            // onPlay hides it.
            showDownloadView();
        }

        @Override
        public void onPause() {
            // Only pause and play reach the outside listener, as false and true.
            if (changeListener != null) {
                changeListener.onPlayStateChanged(false);
            }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onStop() {
            onDownloadIdle();
        }

        @Override
        public void onPrepared() {
            hideDownloadView();
        }

        @Override
        public void onPlay() {
            hideDownloadView();

            if (changeListener != null) {
                changeListener.onPlayStateChanged(true);
            }

        }

        @Override
        public void onControlsVisibilityChange(boolean visible) {

        }

        @Override
        public void onSeek() {

        }
    };

    public interface VideoStatusChangeListener {


        /**
         * 目前视频的播放与暂停操作由视频内部全权操作
         *
         * @param isStart 当前视频是否处于播放状态
         */
        void onPlayStateChanged(boolean isStart);

        /**
         * 播放按钮被点击
         */
        void onPlayClick();
    }

}
