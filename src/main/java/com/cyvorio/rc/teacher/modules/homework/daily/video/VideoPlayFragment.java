/*
 * Plays one video in a fragment that swaps between a portrait layout and a full-screen landscape
 * layout. A single player view is created once and moved between two holders, each with its own
 * control view; both controls share one status listener whose callbacks switch the cover, mask,
 * play button and loading animation. Playback is requested right after the views are wired, with a
 * confirm dialog first for an uncached video on mobile data. The position is stored per video id
 * when the view is destroyed and sought again on the next play. Lifecycle pauses and resumes go to
 * whichever layout is visible.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 视频播放
 */

public class VideoPlayFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, IVideoViewControlView.IVideoViewControlAction {

    @AttachViewStrId("fl_landscape")
    private View landscapeLayout;
    @AttachViewStrId("video_holder_landscape")
    private FrameLayout landscapeHolder;
    @AttachViewStrId("video_control_landscape")
    private IVideoViewControlView landscapeControl;

    @AttachViewStrId("rl_portrait")
    private View portraitLayout;
    @AttachViewStrId("iv_video_back_btn")
    private ImageView backButton;
    @AttachViewStrId("tv_video_title")
    private TextView titleView;
    @AttachViewStrId("video_layout")
    private FrameLayout videoLayout;
    @AttachViewStrId("video_holder")
    private FrameLayout videoHolder;
    @AttachViewStrId("video_control")
    private IVideoViewControlView portraitControl;

    @AttachViewStrId("video_preview")
    private ImageView previewImage;
    @AttachViewStrId("video_play")
    private View playButton;
    @AttachViewStrId("video_download")
    private VideoDowloadView downloadView;
    @AttachViewStrId("mask_view")
    public View maskView;

    //需要显示的内容
    private String videoTitle;
    private String videoId;
    /**
     * Goes through VideoCacheUtil before reaching the player, and its cache state decides whether
     * the mobile-data prompt appears.
     */
    private String videoUrl;
    private String coverUrl;
    private String subjectType;//是否直接播放

    /**
     * The one player shared by both layouts; full-screen changes move it between holders rather
     * than creating another.
     */
    private IjkVideoView videoView;

