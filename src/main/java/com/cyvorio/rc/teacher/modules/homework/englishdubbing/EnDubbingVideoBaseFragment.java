/*
 * Plays one homework video through a single IjkVideoView that moves between a portrait holder and
 * a full-screen landscape holder, each with its own control view bound to the same player.
 * Subclasses call loadVideo to set the video id and cover. Playback starts from the play button or
 * the portrait control through playVideo. playVideo checks the id and the network, and asks for
 * confirmation on a mobile network when the video is not cached, before startPlayback runs. The
 * playback position is stored in AppPreferences under "sp_seek_position_" plus the video id when
 * pausing, and restored on the next start. The stored position is reset to 0 on stop and when the
 * view is destroyed.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.daily.video.IStatusChangeListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.IVideoViewControlView;
import com.cyvorio.rc.teacher.modules.homework.daily.video.OnVideoViewClickListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoDowloadView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Both control views call back into this fragment through enterFullScreen, exitFullScreen and
 * back, because each receives it through setControlAction.
 */
public class EnDubbingVideoBaseFragment extends BaseUIFragment<UIFragmentHelper>
		implements IVideoViewControlView.IVideoViewControlAction {

	@AttachViewId(R.id.fl_landscape)
	public View landscapeView;

	@AttachViewId(R.id.video_holder_landscape)
	public FrameLayout landscapeVideoHolder;

	@AttachViewId(R.id.video_control_landscape)
	public IVideoViewControlView landscapeControl;

	@AttachViewId(R.id.rl_portrait)
	public View portraitLayout;

	@AttachViewId(R.id.video_layout)
	public FrameLayout videoLayout;

	@AttachViewId(R.id.video_holder)
	public FrameLayout videoHolder;

	@AttachViewId(R.id.video_control)
	public IVideoViewControlView videoControl;

	@AttachViewId(R.id.video_download)
	public VideoDowloadView videoDownload;

	@AttachViewId(R.id.iv_play_video)
	public View playVideoButton;

	@AttachViewId(R.id.layout_video_pic)
	public View videoPicLayout;

	@AttachViewId(R.id.iv_video_pic)
	public ImageView videoPic;

	@AttachViewId(R.id.lv_videos)
	public ListView videosList;

	@AttachViewId(R.id.btn_assign_again)
	public TextView assignAgainButton;

	@AttachViewId(R.id.divider)
	public View divider;

	@AttachViewId(R.id.homework_detail_btn)
	public TextView homeworkDetailButton;

	@AttachViewId(R.id.layout_bottom_btn_view)
	public LinearLayout bottomButtonView;


	/**
	 * The only player instance. It is created in onViewCreatedImpl, is parented by either
	 * videoHolder or landscapeVideoHolder at any time, and is released in onDestroyViewImpl.
	 */
	protected IjkVideoView videoView;

	private Activity activity;

	/**
	 * Set by loadVideo. It forms the preference key for the saved position and the cache lookup
	 * key, and playVideo does nothing while it is empty.
	 */
	protected String videoId;

	/**
	 * Attached only to the portrait control. A play click goes through the same network and cache
	 * checks as the play button.
	 */
	private OnVideoViewClickListener videoClickListener = new OnVideoViewClickListener() {

		@Override
		public void onPlayClick() {
			playVideo();
			videoControl.setDefaultImg(null);
		}

		@Override
		public void onPauseClick() {
			if (videoView != null) {
				// For a video id of "42" the key is "sp_seek_position_42", which startPlayback
				// later reads to seek back.
				AppPreferences.setValue("sp_seek_position_" + videoId, videoView.getCurrentPosition());
			}
		}
	};

	/**
	 * Returning true marks the error as handled. The toast text depends only on whether a network
	 * is available, and both raw error codes are logged as strings.
	 */
	private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			if (NetworkHelpers.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "视频为空，请联系老师！");
			} else {
				ToastUtils.showShortToast(getContext(), "视频错误，请联系老师！");
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("framework_err", String.valueOf(framework_err));
			params.put("impl_err", String.valueOf(impl_err));
			BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.VIDEO_PLAY_ERROR, params, false);
			return true;
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.layout_en_dubbing_video_base_teacher, null);
		return view;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Kept so that onDestroyViewImpl can still reset the orientation through this reference.
		activity = getActivity();
		if (activity != null) {
			videoView = new IjkVideoView(getContext());
			videoView.setRender(2);
			videoHolder.addView(videoView);
		}
		videoView.setOnErrorListener(errorListener);

		landscapeControl.setVideoView(videoView);
		// The landscape control is marked OUT and the portrait control IN, matching the holder
		// each one sits over. Both share the same status listener.
		landscapeControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
		landscapeControl.setControlAction(this);
		landscapeControl.setOnStatusChangeListener(statusChangeListener);

		videoControl.setVideoView(videoView);
		videoControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
		videoControl.setControlAction(this);
		// The portrait control is set up with no URL. Only the landscape control receives the
		// video URL, later in loadVideo.
		videoControl.setup(null);
		videoControl.setOnStatusChangeListener(statusChangeListener);

		videoControl.setOnVideoViewClickListener(videoClickListener);
		playVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The overview play event is logged only when the concrete fragment is an
				// EnDubbingStudentOverviewFragment.
				if (EnDubbingVideoBaseFragment.this instanceof EnDubbingStudentOverviewFragment) {
					BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.OVERVIEW_PLAY_VIDEO);
				}
				playVideo();
			}
		});
		adjustVideoHeight();
	}
	
	@Override
	public void exitFullScreen() {
		landscapeView.setVisibility(View.GONE);
		portraitLayout.setVisibility(View.VISIBLE);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		landscapeVideoHolder.removeView(videoView);
		if (videoView.getParent() != videoHolder) {
			videoHolder.addView(videoView);
		}
		videoControl.setVisibility(View.VISIBLE);
		videoControl.setVideoView(videoView);
		setFullScreenFlags(false, landscapeVideoHolder);
		getUIFragmentHelper().getBoxTitleBar().setVisibility(View.VISIBLE);
	}

	@Override
	public void enterFullScreen() {
		landscapeView.setVisibility(View.VISIBLE);
		portraitLayout.setVisibility(View.GONE);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		videoHolder.removeView(videoView);
		landscapeVideoHolder.addView(videoView);
		landscapeControl.setVisibility(View.VISIBLE);
		landscapeControl.setVideoView(videoView);
		setFullScreenFlags(true, landscapeVideoHolder);
		getUIFragmentHelper().getBoxTitleBar().setVisibility(View.GONE);
	}

	@Override
	public void back() {
		// 外部back按钮的状态处理
		exitFullScreen();
	}

	/**
	 * Sets videoId before anything else so that later saves and cache lookups use the new key. The
	 * cover image falls back to a transparent color.
	 */
	public void loadVideo(String videoId, String picUrl, String videoUrl) {
		this.videoId = videoId;
		ImageFetcher.getInstance().loadImage(picUrl, videoPic, R.color.transparent);
		landscapeControl.setup(videoUrl);
	}

	private void adjustVideoHeight() {
		// Posted so that it runs after the current layout work. The width fills the screen and the
		// height keeps 16:9: for example, 1080 pixels wide gives 1080*9/16 = 607.5, which the int
		// cast truncates to 607.
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				int screenWidth = UIUtils.getScreenWidth(getActivity());
				ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
				params.height = (int) (screenWidth * 9.0 / 16.0);
				params.width = screenWidth;
				videoLayout.setLayoutParams(params);
			}
		});
	}

	@Override
	public void setVisibleToUser(boolean visibleToUser) {
		// When the page is hidden, only the control that is showing is paused: portrait if the
		// portrait layout is visible, otherwise landscape. The null checks cover calls made before
		// the views are bound.
		if (!visibleToUser) {
			// 离开页面，暂停播放视频
			if (portraitLayout != null && videoControl != null && portraitLayout.getVisibility() == View.VISIBLE) {
				videoControl.pause();
			} else if (landscapeControl != null) {
				landscapeControl.pause();
			}
		}
		super.setVisibleToUser(visibleToUser);
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
	}

	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
		pauseVideo();
	}

	public void pauseVideo(){
		// Only the portrait path shows the cover again and saves the position. In landscape the
		// player is just paused.
		if (portraitLayout.getVisibility() == View.VISIBLE) {
			videoControl.pause();
			showCoverAndSaveProgress();
		} else {
			landscapeControl.pause();
		}
	}

	private void showCoverAndSaveProgress(){
		// Showing the cover and play button means the next play goes back through playVideo, which
		// seeks to the position saved here.
		videoPicLayout.setVisibility(View.VISIBLE);
		playVideoButton.setVisibility(View.VISIBLE);
		if (videoView != null) {
			AppPreferences.setValue("sp_seek_position_" + videoId, videoView.getCurrentPosition());
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Both the current activity and the stored reference are forced back to portrait. The
		// saved position is cleared to 0 so that the next opening starts from the beginning, and
		// then the player is released.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		landscapeControl.release();
		if (videoView != null) {
			AppPreferences.setValue("sp_seek_position_" + videoId, 0);
			videoView.release(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while full screen only leaves full screen and consumes the event. In any
		// other case the press is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK && landscapeView.getVisibility() == View.VISIBLE) {
			exitFullScreen();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The download view replaces the portrait control while seeking. onStart and onStop in the
	 * status listener swap them back.
	 */
	private void showDownloadView() {
		videoControl.setVisibility(View.GONE);
		videoDownload.setVisibility(View.VISIBLE);
		videoDownload.startAnimation();
	}

	private void hideDownloadView() {
		videoDownload.setVisibility(View.GONE);
		videoControl.setVisibility(View.VISIBLE);
	}

	private void onIdle() {
		// empty
	}

	/**
	 * Shared by both control views. A stop clears the saved position so the next start does not
	 * seek.
	 */
	private IStatusChangeListener statusChangeListener = new IStatusChangeListener() {
		@Override
		public void onControlsVisibilityChanged(boolean likeFlag) {
			// empty
		}

		@Override
		public void onSeek() {
			showDownloadView();
		}

		@Override
		public void onPlay() {
			// empty
		}

		@Override
		public void onPause() {
			// empty
		}

		@Override
		public void onPrepared() {
			onIdle();
		}

		@Override
		public void onStop() {
			if (videoView != null) {
				AppPreferences.setValue("sp_seek_position_" + videoId, 0);
			}
			hideDownloadView();
		}

		@Override
		public void onCompletion() {
			// empty

		}

		@Override
		public void onStart() {
			hideDownloadView();
		}
	};


	/**
	 * Returns the cached path for videoId, or null when the cache returns an empty string.
	 */
	private String getCachedVideoPath() {
		String cachedVideoPath = VideoCacheUtil.getCachedUrl(videoId);
		if (!TextUtils.isEmpty(cachedVideoPath)) {
			return cachedVideoPath;
		}
		return null;
	}

	protected void playVideo() {
		if (TextUtils.isEmpty(videoId)) {
			return;
		}
		if (!com.cyvorio.rc.teacher.modules.utils.NetworkHelpers.isNetworkAvailable(getContext())) {
			ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
		} else {
			// The confirmation dialog appears only for an uncached video on a mobile network.
			// Choosing button 0 starts playback, and the dialog is dismissed for either choice.
			if (!VideoCacheUtil.isCached(videoId)
					&& com.cyvorio.rc.teacher.modules.utils.NetworkHelpers.isMobileNetwork(getActivity())) {
				DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
						"当前网络为 2/3/4G，播放视频会耗费流量，是否继续?", new DialogUtils.OnDialogListener() {
							@Override
							public void onDialogResult(FrameDialog dialog, int which) {
								if (which == 0) {
									startPlayback();
								}
								dialog.dismiss();
							}
						}).show(this);
			} else {
				startPlayback();
			}
		}
	}

	/**
	 * Hides the cover and sets the cached path. It seeks only when a non-zero position was saved,
	 * so a stored 0 plays from the start, and then it resumes the portrait control.
	 */
	private void startPlayback() {
		playVideoButton.setVisibility(View.GONE);
		videoPicLayout.setVisibility(View.GONE);
		videoView.setVideoPath(getCachedVideoPath());
		int seekPosition = AppPreferences.getInt("sp_seek_position_" + videoId, 0);
		if(seekPosition != 0){
			videoView.seekTo(seekPosition);
		}
		videoControl.resume();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setFullScreenFlags(boolean fullScreen, @NonNull View anchorView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (fullScreen) {
				final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getActivity().getWindow().setAttributes(attrs);
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setAttributes(attrs);
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		} else {
			if (fullScreen) {
				anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else {
				anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
}
