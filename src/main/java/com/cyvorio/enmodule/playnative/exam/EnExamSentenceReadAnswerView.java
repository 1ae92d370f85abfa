/*
 * Shows one sentence of a read-aloud exam, with buttons to play the reference audio, record the
 * learner and replay that recording, and swaps between a control layout and a recording layout.
 * bindQuestion fills the texts and resets the views. A record click switches to the recording
 * layout, and recording starts later in onReady, with a limit of answerTime seconds and a
 * one-second countdown that calls stopRecording at zero. onReady is called by the base class.
 * onResultReceived writes the audio path and any evaluation into the shared question object, then
 * rebinds and tells the next-listener. playMode ties player events to the audio this view started,
 * and statusListener receives code 1 on play start, 2 on play stop, 3 on record start and 4 on
 * every record state change.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.EnBaseVoiceView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EnExamSentenceReadAnswerView extends EnBaseVoiceView implements View.OnClickListener{


	private EnVoiceQuestionInfo questionInfo;
	private EnVoiceQuestionInfo.EnExamVoiceInfo voiceInfo;
	private TextView questionText;
	private TextView countText;
	private ImageView finishedIcon;
	//语音布局
	private RelativeLayout voiceControlLayout;
	private ImageView recordBtn;
	private ImageView playOriginBtn;
	private ImageView playRecordBtn;
	private LottieAnimationView animView1;
	private LottieAnimationView animView2;
	private LottieAnimationView animPlayRecord;
	private AnimationDrawable originPlayAnim;
	private AnimationDrawable preparePlayAnim;
	private LottieAnimationView loadingAnimView;

	private LinearLayout recordingLayout;
	private ImageView stopRecordBtn;

	private View answerTimeLayout;
	private TextView answerTimeText;

	private Timer countdownTimer;
	private PlayerBusService playerBus;
	/**
	 * 0 when this view has nothing playing, 1 for the reference audio (voiceInfo.audioUrl), 2 for
	 * the learner's recording (questionInfo.audioUrl). playAudio sets it, stopPlay clears it, and
	 * acceptSong and the icon methods read it.
	 */
	private int playMode;
	/** 录音流程进行中，挡住重复点击 */
	private boolean isTrialMode;

	private AudioPlayRecordStatusListener statusListener;
	/**
	 * Set on detach while playState is 1, 2 or 3, so the play-status listener stays registered
	 * until onPlayPaused sees an exited or recording view and removes it there.
	 */
	private boolean needStopPlay;
	private int currentIndex;
	private int totalCount;
	private Context context;

	private static final String TAG3 = EnExamSentenceReadAnswerView.class.getSimpleName();
	@Override
	public void onResult(VoxResult result) {
		onResultReceived(result);
	}

	/**
	 * Receives the updated question after each evaluation result, through refreshAndNotifyNext.
	 */
	private EnExamSentenceReadView.OnChangeNextListener nextListener;

	public void setOnChangeNextListener(EnExamSentenceReadView.OnChangeNextListener listener) {
		nextListener = listener;
	}

	public EnExamSentenceReadAnswerView(Context context) {
		super(context);
		this.context = context;
	}

	public EnExamSentenceReadAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The player bus must be present before bindQuestion, which registers the play-status
		// listener on it.
		playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
		questionText = findViewById(R.id.tv_question_english_content);
		countText = findViewById(R.id.tv_count);
		finishedIcon = findViewById(R.id.iv_finished);
		voiceControlLayout = findViewById(R.id.layout_voice_control);
		playOriginBtn = findViewById(R.id.btn_play_origin);

		// Both drawables are loaded once and shared. preparePlayAnim runs on the button for the
		// current playMode while playing, and originPlayAnim runs only on the origin button, in
		// updatePlayIcons(true).
		originPlayAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_voice_origin_play_anim);
		preparePlayAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_voice_prepare_anim);
		recordBtn = findViewById(R.id.btn_record);
		playRecordBtn = findViewById(R.id.btn_play_record);
		animView1 = findViewById(R.id.anim_view_1);
		animView2 = findViewById(R.id.anim_view_2);
		animPlayRecord = findViewById(R.id.anim_paly_record);

		loadingAnimView = findViewById(R.id.anim_loading);
		// Lottie views are drawn at half scale; the same 0.5 is applied again before recording and
		// before animPlayRecord is shown.
		animView1.setScale(0.5f);
		animView2.setScale(0.5f);
		animPlayRecord.setScale(0.5f);
		loadingAnimView.setScale(0.5f);
		recordingLayout = findViewById(R.id.layout_recording);
		stopRecordBtn = findViewById(R.id.btn_stop_record);

		answerTimeLayout = findViewById(R.id.layout_answer_time);
		answerTimeText = findViewById(R.id.tv_answer_time);

		playOriginBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);
		playRecordBtn.setOnClickListener(this);
		// animPlayRecord takes the place of playRecordBtn during paused replay, so it needs its
		// own click to stop playback.
		animPlayRecord.setOnClickListener(this);
		stopRecordBtn.setOnClickListener(this);
	}

	/**
	 * A null question is ignored. Otherwise playState is reset to 0, the play-status listener is
	 * registered, and the counter shows index+1 over the total, so index 9 of 12 shows "10 / 12".
	 * The view is also rebound this way after every result.
	 */
	public void bindQuestion(EnVoiceQuestionInfo questionInfo, int currentIndex, int totalCount) {
		if (questionInfo == null) {
			return;
		} else {
			playState = 0;
			playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

			this.questionInfo = questionInfo;
			voiceInfo = questionInfo.examVoiceInfo;
			this.currentIndex = currentIndex;
			this.totalCount = totalCount;

			// Clearing isExit makes onPlayPaused update icons again instead of turning a pause
			// into a stop.
			isExit = false;
			needStopPlay = false;
			resetViews();
			questionText.setText(voiceInfo.englishText);
			int color = getContext().getResources().getColor(R.color.color_74c3ff);
			// The span covers all digits of the current index, so for "10 / 12" the whole "10" is
			// coloured.
			SpannableStringBuilder style = new SpannableStringBuilder(currentIndex + 1 + " / " + totalCount);
			style.setSpan(new ForegroundColorSpan(color), 0, String.valueOf(currentIndex + 1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			countText.setText(style);
			hideRecordingLayout();

			updatePlayIcons(false);

			// appraise is written by onResultReceived only for a non-empty evaluation; until then
			// the replay button stays disabled even if a recording path was stored.
			if (TextUtils.isEmpty(questionInfo.appraise)) {
				finishedIcon.setVisibility(View.GONE);
				playRecordBtn.setEnabled(false);
			} else {
				finishedIcon.setVisibility(View.VISIBLE);
				playRecordBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Restores the state in which a new recording can begin: control layout visible, recording
	 * layout and loading hidden, record enabled, isTrialMode cleared, countdown cancelled. It is
	 * used by bindQuestion and by onRecordStateChanged when cancelled.
	 */
	private void resetViews() {
		this.voiceControlLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(this.voiceControlLayout, View.VISIBLE);
		this.recordingLayout.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(this.recordingLayout, View.INVISIBLE);
		this.loadingAnimView.setVisibility(View.GONE);
		this.recordBtn.setEnabled(true);
		isTrialMode = false;
		cancelCountdown();
	}
	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		// Clicks do nothing until a question has been bound.
		if (voiceInfo == null) {
			return;
		} else {
			int id = view.getId();
			if (id == R.id.btn_play_origin) {
				// When playState is 4, the same button stops playback instead of starting it; the
				// replay button and animPlayRecord use the same check.
				if (4 == playState) {
					stopPlay();
				} else {
					playAudio(1, voiceInfo.audioUrl);
				}
			} else if (id == R.id.btn_record) {
				//正在录音或正在开始录音时不响应
				if (VoxState.RECORDING == state || isTrialMode) {
					return;
				} else {
					// Playback is stopped first so it is not running while the recorder starts.
					if (4 == playState) {
						stopPlay();
					}

					// A failed precondition or empty sentence returns before isTrialMode is set,
					// so a later tap can try again.
					if(!checkRecordPreconditions(context)){
						return;
					} else if(TextUtils.isEmpty(questionInfo.examVoiceInfo.englishText)){
						ToastUtils.showShortToast(context, "\u6ca1\u6709\u6d4b\u8bc4\u5355\u8bcd\u6216\u53e5\u5b50");
						return;
					}

					isTrialMode = true;

					voiceControlLayout.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(voiceControlLayout, View.INVISIBLE);
					recordingLayout.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(recordingLayout, View.VISIBLE);

					animView1.setScale(0.5f);
					animView2.setScale(0.5f);

					// Only the layout changes here; the recorder itself is started in onReady.
					scheduleRefresh();
				}
			} else if (id == R.id.btn_play_record) {
				if (4 == playState) {
					stopPlay();
				} else {
					// questionInfo.audioUrl is the recorded file path stored by onResultReceived.
					playAudio(2, questionInfo.audioUrl);
				}
			} else if (id == R.id.anim_paly_record) {
				if (4 == playState) {
					stopPlay();
				}
			} else if (id == R.id.btn_stop_record) {
				stopRecording();
			}
		}
	}

	//停止录音
	private void stopRecording(){
		// Used by the stop button and by the countdown at zero. It returns to the control layout
		// with the loading animation shown and record disabled, stops any playback, stops the
		// recorder through canProceed and hides the timer.
		voiceControlLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
		recordingLayout.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(recordingLayout, View.INVISIBLE);
		loadingAnimView.setVisibility(View.VISIBLE);
		recordBtn.setEnabled(false);
		if(4 == playState) {
			stopPlay();
		}
		canProceed();
		answerTimeLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(answerTimeLayout, View.GONE);
	}

	@Override
	public synchronized void onReady() {
		// Sends status 3 and warns with a toast when the music-stream volume is 0. It then saves
		// the attempt and starts recording with both the limit and the duration set to
		// answerTime*1000 ms, so 15 seconds gives 15000. The countdown starts last.
		notifyRecordingStarted();
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		LogUtil.d(TAG3, "volume: " + volume + ",volumeMax: " + volumeMax);
		if (volume==0) {
			ToastUtils.showShortToast(context, "\u624b\u673a\u97f3\u91cf\u8fc7\u5c0f\uff0c\u8bf7\u589e\u5927\u97f3\u91cf");
		}
		// isStopped is cleared for the new recording; abort sets it again.
		super.isStopped = false;
		saveAttempt(questionInfo.questionId, questionInfo.questionCode);

		voxService.setUserId(questionInfo.questionId);
		voxService.setRecordLimit(Long.valueOf(questionInfo.examVoiceInfo.answerTime * 1000L).longValue());
		voxService.startRecord(context, voxType, Long.valueOf(questionInfo.examVoiceInfo.answerTime * 1000L).longValue(), voiceInfo.englishText, recordListener);

		answerTimeLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(answerTimeLayout, View.VISIBLE);
		startCountdown();
	}

	@Override
	protected boolean acceptSong(Song song) {
		// Accepts a player event only when this view started playback and the song URL matches the
		// audio for the current mode: voiceInfo.audioUrl for mode 1, questionInfo.audioUrl for
		// mode 2. The base check must also pass, and a song started elsewhere fails the URL test.
		return song!=null && playMode != 0
				&& (playMode != 1 || song.getUrl().equals(voiceInfo.audioUrl))
				&& (playMode != 2 || song.getUrl().equals(questionInfo.audioUrl))
				&& super.acceptSong(song);
	}

	@Override
	protected void onPlaying() {
		startPlayAnimation();
	}

	@Override
	protected void onPlayPaused() {
		// While exited or recording, a pause becomes a full stop, and the listener removal
		// deferred by onDetachedFromWindow is done here. Otherwise the paused icons are posted to
		// the UI thread.
		if (isExit || state == VoxState.RECORDING) {
			stopPlay();
			if (needStopPlay && playerBus != null) {
				needStopPlay = false;
				playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
			}
		} else {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					updatePlayIcons(true);
				}
			});
		}
	}

	@Override
	protected void onPlayError(Song song) {
		// Only an event with the question id and failing URL is logged; the UI is left as it is.
		HashMap<String, String> params = new HashMap<>();
		params.put("questionId", "" + questionInfo.questionId);
		params.put("playUrl", "" + song.getUrl());
		BoxLogUtils.logEventWithParams("8038", params, false);
	}

	@Override
	protected void onPlayStopped() {
		// Restores the default icons and sends status 2 to the listener.
		updatePlayIcons(false);
		notifyPlaybackEnded();
	}

	/**
	 * 开始播放动画
	 */
	private void startPlayAnimation() {
		// Stops originPlayAnim, puts the shared preparePlayAnim on the button for playMode 1 or 2,
		// and starts it. With playMode 0 the animation still starts but is placed on no button.
		if (preparePlayAnim != null) {

			if (originPlayAnim.isRunning()) {
				originPlayAnim.stop();
			}
			if (playMode == 1) {
				playOriginBtn.setImageDrawable(preparePlayAnim);
			} else if (playMode == 2) {
				playRecordBtn.setImageDrawable(preparePlayAnim);
			}

			if (!preparePlayAnim.isRunning()) {
				preparePlayAnim.start();
			}
		}
	}

	/**
	 * preparePlayAnim is always stopped. With isPause true, mode 1 runs originPlayAnim on the
	 * origin button and mode 2 swaps playRecordBtn for animPlayRecord. With false, both buttons
	 * get their selectors back and animPlayRecord is hidden.
	 */
	private void updatePlayIcons(boolean isPause) {
		if (preparePlayAnim != null && preparePlayAnim.isRunning()) {
			preparePlayAnim.stop();
		}
		if (isPause) {
			if (playMode == 1 && originPlayAnim != null) {
				playOriginBtn.setImageDrawable(originPlayAnim);
				if (!originPlayAnim.isRunning()) {
					originPlayAnim.start();
				}
			} else if (playMode == 2) {
				playRecordBtn.setVisibility(View.GONE);
				animPlayRecord.setScale(0.5f);
				animPlayRecord.setVisibility(View.VISIBLE);
			}
		} else {
			if (originPlayAnim != null) {
				if (originPlayAnim.isRunning()) {
					originPlayAnim.stop();
				}
				playOriginBtn.setImageResource(R.drawable.selector_english_voice_play_origin);
			}
			playRecordBtn.setImageResource(R.drawable.selector_english_voice_play_record);

			playRecordBtn.setVisibility(View.VISIBLE);
			animPlayRecord.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止录音
	 */
	public void canProceed() {
		// Hiding the recording layout also cancels the countdown, before the recorder is asked to
		// stop.
		hideRecordingLayout();
		if (voxService != null) {
			voxService.stopRecord();
		}
	}

	/**
	 * 放弃当前页面，停止录音
	 */
	public void abort() {
		// Marks the view as exited and stops playback. If the recorder is not READY, it sets
		// isStopped, stops the recorder and forces READY. The parent list calls it before
		// expanding another sentence, and window GONE calls it too.
		isExit = true;
		stopPlay();
		if (state == VoxState.READY || voxService == null) {
			return;
		} else {
			isStopped = true;
			voxService.stopRecord();
			setState(VoxState.READY);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// VISIBLE clears isExit, GONE aborts and hides the recording layout, and INVISIBLE changes
		// nothing.
		if (visibility == VISIBLE) {
			isExit = false;
		} else if (visibility == GONE) {
			abort();
			hideRecordingLayout();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// For playState 1 to 3, listener removal is deferred to onPlayPaused through needStopPlay;
		// otherwise the listener is removed now. The countdown is cancelled either way.
		if (playState == 1 || playState == 2 || playState == 3) {
			needStopPlay = true;
		}
		if(!needStopPlay && playerBus != null) {
			playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
		}
		cancelCountdown();
	}

	/*********************************************************************************/

	/**
	 * @param playType 1 播放原音，2 播放录音
	 */
	public void playAudio(int playType, String playUrl) {
		// The listener is told playback started only when there is a URL to play.
		this.playMode = playType;
		// Audio already in the download cache is played from its local cache path; otherwise it is
		// played from the URL. Exceptions from the bus are printed and dropped.
		if (voiceInfo != null && !TextUtils.isEmpty(playUrl)) {
			notifyPlaybackStarted();
			Song song;
			//优先播放本地文件
			if (EnAudioDownloadHelper.getInstance().isAudioCached(playUrl)) {
				LogUtil.d("StatusCode", "AudioExist in local file");
				song = new Song(false, playUrl, FileUtils.getCacheFilePath(playUrl));
			} else {
				song = new Song(true, playUrl, "");
			}

			try {
				playerBus.play(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playOrigin() {
		// Starts the reference audio unless playState is 4; unlike the click handler, it never
		// stops playback.
		if (4 != playState) {
			playAudio(1, questionInfo.examVoiceInfo.audioUrl);
		}
	}

	public void stopPlay() {
		// playMode is cleared first, so acceptSong rejects later events for the stopped song. Then
		// the bus is stopped, playState is reset to 0 and the default icons are restored.
		playMode = 0;
		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playState = 0;
		updatePlayIcons(false);
	}

	public VoxResult voxResult3;
	@Override
	protected void onResultReceived(VoxResult voxResult) {
		// The recorded audio path is kept even when resultText is empty; score, colour notes and
		// appraise are updated only on a non-empty evaluation.
		setState(VoxState.READY);
		// The last result stays in this public field; entryType is forced to 2 and copied to the
		// question.
		voxResult3=voxResult;

		voxResult3.entryType = 2;
		questionInfo.entryType = voxResult3.entryType;
		questionInfo.audioUrl = voxResult3.audioPath;
		if (!TextUtils.isEmpty(voxResult.resultText)) {
			questionInfo.evalScore = voxResult3.overall;
			questionInfo.colorNote = voxResult3.colorNote;
			questionInfo.appraise = voxResult3.appraise;
			questionInfo.audioScore = voxResult3.overall;
		}


		// Rebinding on the UI thread shows the new appraise, which enables replay and the finished
		// icon, then notifies the next-listener.
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				bindQuestion(questionInfo, currentIndex, totalCount);
				refreshAndNotifyNext();
			}
		});
	}

	private void refreshAndNotifyNext() {
		// Rebinds, then hands the same question object to nextListener, which in the list view
		// finds its position by identity.
		bindQuestion(questionInfo, currentIndex, totalCount);
		if (nextListener != null) {
			nextListener.onChangeNext(questionInfo);
		}
	}
	private void notifyPlaybackStarted() {
		if (statusListener != null)
			statusListener.onPlayStatusChanged(1);
	}
	private void notifyPlaybackEnded() {
		if (statusListener != null)
			statusListener.onPlayStatusChanged(2);
	}
	private void notifyRecordingStarted() {
		if (statusListener != null)
			statusListener.onPlayStatusChanged(3);
	}

	@Override
	protected void onRecordStateChanged(boolean cancelled) {
		if (statusListener != null) {
			statusListener.onPlayStatusChanged(4);
		}
		if (cancelled) {
			resetViews();
		}
	}


	/**
	 * The recorder callbacks below are empty. The view reacts through onReady, onResultReceived
	 * and onStopRecording.
	 */
	@Override
	public void onRecordStart() {

	}

	@Override
	public void onRecordStop() {

	}

	@Override
	public void onRecordCancel() {

	}
	@Override
	public void onRecordError() {

	}

	public void setStatusListener(AudioPlayRecordStatusListener listener) {
		statusListener = listener;
	}

	/*********************************************************************************/

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// A timer ticks every 1000 ms with no initial delay, and each tick is posted to the UI
		// thread. With answerTime 3 the label shows 3, 2, 1, 0, and stopRecording runs on the 0
		// tick and cancels the timer through hideRecordingLayout. Any earlier timer is cancelled
		// first.
		final int duration = questionInfo.examVoiceInfo.answerTime;
		answerTimeText.setText("" + duration);
		cancelCountdown();
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			int elapsed = 0;
			@Override
			public void run() {
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						answerTimeText.setText("" + (duration - elapsed));
						if (elapsed == duration) {
							//倒计时结束，停止录音
							stopRecording();
						}
						elapsed++;
					}
				});
			}
		}, 0, 1000);
	}

	private void hideRecordingLayout() {
		// Uses GONE, whereas resetViews uses INVISIBLE; it also cancels the countdown.
		recordingLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(recordingLayout, View.GONE);
		cancelCountdown();
	}

	private void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	protected void onStopRecording() {
		// After the base handling, a stop is passed on as cancelled: status 4 is sent and the
		// views are reset.
		super.onStopRecording();
		onRecordStateChanged(true);
	}
}
