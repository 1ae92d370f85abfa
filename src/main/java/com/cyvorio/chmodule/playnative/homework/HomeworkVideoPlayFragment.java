/*
 * Plays one video full-screen in landscape, taking its URL, name and a source tag from the
 * fragment arguments. onViewCreatedImpl builds an IjkVideoView, puts it in the landscape holder
 * and gives it to the control view, which then handles play, pause and reset across resume, pause
 * and view destruction. Playback starts through startPlayback, which asks for confirmation first
 * when on a mobile network; onNetworkChange runs the same check when the connection changes.
 * Leaving through back() or the back key logs how much was watched, switches back to portrait and
 * finishes.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.widgets.video.IStatusChangeListener;
import com.cyvorio.chmodule.widgets.video.IVideoViewControlView;
import com.cyvorio.chmodule.widgets.video.VideoViewControlViewImpl;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.HashMap;

/**
 * Registers itself with the control view through setControlAction, so the control view's back
 * button ends up in back(); the two zoom actions do nothing.
 */
public class HomeworkVideoPlayFragment extends BaseUIFragment implements IVideoViewControlView.IVideoViewControlAction {

    /**
     * Created in onViewCreatedImpl and released in onDestroyViewImpl; the control view is given
     * this same instance.
     */
    private IjkVideoView videoView;
    private String videoUrl;
    private String videoName;
    /**
     * Sent as "source" in the exit log; the cover fragment passes 1, and it stays 0 when the
     * argument is absent, since Bundle.getInt defaults to 0.
     */
    private int sourceTag;

    @AttachViewStrId("video_holder_landscape")
    private FrameLayout videoHolder;

    @AttachViewStrId("video_control_landscape")
    private VideoViewControlViewImpl controlView;

    /**
     * Only start, complete and stop carry behaviour. Stop re-applies the title, because the
     * control view's video info has to be set up again after the player stops.
     */
    private IStatusChangeListener statusListener = new IStatusChangeListener() {

        @Override
        public void onSeek() {
        }

        @Override
        public void onStartPlayback() {
            onVideoStart();
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onComplete() {
            onVideoEnd();
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onControlsVisibilityChange(boolean visible) {
        }

        @Override
        public void onStop() {
            setupControlView();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments the URL and name stay null and the source tag stays 0.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("video_url");
            videoName = getArguments().getString("video_name");
            sourceTag = getArguments().getInt("source_tag");
        }
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_ch_homework_video_play, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        setupControlView();

        videoView = new IjkVideoView(getActivity());
        videoView.setRender(2);

        // Landscape is requested here, and within this class only back() switches to portrait
        // again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.addView(videoView);
        controlView.reset();
        // Order matters here. reset() comes first, then the video view is bound before the action
        // and status listeners are attached, so callbacks fired during start() find a bound
        // player.
        controlView.setVideoView(videoView);
        controlView.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        controlView.setControlAction(this);
        controlView.setOnStatusChangeListener(statusListener);
        setFullscreen(true, videoHolder);

        // This is the last step because startPlayback may call controlView.startPlayback(), which needs
        // the view and listeners wired above.
        startPlayback();

        // Key is the fixed prefix with the current user id appended, so the flag is kept per user;
        // it is set once playback has been requested, whether or not the user confirms on mobile
        // data.
        AppPreferences.setValue("watch_video_guide" + Utils.getCurrentUserId(), true);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Runs on every resume, including the first, which comes after startPlayback was called in
        // onViewCreatedImpl; play is posted 100 ms later rather than called directly.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlView.play();
            }
        }, 100L);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pairs with the delayed play in onResumeImpl, so leaving the screen pauses and returning
        // continues.
        controlView.pause();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The control view is reset before release(true), so the player is released last.
        controlView.reset();
        videoView.release(true);
    }

    @Override
    public void back() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", videoUrl);
        // Fraction watched, as a double divided by duration, e.g. 30000 ms of 120000 ms logs
        // "0.25"; with a duration of 0, Java double division yields NaN or Infinity instead.
        params.put("time", "" + (double) videoView.getCurrentPosition() / videoView.getDuration());
        params.put("source", sourceTag + "");
        BoxLogUtils.logEventWithParams("600220", params, true);
        // Portrait is restored before finish(), undoing the landscape request made on view
        // creation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }

    /**
     * Zoom status is fixed at OUT in onViewCreatedImpl, so both zoom callbacks are left empty.
     */
    @Override
    public void zoomIn() {

    }

    @Override
    public void zoomOut() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the control view's back button, so both log and
        // restore portrait.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupControlView() {
        // 设置视频信息
        controlView.setup(videoName);
    }

    /**
     * Asks VideoCacheUtil for a proxy URL for videoUrl and turns an empty result into null, so
     * callers get either a non-empty string or null.
     */
    private String getCachedPath() {
        String path = VideoCacheUtil.getProxyUrl(videoUrl);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return null;
    }

    /**
     * Both branches set the path and then start the control view; on a mobile network this happens
     * only when the first button (index 0) is chosen, otherwise the dialog closes and nothing
     * starts.
     */
    private void startPlayback() {
        if (NetworkHelpers.isMobileNetwork(getActivity())) {
            CommonDialogUtils.showCommonDialog(getActivity(), "提示", "确定", "取消",
                    "当前网络为 2/3/4G，播放视频会耗费流量，是否继续？", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int which) {
                            if (which == 0) {
                                videoView.setVideoPath(getCachedPath());
                                controlView.startPlayback();
                            }
                            dialog.dismiss();
                        }
                    }).show(HomeworkVideoPlayFragment.this);
        } else {
            videoView.setVideoPath(getCachedPath());
            controlView.startPlayback();
        }
    }

    /**
     * Below Honeycomb it sets or clears window flags; from Honeycomb on it sets system UI
     * visibility on the holder view passed in. Here it is only called with true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreen(boolean isFullscreen, @NonNull View holder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (isFullscreen) {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (isFullscreen) {
                holder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                holder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void onVideoStart() {
    }

    private void onVideoEnd() {
    }

    /**
     * Only a switch to a mobile network acts: playback pauses and the same confirmation appears.
     * Confirming sets the path again and calls startPlayback rather than play, while cancelling
     * leaves it paused. Other networks are ignored.
     */
    @Override
    public void onNetworkChange() {

        if (NetworkHelpers.isMobileNetwork(getActivity())) {
            controlView.pause();
            CommonDialogUtils.showCommonDialog(getActivity(), "提示", "确定", "取消",
                    "当前网络为 2/3/4G，播放视频会耗费流量，是否继续？", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int which) {
                            if (which == 0) {
                                videoView.setVideoPath(getCachedPath());
                                controlView.startPlayback();
                            }
                            dialog.dismiss();
                        }
                    }).show(HomeworkVideoPlayFragment.this);
        }

    }
}
