/*
 * Overlays play, pause, seek, zoom and back controls on an IjkVideoView and drives that player.
 * The constructor reads the styled attributes, and onFinishInflate binds the child views and
 * applies the sizes. setVideoView hands over the player and registers this view for its prepared
 * and completion callbacks. The play, pause, resume and stop paths call the player, report to the
 * status listener and update the buttons. A shared Handler runs two scheduled tasks: a 500 ms
 * progress refresh, and an auto-hide of the bars 5 seconds after they appear.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the control-view contract plus the seek bar, click and player callbacks itself, so
 * each listener set on a child or the player points back here.
 */
public class VideoViewControlViewImpl extends RelativeLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		IVideoViewControlView, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

	private IVideoViewControlAction controlAction;

	private ViewGroup topBar;
	private ImageView backButton;
	private TextView titleView, currentTimeView, totalTimeView;
	private ViewGroup bottomBar;
	private ImageView playButton;
	private ImageView pauseButton;
	private SeekBar seekBar;
	private ImageView zoomButton;
	private ImageView previewImage;

	/**
	 * The "00" pattern pads minutes and seconds to two digits, so 7 becomes "07".
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");
	/**
	 * Chooses what the zoom button does: IN asks for full screen, OUT asks to leave it, and null
	 * makes the click do nothing.
	 */
	private IVideoViewControlAction.Status zoomStatus;
	private IjkVideoView videoView;
	private IStatusChangeListener statusListener;
	private AudioService audioService;
	/**
	 * Set true whenever the bars are shown, and false by the auto-hide message; toggleControls
	 * reads it to decide between hiding and showing.
	 */
	private boolean controlsVisible;
	private OnVideoViewClickListener clickListener;

	/**
	 * Message 1 refreshes the progress and re-posts itself every 500 ms until it is removed.
	 * Message 2 is the auto-hide and also ends both loops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// update current_progress/total time
				updateProgress();
				sendEmptyMessageDelayed(1, 500);
				break;
			case 2:// auto invisible
				controlsVisible = false;
				// The bars are hidden only while the video plays, so a paused video keeps its
				// controls on screen.
				if (videoView.isPlaying()) {
					topBar.setVisibility(GONE);
					bottomBar.setVisibility(GONE);
				}
				removeMessages(2);
				// Stopping the refresh here matters because updateProgress would make the bars
				// visible again on its next run.
				removeMessages(1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private String titleText;
	private boolean  keepTopBarVisible;
	private int seekBarHeight;
	private int barHeight;

	/**
	 * Inflates the control layout into this view, then reads the styled attributes by index: 0 is
	 * the title, 1 keeps the top bar, 2 is the seek bar height and 3 is the bar height.
	 */
	public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(getContext(), R.layout.layout_video_view_control_view, this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoViewControlViewElement);
		titleText = a.getString(0);
		keepTopBarVisible = a.getBoolean(1, false);
		// These defaults are raw pixels: 4 px for the track and 44 px for the bars.
		seekBarHeight = a.getDimensionPixelSize(2, 4);
		barHeight = a.getDimensionPixelSize(3, 44);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Gets the background audio service by its name; resume and play check it for null before
		// pausing it.
		audioService = (AudioService) BaseApp.getAppContext()
				.getSystemService("srv_bg_audio");
		this.topBar = (ViewGroup) findViewById(R.id.top);
		this.backButton = (ImageView) findViewById(R.id.video_back);
		backButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.tv_blockade_content_row_title);
		titleView.setOnClickListener(this);
		this.bottomBar = (ViewGroup) findViewById(R.id.bottom);
		bottomBar.setOnClickListener(this);
		this.playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		this.pauseButton = (ImageView) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		this.currentTimeView = (TextView) findViewById(R.id.time_current);
		this.totalTimeView = (TextView) findViewById(R.id.time_total);
		this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		this.zoomButton = (ImageView) findViewById(R.id.zoom);
		zoomButton.setOnClickListener(this);

		this.previewImage = (ImageView) findViewById(R.id.video_preview);

		// Runs here rather than in the constructor because seekBar is only found after inflation.
		setSeekBarHeight(seekBarHeight);

		// The cast needs the bars to sit directly in a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
		lp.height = barHeight;
		topBar.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		lp.height = barHeight;
		bottomBar.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture toggles the controls, so one tap toggles once and not
		// on every move event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			toggleControls();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The back arrow and the title both lead to the same back action.
		if (i == R.id.video_back || i == R.id.tv_blockade_content_row_title) {
			if (controlAction != null) {
				controlAction.back();
			}

		} else if (i == R.id.play) {
			if (clickListener != null) {
				clickListener.onPlayClick();
			}
			play();
		} else if (i == R.id.pause) {
			if (clickListener != null) {
				clickListener.onPauseClick();
			}
			pause();
		} else if (i == R.id.zoom) {
			if (controlAction != null) {
				// IN shows the zoom-out icon (see setZoomStatus), and a click then asks the host
				// for full screen.
				if (zoomStatus == IVideoViewControlAction.Status.IN) {
					controlAction.enterFullScreen();
				} else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
					controlAction.exitFullScreen();
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Progress holds milliseconds, so it passes straight to seekTo; the time labels are refreshed
	 * at once so the user doesn't wait for the next 500 ms tick.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (videoView != null) {
			videoView.seekTo(seekBar.getProgress());
			currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
			totalTimeView.setText(formatTime(videoView.getDuration()));
		}
		if (statusListener != null) {
			statusListener.onSeek();
		}
	}

	@Override
	public void resume() {
		if (videoView != null) {
			// Background audio is paused before the video starts, so the two never play at once.
			// audioService comes from onFinishInflate and may be null when the lookup failed.
			if (audioService != null) {
				audioService.pause();
			}
			videoView.start();
			if (statusListener != null) {
				statusListener.onStart();
			}
		}
		// The top bar shows only when the keep-top-bar attribute is set; the bottom bar always
		// shows.
		topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
		bottomBar.setVisibility(VISIBLE);
		playButton.setVisibility(GONE);
		pauseButton.setVisibility(VISIBLE);
		// Starts the refresh loop now and hides the bars after 5 seconds.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessageDelayed(2, 5000);

	}

	@Override
	public void pause() {
		// Pausing cancels both messages, so the bars stay visible until playback starts again.
		if (videoView != null) {
			videoView.pause();
			if (statusListener != null) {
				statusListener.onPause();
			}
		}
		topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
		bottomBar.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		pauseButton.setVisibility(GONE);
		handler.removeMessages(2);
		handler.removeMessages(1);
	}
	
	
	@Override
	public void play() {
		if (videoView != null) {
			if (audioService != null) {
				audioService.pause();
			}
			videoView.start();
			if (statusListener != null) {
				statusListener.onPlay();
			}
		}
		// Unlike resume, play reports onPlay and marks the controls visible, so the next tap hides
		// them.
		controlsVisible = true;
		topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
		bottomBar.setVisibility(VISIBLE);
		playButton.setVisibility(GONE);
		pauseButton.setVisibility(VISIBLE);
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessageDelayed(2, 5000);

		
		
	}

	/**
	 * Matches pause in what it shows, but it stops the player and reports onStop.
	 */
	public void stopPlayback() {
		if (videoView != null) {
			videoView.stopPlayback();
			if (statusListener != null) {
				statusListener.onStop();
			}
		}
		topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
		bottomBar.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		pauseButton.setVisibility(GONE);
		handler.removeMessages(2);
		handler.removeMessages(1);
	}

	@Override
	public void setup(String title) {
		// A null title hides the title view; an empty string keeps it visible with no text.
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(VISIBLE);
		} else {
			titleView.setVisibility(GONE);
		}
	}

	@Override
	public void setVideoView(IjkVideoView videoView) {
		this.videoView = videoView;
		// A null player is stored as given, and no callbacks are registered on it.
		if (this.videoView != null) {
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
		}
	}

	@Override
	public void setControlAction(
			IVideoViewControlAction action) {
		this.controlAction = action;
	}

	@Override
	public void setZoomStatus(
			IVideoViewControlAction.Status status) {
		this.zoomStatus = status;
		if (zoomStatus == IVideoViewControlAction.Status.IN) {
			zoomButton.setImageResource(R.drawable.video_explain_zoom_out_pressed);
		} else if (zoomStatus == IVideoViewControlAction.Status.OUT) {
			zoomButton.setImageResource(R.drawable.video_explain_zoom_in_pressed);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Showing this view restarts the refresh and schedules the auto-hide; any other state
		// hides both bars and stops the refresh before the state goes to the parent.
		if (visibility == VISIBLE) {
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessageDelayed(2, 5000);
		} else {
			topBar.setVisibility(GONE);
			bottomBar.setVisibility(GONE);
			handler.removeMessages(1);
		}
		super.setVisibility(visibility);
	}

	@Override
	public void release() {
		// stopPlayback already removes both messages; the two calls below repeat that.
		stopPlayback();
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	@Override
	public void setOnStatusChangeListener(IStatusChangeListener listener) {
		this.statusListener = listener;
	}

	/**
	 * Runs every 500 ms while the loop is active and resyncs the buttons with the player. Max and
	 * progress are cut to whole seconds: a 125,678 ms duration gives a max of 125,000, and a
	 * position of 61,900 gives a progress of 61,000, shown as "02:05" and "01:01".
	 */
	private void updateProgress() {
		if (videoView != null) {
			topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
			bottomBar.setVisibility(VISIBLE);
			playButton.setVisibility(videoView.isPlaying() ? GONE : VISIBLE);
			pauseButton.setVisibility(videoView.isPlaying() ? VISIBLE : GONE);
			currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
			totalTimeView.setText(formatTime(videoView.getDuration()));
			seekBar.setMax((videoView.getDuration() / 1000) * 1000);
			seekBar.setProgress((videoView.getCurrentPosition() / 1000) * 1000);
		}
	}

	private void toggleControls() {
		if (statusListener != null) {
			// The listener hears "hidden" only when visible controls are being dismissed during
			// playback; every other tap reports "shown".
			if (controlsVisible && videoView.isPlaying()) {
				statusListener.onControlsVisibilityChanged(false);
			} else {
				statusListener.onControlsVisibilityChanged(true);
			}
		}
		if (videoView.isPlaying()) {
			// While playing, a tap on visible controls hides them at once by posting message 2
			// now; a tap on hidden controls shows them and restarts the 5-second timer.
			if (controlsVisible) {
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			} else {
				controlsVisible = true;
				topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
				bottomBar.setVisibility(VISIBLE);
				handler.sendEmptyMessage(1);
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 5000);
			}
		} else {
			// When not playing, the bars are shown and both loops stop, so a paused or finished
			// video keeps its controls.
			controlsVisible = true;
			topBar.setVisibility(keepTopBarVisible ? VISIBLE : GONE);
			bottomBar.setVisibility(VISIBLE);
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

	/**
	 * Takes milliseconds and drops the remainder below one second. Minutes are not folded into
	 * hours: 3,725,000 ms becomes 3,725 s and gives "62:05".
	 */
	private String formatTime(int duration) {
		duration = duration / 1000;
		int second = duration % 60;
		int minute = duration / 60;
		return timeFormat.format(minute) + ":" + timeFormat.format(second);
	}

	/**
	 * Writes the SeekBar's private mMaxHeight and mMinHeight fields through reflection so the
	 * track takes the height from the styled attribute. If findField returns null,
	 * field.setAccessible throws a NullPointerException, which is caught and logged here.
	 */
	private void setSeekBarHeight(int height) {
		try {
			Field field = findField(seekBar, "mMaxHeight");
			field.setAccessible(true);
			field.setInt(seekBar, height);
			field = findField(seekBar, "mMinHeight");
			field.setAccessible(true);
			field.setInt(seekBar, height);
		} catch (Exception e) {
			LogUtil.d("VideoViewControlViewImpl", "setSeekBarHeight failed: " + e);
		}
	}

    /**
     * Walks from the object's runtime class up to Object, because getDeclaredField finds only the
     * fields a class declares itself, including private ones. It returns the first match, or null
     * when no class in the chain has that field.
     */
    private static Field findField(Object instance, String name) {
        Class clazz = instance.getClass();
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		LogUtil.d("exercise interesting video", ""+videoView.getDuration());
		LogUtil.d("exercise interesting video", ""+videoView.getCurrentPosition());
		playButton.setVisibility(VISIBLE);
		pauseButton.setVisibility(GONE);
		currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
		totalTimeView.setText(formatTime(videoView.getDuration()));
		// Here max and progress take the exact milliseconds, not whole seconds, so the bar ends at
		// the end of the track.
		seekBar.setMax(videoView.getDuration());
		seekBar.setProgress(videoView.getCurrentPosition());
		// 播放完成回调
		if (statusListener != null) {
			statusListener.onCompletion();
		}
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// 准备完成回调
		if (statusListener != null) {
			statusListener.onPrepared();
		}
	}

	@Override
	public void setOnVideoViewClickListener(OnVideoViewClickListener listener){
		this.clickListener = listener;
	}

	@Override
	public void setDefaultImg(String imgSrc) {
		// A null or empty source hides the preview image; anything else shows the image and loads
		// it from the source.
		if(TextUtils.isEmpty(imgSrc)){
			previewImage.setVisibility(GONE);
		}else{
			previewImage.setVisibility(VISIBLE);
			ImageFetcher.getInstance().loadImage(imgSrc, previewImage, 0);
		}
	}
}