    /**
     * Shared by both controls, so either one's events update the same overlays: seek and play show
     * the cover and loading animation, prepared shows the controls, start hides the overlays and
     * stop brings back the mask and play button.
     */
    private IStatusChangeListener statusListener = new IStatusChangeListener() {

        @Override
        public void onSeek() {
            showVideoPreview();
        }

        @Override
        public void onStart() {
            hideOverlays();
        }

        @Override
        public void onStop() {
            maskView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared() {
            showControlOnly();
        }

        @Override
        public void onPlay() {
            showVideoPreview();
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onControlsVisibilityChanged(boolean isVideoPlaying) {

        }

        @Override
        public void onPause() {
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            videoId = getArguments().getString("video_id");
            videoUrl = getArguments().getString("video_url");
            coverUrl = getArguments().getString("video_cover_img");
            videoTitle = getArguments().getString("video_title_name");
            // Defaults to empty, so a missing value means the fragment starts in the portrait
            // layout.
            subjectType = getArguments().getString("subject_type", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_video_play, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        playButton.setOnClickListener(this);
        // Created in code and first placed in the portrait holder; full-screen changes later move
        // this same instance.
        videoView = new IjkVideoView(getActivity());
        videoHolder.addView(videoView);
        //全屏
        landscapeControl.setVideoView(videoView);
        landscapeControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        landscapeControl.setControlAction(this);
        landscapeControl.setOnStatusChangeListener(statusListener);
        //非全屏
        portraitControl.setVideoView(videoView);
        portraitControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        portraitControl.setControlAction(this);
        // The portrait control gets no title; the landscape one is given the title in
        // showVideoPreview.
        portraitControl.setup(null);
        portraitControl.setOnStatusChangeListener(statusListener);

        backButton.setOnClickListener(this);

        initVideoLayout();
        playVideo();
        // Direct-play mode opens straight into landscape; back then closes the fragment instead of
        // returning to portrait.
        if (isDirectPlay()) {
            enterFullScreen();
        }
    }

    //是否直接播放
    private boolean isDirectPlay() {
        return TextUtils.equals("1", subjectType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play:
                playVideo();
                break;
            case R.id.iv_video_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void exitFullScreen() {
        landscapeLayout.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The player is detached from one holder before being added to the other, since a view may
        // have only one parent.
        landscapeHolder.removeView(videoView);
        videoHolder.addView(videoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(videoView);
        // Both directions pass the landscape holder, so on API 11 and later the system UI flags
        // are set on that view.
        setFullScreenFlags(false, landscapeHolder);
    }

    @Override
    public void enterFullScreen() {
        landscapeLayout.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeHolder.addView(videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(videoView);
        setFullScreenFlags(true, landscapeHolder);
    }

    @Override
    public void back() {
        // Same choice the back key makes in onKeyDown.
        if (isDirectPlay()) {
            finish();
        } else {
            exitFullScreen();
        }
    }

    private void initVideoLayout() {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = UIUtils.getScreenWidth(getActivity());
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                // Keeps a 16:9 box at screen width; e.g. 1080 px wide gives 607 px high after the
                // int cast.
                params.height = (int) (width * 9.0 / 16);
                params.width = width;
                videoLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        // Only the control of the visible layout is paused; the hidden one is left alone.
        if (!isVisibleToUser) {
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                portraitControl.pause();
            } else {
                landscapeControl.pause();
            }
        }
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.resume();
        } else {
            // Landscape resume is deferred by 100 ms through the UI thread handler, while portrait
            // resumes at once.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeControl.resume();
                }
            }, 100);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.pause();
        } else {
            landscapeControl.pause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Orientation is reset to portrait so leaving from full screen does not leave the activity
        // in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //保存播放位置
        if (videoView != null) {
            // Stored under a key built from the video id; playVideo reads the same key and seeks
            // when the value is nonzero.
            AppPreferences.setValue("sp_video_watch_position_prefix_" + videoId, videoView.getCurrentPosition());
        }
        // Both controls are released before the player itself.
        portraitControl.release();
        landscapeControl.release();
        videoView.release(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only in landscape; in portrait it falls through to the base class.
            if (landscapeLayout.getVisibility() == View.VISIBLE) {
                if (isDirectPlay()) {
                    finish();
                } else {
                    exitFullScreen();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 视频预览状态
     */
    private void showVideoPreview() {
        //横屏，标题
        titleView.setText(videoTitle);
        landscapeControl.setup(videoTitle);

        // Preview state: portrait controls hidden, cover image and loading animation shown over
        // the mask.
        portraitControl.setVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);
        ImageFetcher.getInstance().loadImage(coverUrl, previewImage, 0);
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        downloadView.startAnimation();
    }

    /**
     * 播放状态
     */
    private void showControlOnly() {
        maskView.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        // Clearing the drawable drops the cover bitmap once the player reports it is prepared.
        previewImage.setImageResource(0);
        downloadView.setVisibility(View.GONE);
        portraitControl.setVisibility(View.VISIBLE);
    }

    /**
     * 影藏元素
     */
    private void hideOverlays() {
        maskView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * 获得缓存视频路径
     */
    private String getCachedVideoPath() {
        // An empty cached URL is turned into null before being handed to the player.
        String path = VideoCacheUtil.getCachedUrl(videoUrl);
        if (!TextUtils.isEmpty(path)) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // The prompt appears only for an uncached video on a mobile network; otherwise playback
        // starts at once.
        if (!VideoCacheUtil.isCached(videoUrl) && NetworkHelpers.isMobileNetwork(getActivity())) {
            DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前是移动网络，确定要继续播放?",
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int whichButton) {
                            // Button index 0 confirms; any other button just closes the dialog.
                            // This path plays without seeking to the saved position.
                            if (whichButton == 0) {
                                videoView.setVideoPath(getCachedVideoPath());
                                portraitControl.play();
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        } else {
            videoView.setVideoPath(getCachedVideoPath());
            int videoSeconds = AppPreferences.getInt("sp_video_watch_position_prefix_" + videoId, 0);
            // Zero is both the default and a real start position, so in either case no seek
            // happens.
            if (videoSeconds != 0) {
                videoView.seekTo(videoSeconds);
            }
            portraitControl.play();
        }
    }

    /**
     * 影藏状态栏
     */
    @TargetApi(11)
    private void setFullScreenFlags(boolean full, @NonNull View decorView) {
        // Below API 11 the window's fullscreen and no-limits flags are toggled; from 11 on, system
        // UI visibility on the given view is used instead.
        if (Build.VERSION.SDK_INT < 11) {
            if (full) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (full) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
