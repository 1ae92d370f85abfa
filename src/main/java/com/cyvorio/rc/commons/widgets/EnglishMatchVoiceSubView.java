/*
 * Drives one spoken-English practice item: it shows the English and Chinese text, plays either the
 * reference audio or the user's own recording through a player service, records the user for
 * scoring, and shows the score. setData copies an EnVoiceQuestionInfo into the views; canProceed
 * may auto-play the reference audio; the record button runs a chain of checks before recording
 * starts, and onReady then starts the evaluation. onResultReceived writes the score back into the
 * same question object, replays the recording, and for 5- or 8-part items flies five stars to a
 * placeholder and plays a Lottie burst before refreshData re-applies setData. The playStatus field
 * (1 reference, 2 recording, 0 none) decides which player events count and which animation shows.
 */
package com.cyvorio.rc.commons.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chivox.cube.pattern.RefText;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishVoiceAdapter;
import com.cyvorio.rc.commons.player.guide.EnglishVoiceRuleGuide;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on its own buttons and overrides the base voice view's callbacks for playback,
 * recording and results.
 */
public class EnglishMatchVoiceSubView extends EnBaseVoiceView implements
		View.OnClickListener {

	/**
	 * Kept from the constructor and cast to Activity or FragmentActivity by the guide, star
	 * overlay and permission code, so the view must be built with an Activity context.
	 */
	protected Context context;

	protected TextView englishText;

	protected TextView chineseText;

	protected RelativeLayout controlLayout;

	protected ImageView originPlayBtn;

	protected ImageView recordBtn;

	// 评测过程中的加载动画
	protected LottieAnimationView loadingAnim;

	protected ImageView playRecordBtn;

	protected LinearLayout recordingLayout;

	protected ImageView stopRecordBtn;

	/**
	 * Model for the item; setData reads it and onResultReceived writes the new score, audio URL
	 * and highlights back into it, so refreshData can redraw from it.
	 */
	protected EnVoiceQuestionInfo questionInfo;

	protected EnVoiceQuestionInfo.EnVoiceInfo voiceInfo;

	/** 语音评测结果 */
	public VoxResult voxResult;

	// 播放原音波纹动画
	private AnimationDrawable originAnimDrawable;

	// 播放录音动画view
	private LottieAnimationView playRecordAnim;
	// 左右两侧动画
	private LottieAnimationView leftAnim;
	private LottieAnimationView rightAnim;

	/**
	 * Reset to false by setData and whenever the window becomes visible; canProceed auto-plays
	 * only while it is false.
	 */
	protected boolean autoPlayed;

	/**
	 * 离开窗口时仍在播放，播放结束后再移除监听
	 */
	protected boolean playPending;

	private PlayerBusService playerBus;
	/**
	 * Which source playAudio last started: 1 for voiceInfo.audioUrl, 2 for the recording URL held
	 * in questionInfo.subGroupName, 0 after stopPlayback; acceptSong and updatePlayState both
	 * branch on it.
	 */
	private int playStatus;

	/**
	 * Position handed back to recordStateListener so its owner knows which item changed.
	 */
	private int index;

	private static final String TAG = "EnglishMatchVoiceSubView";
	/**
	 * Preference key prefix; the user id is appended, so the rule guide appears once per user
	 * rather than once per device.
	 */
	private final String ruleGuideKey = "sp_english_rule_guide";

	private AudioPlayRecordStatusListener statusListener;

	private TextView scoreText;
	private ImageView scoreBg;
	private View voiceContainer;
	private RelativeLayout overlayLayout;

	/**
	 * When true, onResultReceived skips the rule guide and replays the recording at once.
	 */
	private boolean isExam = false;

	@SuppressLint("WrongConstant")
	private PermissionService permissionService;

	/**
	 * True only while a microphone request started by the record button is pending, so onDenied
	 * shows the settings dialog only for that request.
	 */
	private boolean permissionRequested;

	private EnglishVoiceAdapter.RecordStateListener recordStateListener;

	/**
	 * State of one star run: startX and startY hold the placeholder's window position when the run
	 * began, finishedCount counts finished flights, and cancelled stops every later step.
	 */
	private ArrayList<MoveImageView> starViews;
	private View starPlaceholder;
	private int startX, startY;
	private int finishedCount;
	private boolean cancelled;

	/**
	 * Shared by the five flight sets built in animateStars; the casts to AnimatorSet and
	 * ObjectAnimator hold only because it is attached to nothing else.
	 */
	private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			ArrayList<Animator> animators = ((AnimatorSet) animation)
					.getChildAnimations();
			for (Animator animator : animators) {
				ObjectAnimator objectAnimator = (ObjectAnimator) animator;
				String propertyName = objectAnimator.getPropertyName();
				// Only the move animator's target is a star view, so matching the property name
				// removes each star exactly once.
				if (TextUtils.equals("mPointF", propertyName)) {
					View view = (View) objectAnimator
							.getTarget();
					overlayLayout.removeView(view);
				}
			}

			finishedCount++;
			// 5 equals the star count created in animateStars; change both together or the burst
			// never plays.
			if (finishedCount == 5) {
				showStarAnimation();
			}

		}
	};

	public void setIsExam(boolean isExam) {
		this.isExam = isExam;
	}

	public EnglishMatchVoiceSubView(Context context) {
		super(context);
		this.context = context;
	}

	public EnglishMatchVoiceSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Wires services, looks up child views, and skips listeners and animation setup in the layout
	 * editor.
	 */
	@Override
	@SuppressLint("WrongConstant")
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			playerBus = (PlayerBusService) BaseApp.getAppContext()
					.getSystemService("player_bus");
			if (playerBus != null) {
				// Registered here and registered again in onAttachedToWindow, which removes it
				// first.
				playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
			}
		}

		permissionService = (PermissionService) getContext()
				.getSystemService("service_permission");
		permissionService.getObserver().addListener(new PermissionRequestListener() {
			@Override
			public void onGranted(String permission) {
				permissionRequested = false;
			}

			@Override
			public void onRationale(String permission) {
				// A rationale or grant ends the request without a dialog; only a denial of this
				// view's own request shows one.
				permissionRequested = false;
			}

			@Override
			public void onDenied(String permission) {
				if (permissionRequested) {
					permissionRequested = false;
					CommonDialogUtils.showCommonDialog(getContext(), "权限提示",
							"去设置", "取消", "在使用前，我们需要使用您的麦克风以确保应用正常使用",
							new CommonDialogUtils.OnDialogButtonClickListener() {
								@Override
								public void onButtonClick(FrameDialog dialog,
														  int which) {
									dialog.dismiss();
									// Button 0 opens the app settings screen; any other button
									// only closes the dialog.
									if (which == 0) {
										permissionService
												.openAppSettings((FragmentActivity) getContext());
									}
								}
							}).show(null);
				}
			}
		});

		scoreBg = (ImageView) findViewById(R.id.iv_match_voice_score_bg);
		voiceContainer = findViewById(R.id.layout_voice_container);
		englishText = (TextView) findViewById(R.id.tv_question_english_content);
		chineseText = (TextView) findViewById(R.id.tv_question_chinese_content);

		controlLayout = (RelativeLayout) findViewById(R.id.rl_match_voice_control);

		originPlayBtn = (ImageView) findViewById(R.id.iv_match_voice_origin_play);
		recordBtn = (ImageView) findViewById(R.id.iv_match_voice_record);
		playRecordBtn = (ImageView) findViewById(R.id.btn_play_record);

		leftAnim = (LottieAnimationView) findViewById(R.id.anim_view_left);
		rightAnim = (LottieAnimationView) findViewById(R.id.anim_view_right);
		playRecordAnim = (LottieAnimationView) findViewById(R.id.anim_paly_record);
		loadingAnim = (LottieAnimationView) findViewById(R.id.anim_loading);

		recordingLayout = (LinearLayout) findViewById(R.id.ll_match_recording);
		stopRecordBtn = (ImageView) findViewById(R.id.btn_stop_record);
		scoreText = (TextView) findViewById(R.id.match_score_txt);

		starPlaceholder = findViewById(R.id.v_star_placeholder);

		if (!isInEditMode()) {
			// Frame animation swapped into the reference-play button by updatePlayState while
			// reference audio plays.
			originAnimDrawable = (AnimationDrawable) ContextCompat.getDrawable(context,
					R.drawable.en_match_voice_play_origin_anim);
			originPlayBtn.setImageResource(R.drawable.selector_english_voice_play_origin);

			leftAnim.setScale(0.5f);
			rightAnim.setScale(0.5f);
			playRecordAnim.setScale(0.5f);
			loadingAnim.setScale(0.5f);

			originPlayBtn.setOnClickListener(this);
			recordBtn.setOnClickListener(this);
			playRecordBtn.setOnClickListener(this);
			playRecordAnim.setOnClickListener(this);

			stopRecordBtn.setOnClickListener(this);
		}
	}

	/**
	 * Null input is ignored; otherwise every field and view is redrawn from the question, so it is
	 * also safe to call again after a result. An empty appraise means no attempt yet: the
	 * play-recording button is disabled and the score is hidden. Otherwise the score is shown only
	 * when subQuestionCount is 5 or 8, with a blue badge from 55 up (score 55 is blue, 54 red).
	 */
	public void setData(EnVoiceQuestionInfo questionInfo1) {
		if (questionInfo1 == null) {
			return;
		}
		questionInfo = questionInfo1;
		voiceInfo = questionInfo1.voiceInfo;
		autoPlayed = false;
		playPending = false;

		chineseText.setText(voiceInfo.chineseText);
		resetControls();

		englishText.setVisibility(View.VISIBLE);
		englishText.setText(voiceInfo.englishRead);

		if (TextUtils.isEmpty(questionInfo1.appraise)) {
			playRecordBtn.setEnabled(false);
			// Alpha 0 hides the score text while it keeps its space in the layout.
			scoreText.setAlpha(0f);
			scoreText.setText("");
			scoreBg.setVisibility(GONE);
		} else {
			scoreBg.setVisibility(VISIBLE);
			scoreText.setAlpha(0f);
			if (questionInfo1.subQuestionCount == 5) {
				scoreText.setAlpha(1f);
				scoreText.setText(context.getString(R.string.en_match_score, questionInfo1.score));
				scoreBg.setBackgroundResource(questionInfo1.score >= 55 ?
						R.drawable.icon_eng_match_scroe_blue : R.drawable.icon_eng_match_scroe_red);
				// For 5-part items the English line is styled from sortOrder, which
				// onResultReceived sets to the overall score; other counts use the colorNote
				// highlights.
				Utils.setScoreText(englishText, voiceInfo.englishRead, questionInfo1.sortOrder);
			} else if (questionInfo1.subQuestionCount == 8) {
				scoreText.setAlpha(1f);
				scoreText.setText(context.getString(R.string.en_match_score, questionInfo1.score));
				scoreBg.setBackgroundResource(questionInfo1.score >= 55 ?
						R.drawable.icon_eng_match_scroe_blue : R.drawable.icon_eng_match_scroe_red);
				Utils.setHighlightedText(englishText, voiceInfo.englishRead, questionInfo1.colorNote);
			} else {
				Utils.setHighlightedText(englishText, voiceInfo.englishRead, questionInfo1.colorNote);
			}
			playRecordBtn.setEnabled(true);
		}

		// Clearing the inherited play state before updatePlayState(false) leaves both play buttons
		// idle for the new item.
		playState = 0;
		updatePlayState(false);
	}

	/**
	 * Needs setData first, since questionInfo is read without a null check; plays the reference
	 * audio only for an unscored item not yet auto-played, and never for questionType 19.
	 */
	public void canProceed() {
		if (TextUtils.isEmpty(questionInfo.appraise)
				&& (!autoPlayed)) {
			if (questionInfo.questionType != 19) {
				playAudio(1, voiceInfo.audioUrl);
			}
		}
	}

	/**
	 * Edits the existing params in place without a layout request, so the margin takes effect the
	 * next time a layout pass runs.
	 */
	public void setVoiceControlMarginTop(int marginTop) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceContainer.getLayoutParams();
		layoutParams.topMargin = marginTop;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		// Clicks that arrive before setData are ignored.
		if (voiceInfo == null) {
			return;
		}

		if (R.id.iv_match_voice_origin_play == view.getId()) {
			// When playState is 4 a tap stops the current playback; otherwise it starts the
			// reference audio.
			if (4 == playState) {
				stopPlayback();
			} else {
				playAudio(1, voiceInfo.audioUrl);
			}

		} else if (R.id.iv_match_voice_record == view.getId()) {
			// isTrialMode is set below and cleared only by resetControls, so a second tap before
			// recording begins does nothing.
			if (state != VoxState.RECORDING && !isTrialMode) {
				if (4 == playState) {
					stopPlayback();
				}

				if (!NetworkHelpers.isNetworkAvailable(context)) {
					ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
					return;
				}

				if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
					ToastUtils.showShortToast(getContext(), "无网络，请稍后再试！");
					return;
				}

				// Marks the request as ours so a denial opens the settings dialog; recording does
				// not start, and the user must tap again once permission is granted.
				if (!CheckAudioPermissionUtils.hasRecordPermission()) {
					permissionRequested = true;
					permissionService.requestPermissions((FragmentActivity) getContext(),
							"android.permission.RECORD_AUDIO");
					return;
				}

				if (!voxService.isInitialized()) {
					ToastUtils.showShortToast(getContext(), "出了点小问题，退出后再试一次吧");
					return;
				}

				if (TextUtils.isEmpty(questionInfo.role)) {
					ToastUtils.showShortToast(context, "没有测评单词或句子");
					return;
				}

				// Swaps the controls for the recording panel; for questionType 20 the English text
				// is hidden during recording and setData makes it visible again.
				isTrialMode = true;
				controlLayout.setVisibility(View.INVISIBLE);
				recordingLayout.setVisibility(View.VISIBLE);
				leftAnim.setScale(0.5f);
				rightAnim.setScale(0.5f);
				if (questionInfo.questionType == 20) {
					englishText.setVisibility(View.INVISIBLE);
				}
				scheduleRefresh();
			}
		} else if (R.id.btn_play_record == view.getId()) {
			if (4 == playState) {
				stopPlayback();
			} else {
				// Plays the user's last recording, whose URL onResultReceived stored in
				// subGroupName.
				playAudio(2, questionInfo.subGroupName);
			}
		} else if (R.id.anim_paly_record == view.getId()) {
			if (4 == playState) {
				stopPlayback();
			}
		} else if (R.id.btn_stop_record == view.getId()) {
			stopRecording();
		}
	}

	/**
	 * Shows the loading animation and disables the record button until resetControls runs again,
	 * after the stop or when setData redraws the item.
	 */
	protected void stopRecording() {
		controlLayout.setVisibility(View.VISIBLE);
		recordingLayout.setVisibility(View.INVISIBLE);
		loadingAnim.setVisibility(View.VISIBLE);
		recordBtn.setEnabled(false);
		if (4 == playState) {
			stopPlayback();
		}
		stopEvaluation();
	}

	/**
	 * 开始录音
	 */
	@Override
	public synchronized void onReady() {
		notifyRecording();
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		LogUtil.d(TAG, "volume: " + volume + ",volumeMax: " + volumeMax);
		if (volume == 0) {
			ToastUtils.showShortToast(context, "手机音量过小，请增大音量");
		}
		if (TextUtils.isEmpty(voiceInfo.englishRead)) {
			ToastUtils.showShortToast(getContext(), "没有测评单词或句子");
			return;
		}

		isStopped = false;
		saveAttempt(questionInfo.questionId, questionInfo.questionType);

		startEvaluation(null, voiceInfo.englishRead);
	}

	/**
	 * The RefText argument is not used; only the plain text goes to the voice service, and any
	 * exception is printed and not rethrown.
	 */
	protected void startEvaluation(RefText chivoxRefText, String text) {
		try {
			voxService.startRecord(context, voxType, text, recordListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters shared player events so only songs this view started count: with playStatus 1
	 * another item's URL is rejected, with 2 only the stored recording URL passes, and with 0 or a
	 * null song everything is rejected.
	 */
	@Override
	protected boolean acceptSong(Song song) {
		if (song == null || playStatus == 0) {
			return false;
		}

		if (playStatus == 1) {
			if (!song.getUrl().equals(voiceInfo.audioUrl)) {
				return false;
			}
		} else if (playStatus == 2) {
			if (!song.getUrl().equals(questionInfo.subGroupName)) {
				return false;
			}
		}
		return super.acceptSong(song);
	}

	@Override
	protected void onPlayPaused() {
		// Outside auto-play and recording, the callback is posted to the UI thread to show the
		// playing animation; in the other case playback is stopped and any listener left
		// registered after detach is removed.
		if (!autoPlayed && state != VoxState.RECORDING) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					updatePlayState(true);
				}
			});
		} else {
			stopPlayback();
			if (playPending && playerBus != null) {
				playPending = false;
				playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
			}
		}
	}

	@Override
	protected void onPlayError(Song song) {
		// Only logs event 8038 with the question id and URL; the views are not changed here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("questionId", "" + questionInfo.questionId);
		params.put("playUrl", "" + song.getUrl());
		BoxLogUtils.logEventWithParams("8038", params, false);
	}

	@Override
	protected void onPlayStopped() {
		// Returns the buttons to idle and reports status 2 to statusListener.
		updatePlayState(false);
		notifyRecordPlay();
	}

	/**
	 * With true, status 1 puts the frame animation on the reference button and status 2 swaps the
	 * play-recording button for its Lottie view; with false both are restored whatever playStatus
	 * is.
	 */
	protected void updatePlayState(boolean isPlaying) {
		LogUtil.d(TAG, "isPlaying:" + isPlaying + ",playStatus:" + playStatus);
		if (isPlaying) {
			if (playStatus == 1 && originAnimDrawable != null) {
				originPlayBtn.setImageDrawable(originAnimDrawable);
				if (!originAnimDrawable.isRunning()) {
					originAnimDrawable.start();
				}
			} else if (playStatus == 2) {
				playRecordBtn.setVisibility(View.GONE);
				playRecordAnim.setScale(0.5f);
				playRecordAnim.setVisibility(View.VISIBLE);
			}
		} else {
			if (originAnimDrawable != null) {
				if (originAnimDrawable.isRunning()) {
					originAnimDrawable.stop();
				}
				originPlayBtn
						.setImageResource(R.drawable.eng_match_voice_origin_normal);
			}

			playRecordBtn.setVisibility(View.VISIBLE);
			playRecordAnim.setVisibility(View.GONE);
		}
	}

	/**
	 * Position becomes playStatus (1 reference, 2 recording). A cached URL plays from its local
	 * cache path with the streaming flag false; otherwise it streams with an empty path. An empty
	 * URL still sets playStatus but plays nothing.
	 */
	public void playAudio(int position, String playurl) {
		if (Utils.isRingerNotNormal(context)) {
			ToastUtils.showShortToast(getContext(), "当前为静音模式");
			return;
		}
		if (!NetworkHelpers.isNetworkAvailable(context)) {
			ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
			return;
		}

		notifyOriginPlay();
		playStatus = position;
		if (voiceInfo != null && !TextUtils.isEmpty(playurl)) {
			boolean isCached = EnAudioDownloadHelper.getInstance()
					.isAudioCached(playurl);
			Song song;
			if (isCached) {
				song = new Song(false, playurl,
						FileUtils.getCacheFilePath(playurl));
			} else {
				song = new Song(true, playurl, "");
			}
			try {
				playerBus.play(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopPlayback() {
		// Cleared first, so any later event for the stopped song is rejected by acceptSong.
		playStatus = 0;
		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playState = 0;
		updatePlayState(false);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Only asks the service to stop; the score arrives later through onResultReceived.
	 */
	public void stopEvaluation() {
		if (voxService != null) {
			voxService.stopRecord();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Visibility 0 is View.VISIBLE, so returning to the screen lets canProceed auto-play
		// again.
		if (visibility == 0) {
			autoPlayed = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode() && playerBus != null) {
			playPending = false;
			// Removing before adding means a registration left by onFinishInflate or by a pending
			// detach is replaced rather than added a second time.
			playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
			playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// If playState is 1, 2 or 3, the listener stays registered so the playback end can still
		// be seen, and onPlayPaused removes it later.
		if (playState == 1 || playState == 2 || playState == 3) {
			playPending = true;
		}
		if (!playPending && playerBus != null) {
			playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
		}
	}

	/**
	 * Stores the result in the question: the recording URL goes into subGroupName, integrity is
	 * forced to 2 and copied into questionIndex, and when resultText is present the overall score
	 * fills both score and sortOrder. For example overall 72 gives score 72 and a blue badge,
	 * overall 40 a red one. View work is posted to the UI thread.
	 */
	@Override
	protected void onResultReceived(VoxResult voxResult) {
		setState(VoxState.READY);
		this.voxResult = voxResult;
		this.voxResult.integrity = 2;
		questionInfo.questionIndex = this.voxResult.integrity;
		questionInfo.subGroupName = this.voxResult.audioUrl;

		if (!TextUtils.isEmpty(voxResult.resultText)) {
			questionInfo.sortOrder = this.voxResult.overall;
			questionInfo.colorNote = this.voxResult.colorNote;
			questionInfo.appraise = this.voxResult.appraise;
			questionInfo.score = this.voxResult.overall;
		}

		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// Types 18, 19 and 20 replay the new recording, but a user's first result shows
				// the rule guide instead, which replays it on dismissal.
				if (questionInfo.questionType == 19
						|| questionInfo.questionType == 18
						|| questionInfo.questionType == 20) {
					if (AppPreferences.getBoolean(ruleGuideKey +
							BaseApp.getUserInfo().userId, true) && !isExam) {
						showRuleGuide();
					} else {
						playAudio(2, questionInfo.subGroupName);
					}
				}

				// 5-part items skip this redraw and refresh only after the star animation ends or
				// is cancelled.
				if (questionInfo.subQuestionCount != 5) {
					setData(questionInfo);
					if (recordStateListener != null) {
						recordStateListener.onRecordStateChanged(index);
					}
				}
			}
		});

		// Both 5- and 8-part items get the star run; 8-part items are already redrawn by the
		// runnable above.
		if (questionInfo.subQuestionCount == 5 || questionInfo.subQuestionCount == 8) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					loadingAnim.setVisibility(View.GONE);

					scoreText.setAlpha(1f);
					scoreText.setText("");
					scoreBg.setVisibility(VISIBLE);
					scoreBg.setBackgroundResource(questionInfo
							.score >= 55 ? R.drawable.icon_eng_match_scroe_blue : R.drawable.icon_eng_match_scroe_red);
					animateStars(recordBtn, starPlaceholder);
				}
			});
		}
	}

	@Override
	protected void onStopRecording() {
		super.onStopRecording();
		// Restores idle controls after the base class handles the stop.
		resetControls();
	}

	private void resetControls() {
		controlLayout.setVisibility(View.VISIBLE);
		recordingLayout.setVisibility(View.INVISIBLE);
		loadingAnim.setVisibility(View.GONE);
		recordBtn.setEnabled(true);
		// Clearing isTrialMode re-arms the record button guard in onClick.
		isTrialMode = false;
	}

	private void showRuleGuide() {
		GuideBuilder builder = new GuideBuilder((Activity) context);
		builder.setTargetView(null).setAlpha(180)
				.setAutoDismiss(true)
				.addComponent(new EnglishVoiceRuleGuide())
				.setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
					@Override
					public void onShown(String tag) {
					}

					@Override
					public void onDismiss(String tag) {
						playAudio(2, questionInfo.subGroupName);
					}
				}, "two")
				.show((Activity) context);
		// The flag is cleared as soon as the guide is shown, so it is not shown again for this
		// user even if it is never dismissed.
		AppPreferences.setValue(ruleGuideKey +
				BaseApp.getUserInfo().userId, false);
	}

	public void setRecordStateListener(EnglishVoiceAdapter.RecordStateListener listener) {
		this.recordStateListener = listener;
	}

	/**
	 * Status codes sent to statusListener: 1 when reference playback starts, 2 after playback
	 * stops, 3 when recording is ready, 4 on any record state change.
	 */
	private void notifyOriginPlay() {
		if (statusListener != null) {
			statusListener.onPlayStatusChanged(1);
		}
	}

	private void notifyRecordPlay() {
		if (statusListener != null) {
			statusListener.onPlayStatusChanged(2);
		}
	}

	private void notifyRecording() {
		if (statusListener != null) {
			statusListener.onPlayStatusChanged(3);
		}
	}

	@Override
	protected void onRecordStateChanged(boolean isRecording) {
		if (statusListener != null) {
			statusListener.onPlayStatusChanged(4);
		}

		// Only the isRecording true case restores the idle controls here.
		if (isRecording) {
			resetControls();
		}
	}

	public void setStatusListener(AudioPlayRecordStatusListener listener) {
		statusListener = listener;
	}


	/**
	 * Reuses one full-window transparent overlay added to the decor view. Each 30dp star is
	 * centred on the record button; with 15dp at 45px, a button at x 100 and width 60 gives
	 * leftMargin 100+30-45=85. Stars pop to 1.4 over 150ms, 80ms apart, then after 200ms shrink to
	 * 0.8 while flying 300ms to the placeholder.
	 */
	private void animateStars(View targetView, View endView) {
		finishedCount = 0;
		cancelled = false;
		int[] location = new int[2];
		int[] endLocation = new int[2];
		targetView.getLocationInWindow(location);
		endView.getLocationInWindow(endLocation);
		startX = endLocation[0];
		startY = endLocation[1];
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

		if (overlayLayout == null) {
			overlayLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayLayout.setLayoutParams(layoutParams);
			// The overlay fills the window and takes touchListener, so any touch during the run
			// ends it early.
			overlayLayout.setId(Integer.MAX_VALUE);
			overlayLayout.setBackgroundResource(android.R.color.transparent);
			overlayLayout.setOnTouchListener(touchListener);
			rootView.addView(overlayLayout);
		}

		overlayLayout.removeAllViews();
		overlayLayout.setVisibility(VISIBLE);
		starViews = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			MoveImageView imageView = new MoveImageView(context);
			imageView.setImageResource(R.drawable.icon_role_read_star);
			imageView.setScaleX(0.3f);
			imageView.setScaleY(0.3f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					UIUtils.dip2px(30), UIUtils.dip2px(30));
			params.leftMargin = location[0] + targetView.getWidth() / 2 - UIUtils.dip2px(15);
			params.topMargin = location[1] + targetView.getHeight() / 2 - UIUtils.dip2px(15);
			imageView.setLayoutParams(params);
			overlayLayout.addView(imageView);
			starViews.add(imageView);
		}

		PointF start = new PointF();
		PointF end = new PointF();
		PointF control = new PointF();

		start.x = location[0] + targetView.getWidth() / 2 - UIUtils.dip2px(15);
		start.y = location[1] + targetView.getHeight() / 2 - UIUtils.dip2px(15);
		end.x = endLocation[0];
		end.y = endLocation[1];
		// Control point for the curve: half the start x and the end y, e.g. start (85,900) and end
		// (300,200) give (42.5,200).
		control.x = start.x / 2;
		control.y = end.y;

		for (int i = 0; i < 5; i++) {
			MoveImageView moveImageView = starViews.get(i);
			moveImageView.animate().scaleY(1.4f).scaleX(1.4f).
					setStartDelay(80 * i).setDuration(150).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (cancelled) {
						return;
					}

					AnimatorSet animatorSet = new AnimatorSet();
					ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(moveImageView, "scaleX", 1.4f, 0.8f);
					ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(moveImageView, "scaleY", 1.4f, 0.8f);
					// ObjectAnimator finds the setter for "mPointF" on MoveImageView by this name,
					// and animatorListener matches the same string to remove the star.
					ObjectAnimator moveAnim = ObjectAnimator.ofObject(moveImageView, "mPointF",
							new PointFTypeEvaluator(control), start, end);
					animatorSet.setDuration(300);
					animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
					animatorSet.play(scaleXAnim).with(scaleYAnim).with(moveAnim);
					animatorSet.addListener(animatorListener);
					animatorSet.setStartDelay(200);
					animatorSet.start();
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// 目标位置已移动（如列表滚动）时取消动画
					int[] currentEndLocation = new int[2];
					endView.getLocationInWindow(currentEndLocation);
					// Only the vertical position is compared; isShown stops later stars from
					// cancelling and refreshing again.
					if (currentEndLocation[1] != startY && overlayLayout.isShown()) {
						cancelled = true;
						overlayLayout.setVisibility(GONE);
						refreshData();
					}
				}
			}).start();
		}
	}

	/**
	 * 所有星星到达后在目标位置播放 Lottie 动画
	 */
	private void showStarAnimation() {
		if (cancelled) {
			return;
		}
		// The 100dp burst is offset by 25dp from the placeholder's recorded top-left, and its end
		// hides the overlay and redraws the item unless the run was cancelled.
		final LottieAnimationView lottieAnim = new LottieAnimationView(context.getApplicationContext());
		lottieAnim.setAnimation("lottie/xingxing/xingxing.json");
		lottieAnim.setImageAssetsFolder("lottie/xingxing/images");
		lottieAnim.loop(false);
		lottieAnim.setScale(0.5f);
		lottieAnim.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (cancelled) {
					return;
				}
				overlayLayout.setVisibility(GONE);
				refreshData();
			}
		});
		overlayLayout.addView(lottieAnim);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				UIUtils.dip2px(100), UIUtils.dip2px(100));
		params.leftMargin = startX - UIUtils.dip2px(25);
		params.topMargin = startY - UIUtils.dip2px(25);
		lottieAnim.setLayoutParams(params);
		lottieAnim.playAnimation();
	}

	/**
	 * Each star gets its own evaluator; the single result object is overwritten on every call, so
	 * a returned point is only valid until the next frame.
	 */
	public class PointFTypeEvaluator implements TypeEvaluator {

		PointF control;

		PointF result = new PointF();

		private PointFTypeEvaluator(PointF control) {
			this.control = control;
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate(fraction, (PointF)startValue, (PointF)endValue);
		}

		public PointF interpolate(float fraction, PointF start, PointF end) {
			return computeCurve(start, end, control, fraction);
		}


		// 二阶贝塞尔曲线上进度 p 处的点
		private PointF computeCurve(PointF s, PointF e, PointF c, float p) {
			// Quadratic Bézier: at p 0.5 with start x 0, control x 40 and end x 100, x is
			// 0.25*0+0.5*40+0.25*100=45.
			result.x = (1 - p) * (1 - p) * s.x
					+ 2 * p * (1 - p) * c.x + p * p * e.x;
			result.y = (1 - p) * (1 - p) * s.y
					+ 2 * p * (1 - p) * c.y + p * p * e.y;
			return result;
		}
	}

	/**
	 * Redraws from questionInfo, which now holds the new score, then reports this view's index to
	 * the listener.
	 */
	protected void refreshData() {
		setData(questionInfo);
		if (recordStateListener != null) {
			recordStateListener.onRecordStateChanged(index);
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Sets cancelled so pending flights and the burst stop; returning false leaves the
			// touch event unconsumed.
			cancelled = true;
			overlayLayout.setVisibility(GONE);
			refreshData();
			return false;
		}
	};

}
