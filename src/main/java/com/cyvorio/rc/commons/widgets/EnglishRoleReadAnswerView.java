/*
 * Shows one role-reading question: the role's avatar and name, the English and Chinese text, and
 * buttons to play the reference audio, record an attempt for speech evaluation, and replay that
 * recording. Clicks go through onClick to playAudio or stopPlayback on the shared
 * PlayerBusService, or into the recording flow inherited from EnBaseVoiceView, whose callbacks
 * (onReady, onResultReceived, onPlayPaused and others) switch the layout. When a result arrives,
 * the score is written into the question info and five stars fly from the record button to the
 * score badge along a quadratic Bézier curve. After the fifth star lands, a Lottie burst plays and
 * refreshQuestion rebinds the view and notifies the next-item listener; touching the overlay skips
 * straight to that refresh. setData relies on the views and playerBus obtained in onFinishInflate.
 */
package com.cyvorio.rc.commons.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class EnglishRoleReadAnswerView extends EnBaseVoiceView implements View.OnClickListener {

	private static final String TAG = EnglishRoleReadAnswerView.class.getSimpleName();
	protected Context context;
	private TextView englishText, chineseText;
	private RelativeLayout voiceControlLayout;
	protected ImageView headPhoto;
	protected TextView nickname;
	private ImageView recordBtn;
	protected ImageView playOriginBtn, stopRecordBtn, playRecordBtn;
	private LottieAnimationView anim1, anim2, loadingAnim;
	protected LottieAnimationView playRecordAnim;
	private LinearLayout recordingLayout;
	private PlayerBusService playerBus;
	protected EnVoiceQuestionInfo questionInfo;
	protected EnVoiceQuestionInfo.EnVoiceInfo voiceInfo;
	/**
	 * Frame animation put on the active play button by startPrepareAnim when playback reports
	 * playing, and stopped by setPlayIcons.
	 */
	private AnimationDrawable prepareAnim;
	/**
	 * Frame animation shown on the origin button by setPlayIcons(true) when playingType is 1.
	 */
	protected AnimationDrawable originPlayAnim;
	/**
	 * Set in onDetachedFromWindow when playState is 1, 2 or 3, so removal of the play-status
	 * listener is deferred to the next onPlayPaused that takes its stop branch.
	 */
	protected boolean needsRelease;
	/**
	 * Last result stored by onResultReceived; its integrity field is overwritten with 2 before
	 * being copied into the question info.
	 */
	public VoxResult evalResult; //评测结果

    private TextView scoreText;
    private RelativeLayout starLayer;
    /**
     * The five star views of the current score animation; a new list is built on each
     * showScoreAnimation.
     */
    private ArrayList<MoveImageView> stars;
    /**
     * Counts stars whose flight set has ended; starEndListener starts showCompleteAnim when it
     * reaches 5.
     */
    private int finishedCount;
    /**
     * Window position of the score badge taken when the animation starts; targetY is compared
     * again in each star's onAnimationStart to detect that the badge has moved, and both position
     * the Lottie burst.
     */
    private int targetX, targetY;
    /**
     * Set by an overlay touch or a moved badge; every later animation callback checks it, so no
     * further steps are chained after a cancel.
     */
    private boolean isCancelled;
    private EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener;
    /**
     * 1 while the reference audio plays, 2 while the recording plays, 0 after stopPlayback;
     * decides which button receives the prepare and playing icons.
     */
    private int playingType;

    /**
     * The listener is called from refreshQuestion with the question info once the score animation
     * ends or is cancelled.
     */
    public void setOnChangeNextListener(EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener) {
        this.changeNextListener = changeNextListener;
    }

    public EnglishRoleReadAnswerView(Context context) {
		super(context);
		this.context = context;
	}
	
	public EnglishRoleReadAnswerView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// Binds the child views, loads both frame animations, halves the scale of the Lottie views
		// and makes this view the click listener for the five controls.
		super.onFinishInflate();

		// The player bus is looked up by the service name "player_bus" on the application context,
		// and only when that context exists.
		if (BaseApp.getAppContext() != null) {
			playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
		}
        scoreText = (TextView) findViewById(R.id.tv_score);
		headPhoto = (ImageView)findViewById(R.id.iv_head_photo);
		nickname = (TextView)findViewById(R.id.tv_nickname);
		englishText = (TextView)findViewById(R.id.tv_question_english_content);
		chineseText = (TextView)findViewById(R.id.tv_question_chinese_content);
		voiceControlLayout = (RelativeLayout) findViewById(R.id.layout_voice_control);
		playOriginBtn = (ImageView)findViewById(R.id.btn_play_origin);
		originPlayAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_voice_origin_play_anim);
		prepareAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_voice_prepare_anim);
		recordBtn = (ImageView)findViewById(R.id.btn_record);
		playRecordBtn = (ImageView)findViewById(R.id.btn_play_record);
		anim1 = (LottieAnimationView) findViewById(R.id.anim_view_1);
		anim2 = (LottieAnimationView) findViewById(R.id.anim_view_2);
		playRecordAnim = (LottieAnimationView) findViewById(R.id.anim_paly_record);
		loadingAnim = (LottieAnimationView)findViewById(R.id.anim_loading);

		anim1.setScale(0.5f);
		anim2.setScale(0.5f);
		playRecordAnim.setScale(0.5f);
		loadingAnim.setScale(0.5f);

		recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
		stopRecordBtn = (ImageView) findViewById(R.id.btn_stop_record);
		playOriginBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);
		playRecordBtn.setOnClickListener(this);
		playRecordAnim.setOnClickListener(this);
		stopRecordBtn.setOnClickListener(this);
	}

	/**
	 * 填充数据
	 */
	public void setData(EnVoiceQuestionInfo questionInfo) {
		// A null question leaves the previously bound content unchanged.
		if (questionInfo == null) {
			return;
        }
        // Registers this view for playback status callbacks; they are removed in
        // onDetachedFromWindow or, when deferred, in onPlayPaused.
        playState = 0;
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        this.questionInfo = questionInfo;
		this.voiceInfo = questionInfo.voiceInfo;

		isExit = false;
		needsRelease = false;
		resetRecordLayout();
		chineseText.setText(voiceInfo.chineseText);

		setUserData(questionInfo);

		// An empty appraise means no scored attempt yet: the badge is hidden, the English text is
		// plain and replay is disabled. Otherwise the badge shows the score with the "分" suffix,
		// blue for 55 and above and red below (55 is blue, 54 is red), and the English text is
		// highlighted from colorNote.
		if (TextUtils.isEmpty(questionInfo.appraise)) {
            scoreText.setAlpha(0);
            scoreText.setText("");
            englishText.setText(voiceInfo.englishRead);
			playRecordBtn.setEnabled(false);
		} else {
            scoreText.setAlpha(1);
            scoreText.setText(questionInfo.score + "分");
            scoreText.setBackgroundResource(questionInfo.score >= 55 ? R.drawable.icon_en_role_score_blue : R.drawable.icon_en_role_score_red);
			playRecordBtn.setEnabled(true);
			Utils.setHighlightedText(englishText, voiceInfo.englishRead, questionInfo.colorNote);
		}
		// Starts from idle icons, with no playback indicator shown.
		setPlayIcons(false);
	}

	@Override
	protected void onStopRecording() {
		super.onStopRecording();
		// After the base class stops recording, the playback controls return.
		resetRecordLayout();
	}

	/**
	 * Shows the playback controls, hides the recording panel and loading spinner, re-enables
	 * record, and clears isTrialMode so the record button accepts taps again; each VdsAgent call
	 * mirrors the visibility change just made.
	 */
	protected void resetRecordLayout() {
		voiceControlLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
		recordingLayout.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(recordingLayout, View.INVISIBLE);
		loadingAnim.setVisibility(View.GONE);
		recordBtn.setEnabled(true);
		isTrialMode = false;
	}

	/**
	 * Shows the role name and loads the speaker avatar with rounded display, passing the default
	 * head drawable as the third argument; subclasses may override it.
	 */
	protected void setUserData(EnVoiceQuestionInfo questionInfo) {
		nickname.setText(questionInfo.roleName);
		ImageFetcher.getInstance().loadImage(questionInfo.speakerInfo.avatar, new RoundDisplayer(headPhoto), R.drawable.icon_english_voice_default_head);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Every click is ignored until setData has supplied voiceInfo.
		if (voiceInfo == null) {
			return;
		}
		if (v.getId() == R.id.btn_play_origin) {
			playOrigin();
		} else if (v.getId() == R.id.btn_record) {
			// Taps during recording, or after a tap has already opened the recording panel, are
			// dropped; isTrialMode is only cleared by resetRecordLayout.
			if (state == VoxState.RECORDING || isTrialMode) {
				return;
			}
			if (4 == playState) {
				stopPlayback();
			}
			// The base-class precondition check runs before the role is checked; an empty role
			// shows a toast saying there is no word or sentence to evaluate.
			if (!checkRecordPreconditions(context)) {
				return;
			}
			if (TextUtils.isEmpty(questionInfo.role)) {
				ToastUtils.showShortToast(context, "没有测评单词或句子");
				return;
			}
			// Switches to the recording panel and hands over to scheduleRefresh in the base class,
			// which leads to onReady.
			isTrialMode = true;
			voiceControlLayout.setVisibility(View.INVISIBLE);
			VdsAgent.onSetViewVisibility(voiceControlLayout, View.INVISIBLE);
			recordingLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(recordingLayout, View.VISIBLE);
			anim1.setScale(0.5f);
			anim2.setScale(0.5f);
			scheduleRefresh();
		} else if (v.getId() == R.id.btn_play_record) {
			playRecord();
		} else if (v.getId() == R.id.anim_paly_record) {
			// Tapping the animated replay icon stops playback only when playState is 4.
			if (4 == playState) {
				stopPlayback();
			}
		} else if (v.getId() == R.id.btn_stop_record) {
			onStopClicked();
		}
	}

	/**
	 * Acts as a toggle: when playState is 4 it stops, otherwise it plays the reference audioUrl as
	 * type 1.
	 */
	protected void playOrigin() {
		if (4 == playState) {
			stopPlayback();
		} else {
			playAudio(1, voiceInfo.audioUrl);
		}
	}

	/**
	 * Same toggle for the learner's recording, whose URL onResultReceived stores in subGroupName;
	 * played as type 2.
	 */
	protected void playRecord() {
        if (4 == playState) {
            stopPlayback();
        } else {
            playAudio(2, questionInfo.subGroupName);
        }
	}
	
	/**
	 * Returns to the controls with the loading spinner shown and record disabled, stops any
	 * playback, then ends the evaluation so that a result can arrive.
	 */
	protected void onStopClicked() {
		voiceControlLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
		recordingLayout.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(recordingLayout, View.INVISIBLE);
		loadingAnim.setVisibility(View.VISIBLE);
		recordBtn.setEnabled(false);
		if (4 == playState) {
			stopPlayback();
		}
		stopVoxEval();
	}

	@Override
	public void onReady() {
		// A music stream volume of 0 only produces a warning toast; recording still goes ahead.
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeMax = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		LogUtil.d(TAG, "volume: " + volume + "," + "volumeMax: " + volumeMax);
		if (volume == 0) {
			ToastUtils.showShortToast(context, "手机音量过小，请增大音量");
		}
		// Without English text there is nothing to score, so recording is not started.
		if (TextUtils.isEmpty(voiceInfo.englishRead)) {
			ToastUtils.showShortToast(getContext(), "没有测评单词或句子");
			return;
		}
		// Clears isStopped, saves the attempt, then starts recording with the question id as user
		// id and englishRead as the reference text.
		isStopped = false;
        saveAttempt(questionInfo.questionId, questionInfo.questionType);
        voxService.setUserId(questionInfo.questionId);
        voxService.startRecord(context, voxType, voiceInfo.englishRead, recordListener);
	}

	@Override
	public void setState(VoxState state) {
		// Only stores the state; nothing on screen changes here.
		this.state = state;
	}

	@Override
	protected void onPlaying() {
		startPrepareAnim();
	}

	/**
	 * While the view is active and not recording, the playing icons are set through the UI thread
	 * handler. After onExit or during recording, playback is stopped instead, and a listener
	 * removal deferred by onDetachedFromWindow is completed.
	 */
	@Override
	protected void onPlayPaused() {
		if (!isExit && state != VoxState.RECORDING) {
			UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    setPlayIcons(true);
                }
            });
		} else {
			stopPlayback();
			if (needsRelease && playerBus != null) {
				needsRelease = false;
				playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
			}
		}
	}

	@Override
	protected void onPlayError(Song song) {
		// Logs an event carrying the question id and URL; the "" + concatenation writes null
		// values as the text "null".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("questionId", "" + questionInfo.questionId);
		params.put("playUrl", "" + song.getUrl());
		BoxLogUtils.logEventWithParams("8038", params, false);
	}

	@Override
	protected void onPlayStopped() {
		// Idle icons return when playback stops.
		setPlayIcons(false);
	}

    /**
     * Stops the origin frame animation and puts prepareAnim on the button picked by playingType;
     * with playingType 0 no button changes, but the animation still starts.
     */
    private void startPrepareAnim() {
        if (prepareAnim != null) {
            if (originPlayAnim.isRunning()) {
                originPlayAnim.stop();
            }
			if(playingType == 1){
				playOriginBtn.setImageDrawable(prepareAnim);
			}else if (playingType == 2) {
				playRecordBtn.setImageDrawable(prepareAnim);
			}
			if (!prepareAnim.isRunning()) {
                prepareAnim.start();
            }
        }
    }

    @Override
	protected void onRecordStateChanged(boolean recordStarted) {
		// The panel is reset only when recording has started, not when it ends.
		if (recordStarted) {
			resetRecordLayout();
		}
	}

	/**
	 * prepareAnim is always stopped first. With true, type 1 runs originPlayAnim on the origin
	 * button and type 2 swaps the replay button for the Lottie playRecordAnim. With false, both
	 * buttons get their static selectors and the Lottie icon is hidden.
	 */
	private void setPlayIcons(boolean setPause) {
		if (prepareAnim != null && prepareAnim.isRunning()) {
            prepareAnim.stop();
        }
		if (setPause) {
			if (playingType == 1 && originPlayAnim != null) {
				playOriginBtn.setImageDrawable(originPlayAnim);
				if (!originPlayAnim.isRunning()) {
					originPlayAnim.start();
				}
			} else if (playingType == 2) {
				playRecordBtn.setVisibility(View.GONE);
				playRecordAnim.setScale(0.5f);
				playRecordAnim.setVisibility(View.VISIBLE);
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
            playRecordAnim.setVisibility(View.GONE);
		}
	}

	public void stopVoxEval() {
		if (voxService != null) {
			voxService.stopRecord();
		}
	}

	/**
	 * isExit makes onPlayPaused take its stop branch. If evaluation is not READY, recording is
	 * stopped with isStopped set and the state is forced back to READY.
	 */
	public void onExit() {
		isExit = true;
		stopPlayback();
		if (state != VoxState.READY && voxService != null) {
			isStopped = true;
			voxService.stopRecord();
			setState(VoxState.READY);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Becoming visible again re-enables the normal onPlayPaused icon updates.
		if (visibility == View.VISIBLE) {
			isExit = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// In playState 1, 2 or 3 the listener stays registered so the pending callback still
		// arrives, and onPlayPaused removes it later.
		if (playState == 1 || playState == 2 || playState == 3) {
			needsRelease = true;
		}
		if (!needsRelease && playerBus != null) {
			playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
		}
	}

	/**
	 * playingType is stored before the null and empty checks, so it stays set even when nothing is
	 * played.
	 */
	public void playAudio(int playType, String path) {
		playingType = playType;
		if (voiceInfo == null || TextUtils.isEmpty(path)) {
			return;
		}
		Song song = null;

		// A cached path plays from the local cache file with the first Song argument false;
		// otherwise the path is passed with true and an empty local path.
		if (EnAudioDownloadHelper.getInstance().isAudioCached(path)) {
			LogUtil.d("StatusCode", "AudioExist in local file");
			song = new Song(false, path, FileUtils.getCacheFilePath(path));
		} else {
			song = new Song(true, path, "");
		}
		// Exceptions from play are printed and swallowed, and no icon changes follow.
		try {
			playerBus.play(song);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlayback() {
		// playingType and playState are reset to 0, and idle icons are shown, even when playerBus
		// is null or stop throws.
		playingType = 0;
		if (playerBus != null) {
			try {
				playerBus.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playState = 0;
		setPlayIcons(false);
	}

	@Override
	protected void onResultReceived(VoxResult result) {
		// Results for a view that is not shown are dropped, and the state is not reset.
		if (!isShown()) {
			return;
		}
		setState(VoxState.READY);
        this.evalResult = result;
        evalResult.integrity = 2;

        // recordId goes into remark, integrity into questionIndex and the recording URL into
        // subGroupName, which playRecord reads.
        this.questionInfo.remark = evalResult.recordId;
        this.questionInfo.questionIndex = evalResult.integrity;
        this.questionInfo.subGroupName = evalResult.audioUrl;
        // 有些情况下评测结果会收到空结果
        if (!TextUtils.isEmpty(result.resultText)) {
            this.questionInfo.sortOrder = evalResult.overall;
            this.questionInfo.colorNote = evalResult.colorNote;
            this.questionInfo.appraise = evalResult.appraise;
            this.questionInfo.score = evalResult.overall;
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The badge is shown empty here; its text comes from setData during
                // refreshQuestion after the animation.
                loadingAnim.setVisibility(View.GONE);
                scoreText.setAlpha(1);
                scoreText.setText("");
                scoreText.setBackgroundResource(questionInfo.score >= 55 ? R.drawable.icon_en_role_score_blue : R.drawable.icon_en_role_score_red);
                showScoreAnimation(recordBtn, scoreText);
            }
        });
	}

    /**
     * All positions are in window coordinates, matching the overlay added to the activity's decor
     * view. The context must be an Activity for the cast.
     */
    private void showScoreAnimation(View from, final View to) {
        //初始化数据
        finishedCount = 0;
        isCancelled = false;
        final int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        from.getLocationInWindow(startLocation);
        to.getLocationInWindow(endLocation);
        targetX = endLocation[0];
        targetY = endLocation[1];
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

        //创建运动层
        if (starLayer == null) {
            starLayer = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            starLayer.setLayoutParams(lp);
            starLayer.setId(Integer.MAX_VALUE);
            starLayer.setBackgroundResource(android.R.color.transparent);
            starLayer.setOnTouchListener(layerTouchListener);
            rootView.addView(starLayer);
        }
        starLayer.removeAllViews();
        starLayer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(starLayer, View.VISIBLE);
        stars = new ArrayList<MoveImageView>();
        //添加图标
        for (int i = 0; i < 5; i++) {
            final MoveImageView star = new MoveImageView(context);
            star.setImageResource(R.drawable.icon_role_read_star);
            star.setScaleX(0.3f);
            star.setScaleY(0.3f);
            int x = startLocation[0];
            int y = startLocation[1];
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dip2px(30), UIUtils.dip2px(30));
            lp.leftMargin = x + from.getWidth() / 2 - UIUtils.dip2px(15);//图标居中显示
            lp.topMargin = y + from.getHeight() / 2 - UIUtils.dip2px(15);
            star.setLayoutParams(lp);
            starLayer.addView(star);
            stars.add(star);
        }
        final PointF startPointF = new PointF();
        final PointF endPointF = new PointF();
        final PointF ctrlPointF = new PointF();
        // The start point uses the same centring as the stars. The end point is the badge's
        // top-left corner, not its centre.
        startPointF.x = startLocation[0] + from.getWidth() / 2 - UIUtils.dip2px(15);
        startPointF.y = startLocation[1] + from.getHeight() / 2 - UIUtils.dip2px(15);
        endPointF.x = endLocation[0];
        endPointF.y = endLocation[1];
        // With the control point at the start x and end y, the curve leaves the button heading
        // vertically and reaches the badge heading horizontally.
        ctrlPointF.x = startPointF.x;
        ctrlPointF.y = endPointF.y;

        // Star i starts after i × 80 ms (0 to 320 ms) and grows to 1.4 over 150 ms. On end it
        // waits 200 ms, then over 300 ms shrinks to 0.8 while its "mPointF" property is animated
        // along the curve.
        for (int i = 0; i < 5; i++) {
            final View star = stars.get(i);
            star.animate()
                    .scaleY(1.4f)
                    .scaleX(1.4f)
                    .setStartDelay(i * 80)
                    .setDuration(150)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (isCancelled){
                                return;
                            }
                            AnimatorSet animatorSet = new AnimatorSet();
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(star, "scaleX", 1.4f, 0.8f);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(star, "scaleY", 1.4f, 0.8f);
                            ObjectAnimator animator3 = ObjectAnimator.ofObject(star, "mPointF", new PointFTypeEvaluator(ctrlPointF), startPointF, endPointF);
                            animatorSet.setDuration(300);
                            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            animatorSet.play(animator1).with(animator2).with(animator3);
                            animatorSet.addListener(starEndListener);
                            animatorSet.setStartDelay(200);//消失前放大
                            animatorSet.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            int[] originLocation = new int[2];
                            to.getLocationInWindow(originLocation);
                            if (originLocation[1] != targetY && starLayer.isShown()){//状态发生变化，停止动画
                                isCancelled = true;
                                starLayer.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(starLayer, View.GONE);
                                refreshQuestion();
                            }
                        }
                    }).start();
        }
    }

    /**
     * Rebinding through setData shows the new score and highlighted text, then the listener is
     * told this item is done.
     */
    protected void refreshQuestion() {
        setData(questionInfo);
        if (changeNextListener != null){
            changeNextListener.onItemReached(questionInfo);
        }
    }

    /**
     * Places a 100dp Lottie burst 25dp up and left of the badge's corner. When it ends, and no
     * cancel came first, the overlay is hidden and the question refreshed.
     */
    private void showCompleteAnim() {
        if (isCancelled){
            return;
        }
        LottieAnimationView lav = new LottieAnimationView(context.getApplicationContext());
        lav.setAnimation("lottie/xingxing/xingxing.json");
        lav.setImageAssetsFolder("lottie/xingxing/images");
        lav.loop(false);
        lav.setScale(0.5f);
        lav.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isCancelled){
                    return;
                }
                starLayer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(starLayer, View.GONE);
                refreshQuestion();
            }
        });
        starLayer.addView(lav);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dip2px(100), UIUtils.dip2px(100));
        lp.leftMargin = targetX - UIUtils.dip2px(25);
        lp.topMargin = targetY - UIUtils.dip2px(25);
        lav.setLayoutParams(lp);
        lav.playAnimation();
    }

    /**
     * 贝塞尔曲线实现
     */
    public class PointFTypeEvaluator implements TypeEvaluator {

        /**
         * The shared control point of the quadratic curve; the start and end points come from each
         * evaluate call.
         */
        PointF controlPointF;
        /**
         * Reused for every evaluation, so each call returns the same mutable PointF instance.
         */
        PointF tempPointF = new PointF();

        public PointFTypeEvaluator(PointF control) {
            this.controlPointF = control;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Casts the animator's start and end values to PointF and delegates to the curve
            // function.
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public PointF interpolate(float factor, PointF p0, PointF p2) {
            return bezier(p0, p2, controlPointF, factor);
        }

        /**
         * @param p0       起点
         * @param p2       终点
         * @param p1       控制点
         * @param interval 时间插值
         */
        private PointF bezier(PointF p0, PointF p2, PointF p1, float interval) {
            // Computes B(t) = (1−t)²P0 + 2t(1−t)P1 + t²P2. At t = 0.5 the weights are 0.25, 0.5
            // and 0.25, so start (85, 875), control (85, 200) and end (400, 200) give x = 163.75
            // and y = 368.75.
            tempPointF.x = (1 - interval) * (1 - interval) * p0.x
                    + 2 * interval * (1 - interval) * p1.x
                    + interval * interval * p2.x;
            tempPointF.y = (1 - interval) * (1 - interval) * p0.y
                    + 2 * interval * (1 - interval) * p1.y
                    + interval * interval * p2.y;
            return tempPointF;
        }
    }

    /**
     * Shared by all five flight sets. Each end removes the star that was the target of the
     * "mPointF" animator and adds to finishedCount.
     */
    private Animator.AnimatorListener starEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            for (Animator childAnimator : ((AnimatorSet) animation).getChildAnimations()) {
                ObjectAnimator objectAnimator = (ObjectAnimator) childAnimator;
                if (objectAnimator.getPropertyName().equals("mPointF")) {
                    View target = (View) objectAnimator.getTarget();
                    starLayer.removeView(target);
                }
            }
            finishedCount++;
            if (finishedCount == 5) {//当所有星星飞向了目的地，进行下一个评分动画
                showCompleteAnim();
            }
        }
    };

    /**
     * Any touch on the overlay cancels the animation, hides the overlay and refreshes the
     * question. Returning false leaves the event unconsumed.
     */
    private View.OnTouchListener layerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isCancelled = true;
            starLayer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(starLayer, View.GONE);
            refreshQuestion();
            return false;
        }
    };
}
