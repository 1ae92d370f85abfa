/*
 * Plays one video in a landscape screen with a top title bar and a bottom control bar.
 * onCreateViewImpl reads the path, title and resume flag from the arguments. onViewCreatedImpl
 * then wires the views to a VideoIJKPlayController, sets the data source and may seek to a
 * position saved in AppPreferences. Status callbacks from the controller drive a Handler that
 * refreshes the time labels and seek bar every second while playing, and they save, clear or act
 * on the resume position. The full-screen and cache-proxy setters only take effect if they are
 * called before the view is created.
 */
package com.cyvorio.enmodule.widgets.video;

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

import com.solsabex.framework.annotation.Scene;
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
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放
 */
@Scene("VideoPlayerFragment")
public class VideoPlayerFragment extends EnBaseUIFragment {

	/**
	 * Action codes passed to OnVideoControlListener.onVideoAction. VIEW_CLICK comes from a touch,
	 * START_TRACK from the start of a seek drag, and FINISH from finish().
	 */
	public static final int ACTION_PLAY = 0;
	public static final int ACTION_PAUSE = 1;
	public static final int ACTION_START_TRACK = 2;
	public static final int ACTION_VIEW_CLICK = 3;
	public static final int ACTION_FINISH = 4;
	public static final String BUNDLE_ARGS_AUTO_RECORD_SEEK = "bundle_args_auto_record_seek";

	public static String BUNDLE_ARGS_PATH_URI = "pathUri";
	public static String BUNDLE_ARGS_TITLE = "bundle_args_title";

	/**
	 * The preference key is this prefix plus mPathUri, so each path keeps its own saved position
	 * in milliseconds. A value of 0 means there is nothing to resume.
	 */
	private static final String SP_SEEK_POSITION_PERFIX = "sp_seek_position_";

	private ViewGroup mTop;
	private ImageView mBack;
	private TextView mTitle;
	private ViewGroup mBottom;
	private ImageView mPlay;
	private ImageView mStop;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private SeekBar mSeekBar;
	private ImageView mZoom;

	private VideoPlayController mVideoPlayController;
	protected IjkVideoView mVideoView;

	/**
	 * Pads numbers to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("00");

	/**
	 * When true, onDestroyImpl puts the activity back to portrait.
	 */
	private boolean mIsNeedRecovery = true;
	private boolean mEnableBackKey = true;
	/**
	 * Set once playback completes. It stops a later status-4 callback from writing a position over
	 * the 0 that completion stored.
	 */
	private boolean isComplete;
	/**
	 * These three flags are read in onViewCreatedImpl, so their setters must run before the view
	 * is created.
	 */
	private boolean mEnableFullScreen = false;
	private boolean mEnableAutoRecordSeek = false;
	private boolean mEnableCacheProxy = false;
	private String mName;
	/**
	 * 视频地址
	 */
	private String mPathUri;
	/**
	 * 视频标题
	 */
	private String mTitleStr;

	/**
	 * Last position sampled by refreshProgress. It is the value saved as the resume point.
	 */
	private int mCurrentPosition;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setEnableScroll(false);
		setSlideable(true);
		// Landscape is forced for the fragment's lifetime and undone in onDestroyImpl only if
		// mIsNeedRecovery is set.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Background audio is paused here and resumed in onDestroyImpl, so this service must be
		// non-null for both calls.
		mAudioService = (AudioServiceGraded) getActivity().getSystemService(
				"srv_bg_audio_graded");
		mAudioService.pauseAudio();
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// Without arguments mPathUri stays null, and onViewCreatedImpl then shows a toast and
		// finishes.
		if (getArguments() != null) {
			mPathUri = getArguments().getString(BUNDLE_ARGS_PATH_URI);
			mTitleStr = getArguments().getString(BUNDLE_ARGS_TITLE);
			mEnableAutoRecordSeek = getArguments().getBoolean(
					BUNDLE_ARGS_AUTO_RECORD_SEEK, false);

		}
		return View.inflate(getActivity(), R.layout.en_layout_video_player_m,
				null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		if (mEnableFullScreen) {
			enableFulllScreen(true, view);
		}
		// Returns before the controller is created, so mVideoPlayController stays null. The null
		// checks in finish, onResumeImpl and onPauseImpl cover this case.
		if (TextUtils.isEmpty(mPathUri)) {
			ToastUtils.showShortToast(getActivity(), "播放路径错误!!!");
			finish();
			return;
		}
		/** top 部分初始化 */
		mTop = (ViewGroup) view.findViewById(R.id.top);
		mBack = (ImageView) view.findViewById(R.id.video_back);
		mBack.setOnClickListener(mClickListener);
		mTitle = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);

