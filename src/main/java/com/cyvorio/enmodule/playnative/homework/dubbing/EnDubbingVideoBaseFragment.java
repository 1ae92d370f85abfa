/*
 * Plays one homework video in an IjkVideoView that is moved between a portrait holder and a
 * full-screen landscape holder, with one control view for each orientation. Both controls drive
 * the same player and report back through this fragment's zoom and back actions and a shared
 * status listener. The listener swaps between the download view and the portrait controls. The
 * playback position is saved in AppPreferences under a key built from the video URL, and startPlay
 * reads it back. setVideoData must supply the URL before the play button can start anything, and
 * restart swaps in a new player when one is needed.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.video.IStatusChangeListener;
import com.cyvorio.enmodule.widgets.video.IVideoViewControlView;
import com.cyvorio.enmodule.widgets.video.VideoDowloadView;
import com.cyvorio.rc.commons.utils.AudioPlayHelper;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("EnDubbingVideoBaseFragment")
public class EnDubbingVideoBaseFragment extends EnBaseUIFragment implements IVideoViewControlView.IVideoViewControlAction {

    /**
     * Prefix of the preference key for the saved position; the full key is this prefix plus
     * mVideoUrl, so each URL keeps its own saved position.
     */
    private static final String SP_SEEK_POSITION_PERFIX = "sp_seek_position_";
    @AttachViewStrId("lv_dubbing")
    public ListView mListView;
    @AttachViewStrId("tv_dubbing_start")
    public TextView mTvStart;
    @AttachViewStrId("tv_dubbing_modify")
    public TextView mTvModify;
    @AttachViewStrId("tv_dubbing_submit")
    public TextView mTvSubmit;
    @AttachViewStrId("fl_video_layout")
    public FrameLayout mFlVideoLayout;
    @AttachViewStrId("fl_video_holder")
    public FrameLayout mFlVideoHolder;
    @AttachViewStrId("fl_video_holder_landscape")
    public FrameLayout mFlVideoHolderLandscape;
    @AttachViewStrId("fl_video_cover_layout")
    public View mFlVideoCoverLayout;
    @AttachViewStrId("fl_video_landscape")
    public View mFlVideoLandscape;
    @AttachViewStrId("rl_video_portrait")
    public View mRlVideoPortrait;
    @AttachViewStrId("vvcv_video_control")
    public IVideoViewControlView mVideoControlPortrait;
    @AttachViewStrId("vvcv_video_control_landscape")
    public IVideoViewControlView mVideoControlLandscape;
    @AttachViewStrId("iv_video_cover")
    public ImageView mIvCover;
    @AttachViewStrId("iv_play_video")
    public View mIvPlayVedio;
    @AttachViewStrId("vdv_video_download")
    public VideoDowloadView mVdVideoDownload;
    @AttachViewStrId("ll_answerd_panel")
    public LinearLayout mLlAnswerdPanel;
    @AttachViewStrId("ll_operation_panel")
    public LinearLayout mLlOperationPanel;

    /**
     * Either a local path or a network URL (see getVideoPath); it also forms the suffix of the
     * saved-position key.
     */
    protected String mVideoUrl;

    private Activity mActivity;
    /**
     * The one player instance; it is reparented between the two holders, and restart replaces it.
     */
    private IjkVideoView mVideoView;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_en_dubbing_video_base, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Fills the @AttachViewStrId fields; every line below reads them, so this has to come
        // first.
        EnUtils.injectViews(EnDubbingVideoBaseFragment.class, this);
        setTitleBar();
        mActivity = getActivity();
        if (mActivity != null) {
            // The player starts in the portrait holder, and that is the state zoomIn restores.
            mVideoView = new IjkVideoView(getContext());
            mVideoView.setRender(2);
            mFlVideoHolder.addView(mVideoView);
        }
        mVideoControlLandscape.setVideoView(mVideoView);
        mVideoControlLandscape.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        mVideoControlLandscape.setControlAction(this);
        mVideoControlLandscape.setOnStatusChangeListener(mOnStatusChangeListener);
        mVideoControlPortrait.setVideoView(mVideoView);
        mVideoControlPortrait.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        mVideoControlPortrait.setControlAction(this);
        // Only the portrait control is set up here; the landscape control gets its title later in
        // setVideoData.
        mVideoControlPortrait.setup(null);
        mVideoControlPortrait.setOnStatusChangeListener(mOnStatusChangeListener);
        mIvPlayVedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged only when this instance is the personal subclass with
                // mIsSticky set; every click then goes on to startPlay.
                if (EnDubbingVideoBaseFragment.this instanceof EnDubbingPersonalFragment) {
                    if(((EnDubbingPersonalFragment)EnDubbingVideoBaseFragment.this).mIsSticky){
                        BoxLogUtils.logEventWithParams("8074", null, false);
                    }
                }
                startPlay();
            }
        });
        // Sizes the video area to a 16:9 box on a later UI-thread pass.
        adjustScreen();
    }

    protected void setTitleBar() {
        if (getContext() != null) {
            getUIFragmentHelper().getTitleBar().setTitleBgColor(ContextCompat.getColor(getContext(),
                    R.color.white));
            getUIFragmentHelper().getTitleBar().setTitleColor(ContextCompat.getColor(getContext(),
                    R.color.black));
        }
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back_blue);
    }

    @Override
    public void zoomIn() {
        // Returns to portrait, undoing zoomOut step by step: swap the containers, request
        // portrait, move the player back, clear full screen on the landscape holder and show the
        // title bar.
        mFlVideoLandscape.setVisibility(View.GONE);
        mRlVideoPortrait.setVisibility(View.VISIBLE);
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Removing a view that is not a child is a no-op, and the add is skipped when the view is
        // already in the portrait holder, so calling zoomIn while already in portrait is harmless.
        mFlVideoHolderLandscape.removeView(mVideoView);
        if (mVideoView.getParent() != mFlVideoHolder) {
            mFlVideoHolder.addView(mVideoView);
        }
        mVideoControlPortrait.setVisibility(View.VISIBLE);
        mVideoControlPortrait.setVideoView(mVideoView);
        // The same landscape holder view that zoomOut made full screen, so the flag it set is
        // cleared here.
        enableFullScreen(false, mFlVideoHolderLandscape);
        setTitleBarVisibility(View.VISIBLE);

    }

    protected void setTitleBarVisibility(int visibility) {
        getUIFragmentHelper().getTitleBar().setVisibility(visibility);

    }

    @Override
    public void zoomOut() {
        // Expects the player to be in the portrait holder, because the addView below is
        // unconditional, unlike the guarded add in zoomIn. The removal from mFlVideoHolder is what
        // frees it to be added.
        mFlVideoLandscape.setVisibility(View.VISIBLE);
        mRlVideoPortrait.setVisibility(View.GONE);
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mFlVideoHolder.removeView(mVideoView);
        mFlVideoHolderLandscape.addView(mVideoView);
        mVideoControlLandscape.setVisibility(View.VISIBLE);
        mVideoControlLandscape.setVideoView(mVideoView);
        enableFullScreen(true, mFlVideoHolderLandscape);
        setTitleBarVisibility(View.GONE);

    }

    @Override
    public void back() {
        // The landscape control's back action just returns to portrait.
        zoomIn();
    }

    public void restart() {
        // Nothing is rebuilt once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mVideoView != null) {
            mVideoView.release(true);
        }
        // The new player uses the application context, unlike the one made in onViewCreatedImpl.
        mVideoView = new IjkVideoView(getActivity().getApplicationContext());
        mVideoView.setRender(2);

        // The orientation is judged by whether the portrait container is visible, the same test
        // that onPauseVideo and setVisibleToUser use.
        if (mRlVideoPortrait.getVisibility() == View.VISIBLE) {
            mVideoControlPortrait.setVideoView(mVideoView);
            mVideoControlPortrait.setVisibility(View.GONE);
            // Clearing the holder drops the released player before the new one is added.
            mFlVideoHolder.removeAllViews();
            mFlVideoHolder.addView(mVideoView);
        } else {
            mVideoControlLandscape.setVideoView(mVideoView);
            mVideoControlLandscape.setVisibility(View.GONE);
            mFlVideoHolderLandscape.removeAllViews();
            mFlVideoHolderLandscape.addView(mVideoView);
        }

        mVideoView.setVideoPath(getVideoPath());
        // Hides the portrait control and download view until the status listener reports
        // onPrepared.
        toPreparePlayStatus();
    }

    private void adjustScreen() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = UIUtils.getScreenWidth(getActivity());
                ViewGroup.LayoutParams params = mFlVideoLayout.getLayoutParams();
                // Height is width times 9/16, truncated; a width of 1080 gives 1080 * 9 / 16 =
                // 607.5, stored as 607.
                params.height = (int) (screenWidth * 9.0 / 16.0);
                params.width = screenWidth;
                mFlVideoLayout.setLayoutParams(params);
            }
        });
    }

    public void setVideoData(String videoUrl, String videoHeaderImage, String title) {
        // startPlay returns at once while this is empty, so this call must come before any play.
        mVideoUrl = videoUrl;
        ImageFetcher.getInstance().loadImage(videoHeaderImage, mIvCover, R.color.transparent);
        // The title goes only to the landscape control.
        mVideoControlLandscape.setup(title);
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        if (!isVisible) {
            // When hidden, only the active control is paused; the portrait path also shows the
            // cover and saves the position, but the landscape path saves nothing.
            if (mRlVideoPortrait.getVisibility() == View.VISIBLE) {
                mVideoControlPortrait.pause();
                onVideoPauseUI();


            } else {
                mVideoControlLandscape.pause();
            }
        } else {
            // When shown, background audio is paused so it does not play over the video.
            AudioPlayHelper.pauseBackgroundAudio();
        }
        super.setVisibleToUser(isVisible);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Leaving the screen pauses the video; in portrait this also stores the resume position.
        onPauseVideo();


    }

    public void onPauseVideo() {
        if (mRlVideoPortrait.getVisibility() == View.VISIBLE) {
            mVideoControlPortrait.pause();
            onVideoPauseUI();
        } else {
            mVideoControlLandscape.pause();
        }
    }

    private void onVideoPauseUI() {
        // Showing the cover and play button means playback resumes through startPlay, which seeks
        // back to the position saved here.
        mFlVideoCoverLayout.setVisibility(View.VISIBLE);
        mIvPlayVedio.setVisibility(View.VISIBLE);
        if (mVideoView != null) {
            AppPreferences.setValue(SP_SEEK_POSITION_PERFIX + mVideoUrl, mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mActivity != null) {
            // Orientation is forced back to portrait so the host screen is not left in landscape.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mVideoControlPortrait.release();
        mVideoControlLandscape.release();
        if (mVideoView != null) {
            // The saved position is reset to 0 on teardown, so the next time the view opens the
            // video starts from the beginning.
            AppPreferences.setValue(SP_SEEK_POSITION_PERFIX + mVideoUrl, 0);
            mVideoView.release(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back is consumed to return to portrait instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFlVideoLandscape.getVisibility() == View.VISIBLE) {
            zoomIn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toPreparePlayStatus() {
        mVdVideoDownload.setVisibility(View.GONE);
        mVideoControlPortrait.setVisibility(View.GONE);
    }

    /**
     * Shared by both control views; only onStartPlayback, onSeek, onComplete and onPrepared act,
     * and toResumeStatus is empty.
     */
    private IStatusChangeListener mOnStatusChangeListener = new IStatusChangeListener() {
        @Override
        public void onControlsVisibilityChange(boolean visible) {

        }

        @Override
        public void onPlay() {


        }

        @Override
        public void onStartPlayback() {
            toStartStatus();
        }

        @Override
        public void onSeek() {
            toResumeStatus();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onComplete() {
            if (mVideoView != null) {
                // A finished video clears its saved position, so the next start is not seeked to
                // the end.
                AppPreferences.setValue(SP_SEEK_POSITION_PERFIX + mVideoUrl, 0);
            }
            toPreparedStatus();
        }

        @Override
        public void onPrepared() {
            toPreparedStatus();
        }

        @Override
        public void onStop() {

        }
    };

    private void toStartStatus() {
        // While playback starts, the portrait controls are hidden and the download view is shown
        // and started.
        mVideoControlPortrait.setVisibility(View.GONE);
        mVdVideoDownload.setVisibility(View.VISIBLE);
        mVdVideoDownload.start();
    }

    private void toPreparedStatus() {
        mVdVideoDownload.setVisibility(View.GONE);
        mVideoControlPortrait.setVisibility(View.VISIBLE);
    }

    private void toResumeStatus() {

    }

    private String getVideoPath() {
        if (!TextUtils.isEmpty(mVideoUrl) && !mVideoUrl.contains("http")) {
            return mVideoUrl;
        }
        String path = VideoCacheUtil.getProxyUrl(mVideoUrl);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        return null;
    }

    protected void startPlay() {
        if (TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        // Plays straight away when the video is cached or the device is not on a mobile network;
        // otherwise it asks first.
        if (VideoCacheUtil.isCached(mVideoUrl) || !NetworkHelpers.isMobileNetwork(getActivity())) {
            mIvPlayVedio.setVisibility(View.GONE);
            mFlVideoCoverLayout.setVisibility(View.GONE);

            mVideoView.setVideoPath(getVideoPath());

            // 0 is both the default and the value written on completion or teardown, so it means
            // "no seek".
            int previousPosition = AppPreferences.getInt(SP_SEEK_POSITION_PERFIX + mVideoUrl, 0);
            if (previousPosition != 0) {
                mVideoView.seekTo(previousPosition);
            }
            // Playback is started through the portrait control, which then drives the status
            // listener.
            mVideoControlPortrait.start();
        } else {
            CommonDialogUtils.showCommonDialog(getActivity(), "提示", "确定", "取消",
                    "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int index) {
                            // Index 0 repeats the direct-play steps above; any index dismisses the
                            // dialog.
                            if (index == 0) {
                                mIvPlayVedio.setVisibility(View.GONE);
                                mFlVideoCoverLayout.setVisibility(View.GONE);

                                mVideoView.setVideoPath(getVideoPath());

                                int previousPosition = AppPreferences.getInt(SP_SEEK_POSITION_PERFIX + mVideoUrl, 0);
                                if (previousPosition != 0) {
                                    mVideoView.seekTo(previousPosition);
                                }
                                mVideoControlPortrait.start();
                            }
                            dialog.dismiss();
                        }
                    }).show(EnDubbingVideoBaseFragment.this);
        }
    }

    /**
     * 控制是否全屏
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableFullScreen(boolean enabled, @NonNull View fullScreenView) {
        // Below Honeycomb, full screen is toggled through window flags; from Honeycomb on, it uses
        // the system UI visibility of the given view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (enabled) {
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
            if (enabled) {
                fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