		/** bottom 部分初始化 */
		mBottom = (ViewGroup) view.findViewById(R.id.bottom);
		mBottom.setOnClickListener(mClickListener);
		mPlay = (ImageView) view.findViewById(R.id.play);
		mPlay.setOnClickListener(mClickListener);
		mStop = (ImageView) view.findViewById(R.id.pause);
		mStop.setOnClickListener(mClickListener);
		mCurrentTime = (TextView) view.findViewById(R.id.time_current);
		mTotalTime = (TextView) view.findViewById(R.id.time_total);
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mZoom = (ImageView) view.findViewById(R.id.zoom);
		mZoom.setOnClickListener(mClickListener);
		mZoom.setVisibility(View.GONE);

		// Sets the seek bar track to 3dp thickness through reflection.
		setSeekBarHeight(UIUtils.dip2px(3));

		// Both bars are fixed at 50dp. The casts require that their parent is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) mTop.getLayoutParams();
		layoutParamsTop.height = UIUtils.dip2px(50);
		mTop.setLayoutParams(layoutParamsTop);

		RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) mBottom.getLayoutParams();
		layoutParamsBottom.height = UIUtils.dip2px(50);
		mBottom.setLayoutParams(layoutParamsBottom);

		mVideoView = (IjkVideoView) view
				.findViewById(R.id.bvv_video_player_view);
		mVideoView.setRender(2);

		mVideoPlayController = new VideoIJKPlayController(mVideoView);
		mVideoPlayController.setOnPlayStatusChangeListener(mPlayStatusChangeListener);
		mVideoPlayController.setOnPlayBufferingListener(mPlayBufferingListener);
		mVideoPlayController.setOnPlayErrorListener(mPlayErrorListener);

		// Each touch shows the bars and restarts the 3-second hide timer. Returning false lets the
		// video view still receive the event.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showBars();

				if (mVideoControlListener != null) {
					mVideoControlListener.onVideoAction(ACTION_VIEW_CLICK);
				}

				/** 取消隐藏bottom的消息 */
				mHandler.removeMessages(MSG_HIDDEN);
				mHandler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
				return false;
			}
		});

		mVideoView.setOnErrorListener(onErrorListener);
		// In proxy mode an empty proxy URL means no data source is set at all.
		if (mEnableCacheProxy) {
			String url = VideoCacheUtil.getProxyUrl(mPathUri);
			if (!TextUtils.isEmpty(url))
				mVideoPlayController.setDataSource(url);
		} else {
			mVideoPlayController.setDataSource(mPathUri);
		}
		// For example, a saved 125000 seeks to that millisecond and the toast shows the formatted
		// clock. A saved 0 skips the seek.
		if (mEnableAutoRecordSeek) {
			int position = AppPreferences.getInt(SP_SEEK_POSITION_PERFIX
					+ mPathUri, 0);
			if (position != 0) {
				mVideoPlayController.seekTo(position);
				ToastUtils.showLongToast(getContext(), "恢复到您上次观看的位置" + DateUtil.formatMillisClock(position));
			}
		}

		if (!TextUtils.isEmpty(mTitleStr)) {
			mTitle.setText(mTitleStr);
		}

		// Hides the bars after 3 seconds even if the user never touches the screen.
		mHandler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
	}

	@Override
	public void finish() {
		// The controller stops before listeners hear ACTION_FINISH.
		if (mVideoPlayController != null) {
			mVideoPlayController.stop();
		}

		if (mVideoControlListener != null) {
			mVideoControlListener.onVideoAction(ACTION_FINISH);
		}
		super.finish();
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		// Runs on every resume, including the first one, so playback starts without a click on
		// play.
		if (mVideoPlayController != null) {
			mVideoPlayController.start();
		}
	}

	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
		if (mVideoPlayController != null) {
			mVideoPlayController.pause();
		}
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (mIsNeedRecovery) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mAudioService.resumeAudio();
	}

	/**
	 * Handles errors from the view's player. If the view still has a window token it shows a
	 * dialog that finishes the screen; otherwise it only shows a toast. It returns true, which
	 * reports the error as handled.
	 */
	private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(final IMediaPlayer mediaPlayer, int what, final int extra) {
			boolean isAttached = mVideoView.getWindowToken() != null;
			if (isAttached) {
				EnDialogUtils.showCommonDialog(getContext(), "", "确定", "",
						"视频为空，请联系老师！", new CommonDialogUtils.OnDialogButtonClickListener() {
							@Override
							public void onButtonClick(FrameDialog dialog,int which) {
								if (dialog.isShown())
									dialog.dismiss();
								finish();
							}
						}).show(VideoPlayerFragment.this);
			} else {
				ToastUtils.showShortToast(getContext(),"视频为空，请联系老师！");
			}
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// While the back key is disabled it is consumed; otherwise default handling applies.
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			if (!mEnableBackKey) {
				return true;
			}
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	public void setBackListener(BackListener backListener) {
		this.mBackListener = backListener;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// With a BackListener, back pauses playback and syncs the buttons, then leaves closing
			// to the listener. Without one, the fragment finishes.
			if (id == R.id.video_back) {
				if (mBackListener != null) {
					if (mVideoPlayController.isPlaying()) {
						mPlay.setVisibility(View.VISIBLE);
						mStop.setVisibility(View.GONE);
						mVideoPlayController.pause();
					}
					mBackListener.back();
				} else {
					finish();
				}
			} else if (id == R.id.play) {
				// Clicks while already playing are ignored, so ACTION_PLAY is not reported twice.
				if (mVideoPlayController.isPlaying()) {
					return;
				}
				mPlay.setVisibility(View.GONE);
				mStop.setVisibility(View.VISIBLE);
				mVideoPlayController.start();
				if (mVideoControlListener != null) {
					mVideoControlListener.onVideoAction(ACTION_PLAY);
				}
			} else if (id == R.id.pause) {
				// ACTION_PAUSE is reported even when nothing was playing.
				if (mVideoPlayController.isPlaying()) {
					mPlay.setVisibility(View.VISIBLE);
					mStop.setVisibility(View.GONE);
					mVideoPlayController.pause();
				}
				if (mVideoControlListener != null) {
					mVideoControlListener.onVideoAction(ACTION_PAUSE);
				}
			} else if (id == R.id.zoom) {
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the drag ends. Progress is in milliseconds because refreshProgress
			// sets the maximum to the duration.
			if (mVideoView != null) {
				mVideoView.seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mVideoControlListener != null) {
				mVideoControlListener.onVideoAction(ACTION_START_TRACK);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	/**
	 * Handler message codes: MSG_REFRESH runs the progress loop and MSG_HIDDEN hides both bars.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_HIDDEN = 2;
	/**
	 * Interval between progress refreshes, in milliseconds.
	 */
	private static final int REFRESH_DELAY = 1000;

	private PlayBufferingListener mPlayBufferingListener = new PlayBufferingListener() {

		@Override
		public void onBufferingUpdate(float percent) {
		}
	};

	private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {

		// Every status first resyncs the buttons. Statuses 2 and 3 start the refresh loop; 0, 1, 4
		// and 5 stop it. Status 4 saves the resume position unless playback completed. Status 5
		// marks completion, resets the saved position to 0, notifies the listener and finishes.
		@Override
		public void onPlayStatusChange(int status) {
			LogUtil.e("yangzc", "onPlayStatusChange : " + status);
			notifyPlayStatusChange();
			switch (status) {
			case 0:
				stopRefresh();
				break;
			case 1:
				onBuffering();
				stopRefresh();
				break;
			case 2:
				onPrepared();
				startRefresh();
				break;
			case 3:
				onPlaying();
				startRefresh();
				break;
			case 4:
				stopRefresh();
				if (mEnableAutoRecordSeek&&!isComplete) {
					AppPreferences.setValue(SP_SEEK_POSITION_PERFIX
							+ mPathUri, mCurrentPosition);
				}
				break;
			case 5:
				isComplete=true;
				stopRefresh();
				if (mEnableAutoRecordSeek) {
					AppPreferences.setValue(SP_SEEK_POSITION_PERFIX
							+ mPathUri, 0);
				}
				if (mCompleteListener != null) {
					mCompleteListener.onPlayComplete();
				}
				// The finish is posted through UiThreadHandler, so it runs after this callback
				// returns.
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

	private PlayErrorListener mPlayErrorListener = new PlayErrorListener() {

		@Override
		public void onPlayError(int errorCode, int errorType) {
			onErrorImpl(errorCode, errorType);
		}
	};

	/**
	 * Resets the saved position to 0, so the next open starts from the beginning. The toast text
	 * depends on whether a network is available.
	 */
	private void onErrorImpl(int errorCode, int errorType) {
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mEnableAutoRecordSeek) {
					AppPreferences.setValue(SP_SEEK_POSITION_PERFIX
							+ mPathUri, 0);
				}
				if (NetworkHelpers.isNetworkAvailable(getActivity())) {
					ToastUtils.showShortToast(getActivity(), "播放错误");
				} else {
					ToastUtils.showShortToast(getActivity(), "请检查网络环境");
				}
				notifyPlayStatusChange();
			}
		});
	}

	/**
	 * Play and pause buttons are kept mutually exclusive, based on the view's own isPlaying. The
	 * update is posted through UiThreadHandler.
	 */
	private void notifyPlayStatusChange() {
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				mPlay.setVisibility(mVideoView.isPlaying() ? View.GONE
						: View.VISIBLE);
				mStop.setVisibility(mVideoView.isPlaying() ? View.VISIBLE
						: View.GONE);
			}
		});
	}

	/**
	 * Empty hooks that subclasses can override; the status callback calls them before the refresh
	 * loop starts.
	 */
	protected void onPrepared() {
	}

	protected void onBuffering() {
	}

	protected void onPlaying() {
	}

	/**
	 * Sends MSG_REFRESH at once. Each time it is handled it queues the next one after
	 * REFRESH_DELAY, so the loop runs until stopRefresh removes the pending message.
	 */
	private void startRefresh() {
		mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
	}

	private void stopRefresh() {
		mHandler.removeMessages(MSG_REFRESH);
	}

	/**
	 * Sets the maximum to the duration before setting progress, so the progress value is not
	 * clamped against a stale maximum.
	 */
	private void refreshProgress() {
		if (mVideoView != null) {
			mCurrentPosition=mVideoView.getCurrentPosition();
			mCurrentTime
					.setText(timeTransform(mVideoView.getCurrentPosition()));
			mTotalTime.setText(timeTransform(mVideoView.getDuration()));
			mSeekBar.setMax(mVideoView.getDuration());
			mSeekBar.setProgress(mVideoView.getCurrentPosition());
			notifyPlayStatusChange();
		}
	}

	/**
	 * Converts milliseconds to mm:ss, e.g. 125000 gives 125 s, which is 2 min 5 s, shown as
	 * "02:05". Minutes are not wrapped into hours, so 3725000 shows "62:05".
	 */
	private String timeTransform(int time) {
		int second = time / 1000;
		int sec = second % 60;
		int min = second / 60;

		return mDecimalFormat.format(min) + ":" + mDecimalFormat.format(sec);
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				refreshProgress();
				sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY);
				break;
			case MSG_HIDDEN:
				// Touching the video shows the bars again through showBars.
				mTop.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Optional listeners; each one is null-checked before use.
	 */
	private BackListener mBackListener;
	private OnVideoControlListener mVideoControlListener;
	protected OnPlayCompleteListener mCompleteListener;
	private AudioServiceGraded mAudioService;

	/**
	 * Writes the seek bar's mMaxHeight and mMinHeight fields, found by walking up its class
	 * hierarchy.
	 */
	private void setSeekBarHeight(int height) {
		try {
			Field mMaxHeight = getDeclaredField(mSeekBar, "mMaxHeight");
			mMaxHeight.setAccessible(true);
			mMaxHeight.setInt(mSeekBar, height);
			Field mMinHeight = getDeclaredField(mSeekBar, "mMinHeight");
			mMinHeight.setAccessible(true);
			mMinHeight.setInt(mSeekBar, height);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Walks from the runtime class up toward Object and returns the first declared field with this
	 * name. It returns null if no class declares it.
	 */
	private static Field getDeclaredField(Object object, String fieldName) {
		Field field = null;

		Class<?> clazz = object.getClass();

		while (clazz != Object.class) {
			try {
				field = clazz.getDeclaredField(fieldName);
				return field;
			} catch (Exception e) {
			}

			clazz = clazz.getSuperclass();
		}

		return null;
	}

	private void showBars() {
		mTop.setVisibility(View.VISIBLE);
		mBottom.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableFulllScreen(boolean isEnable, @NonNull View rootView) {
		// Below API 11 it toggles FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the window;
		// otherwise it sets the system UI visibility on the root view.
		if (android.os.Build.VERSION.SDK_INT < 11) {// 如果API低于11，即安卓版本低于3.0
			if (isEnable) {
				WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
				lp1.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getActivity().getWindow().setAttributes(lp1);
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setAttributes(lp);
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		} else {
			if (isEnable) {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}

		}
	}

	/**
	 * Setting this to false keeps the activity in landscape after this fragment is destroyed.
	 */
	public void setIsNeedRecovery(boolean isNeedRecovery) {
		mIsNeedRecovery = isNeedRecovery;
	}

	/**
	 * Read on each onKeyDown call, so it can change at any time.
	 */
	public void setEnableBackKey(boolean enable) {
		mEnableBackKey = enable;
	}

	public void setEnableFullScreen(boolean enable) {
		mEnableFullScreen = enable;
	}

	public void setEnableCacheProxy(boolean enable) {
		mEnableCacheProxy = enable;
	}

	/**
	 * 重新开始播放视频
	 */
	public void restart() {
		if (mVideoPlayController.isPlaying()) {
			return;
		}
		mPlay.setVisibility(View.GONE);
		mStop.setVisibility(View.VISIBLE);
		mVideoPlayController.start();
	}

	/**
	 * Called instead of finish when the back button is clicked, after any playback has been
	 * paused.
	 */
	public interface BackListener {
		public void back();
	}

	/**
	 * Called when status 5 is reported, before the fragment finishes.
	 */
	public interface OnPlayCompleteListener {
		public void onPlayComplete();
	}

	public void setOnPlayCompleteListener(
			OnPlayCompleteListener completeListener) {
		mCompleteListener = completeListener;
	}

	public interface OnVideoControlListener {
		/**
		 * 视频播放(暂停播放)回调方法
		 * 
		 * @param action
		 *            {@link #ACTION_PLAY},{@link #ACTION_PAUSE}
		 */
		void onVideoAction(int action);
	}

	/**
	 * The listener receives the ACTION_ codes from clicks, touches, seek drags and finish.
	 */
	public void setOnVideoControlListener(
			OnVideoControlListener videoControlListener) {
		mVideoControlListener = videoControlListener;
	}
}
