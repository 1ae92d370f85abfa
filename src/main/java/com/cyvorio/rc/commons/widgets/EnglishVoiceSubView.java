/*
 * Shows one speaking question as a list item, with its English and Chinese text, role avatar,
 * index and score, and lets the user play the reference audio, record an attempt for evaluation
 * and replay that recording. Playback goes through a shared player bus service, and acceptSong
 * only accepts callbacks for songs whose URL matches the current playType (1 is the reference
 * audio URL, 2 is the recording URL kept in subGroupName). When the base class reports onReady,
 * evaluation starts. onResultReceived writes the scores back into questionInfo and then rebinds
 * through setData. For questions with subQuestionCount 5 it instead flies five stars into the
 * score badge and plays a Lottie reward before rebinding. Playback and recording changes are
 * reported to statusListener as codes 1 to 4.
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
import android.text.Html;
import android.text.Spanned;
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
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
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
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Clicks on all five controls go to onClick. playState 4 is the value at which each play toggle
 * stops the player instead of starting playback.
 */
public class EnglishVoiceSubView extends EnBaseVoiceView implements View.OnClickListener {

    private static final String logTag = "EnglishVoiceSubView";
    private ImageView scoreImageView;
    private ImageView headPhotoView;
    protected TextView englishContentText;
    private TextView chineseContentText;
    protected RelativeLayout voiceControlLayout;
    protected ImageView playOriginButton;
    protected ImageView recordButton;
    protected ImageView playRecordButton;
    private LottieAnimationView voiceAnimView1;
    private LottieAnimationView voiceAnimView2;
    private LottieAnimationView recordPlayAnimView;
    protected LottieAnimationView loadingAnim;
    protected LinearLayout recordingLayout;
    private ImageView stopRecordButton;
    private TextView indexText;
    protected EnVoiceQuestionInfo questionInfo;
    protected EnVoiceQuestionInfo.EnVoiceInfo voiceInfo;
    protected Context context;
    protected boolean pendingPlayback;
    private PlayerBusService playerBus;
    /**
     * 0 means nothing requested, 1 the reference audio and 2 the user's recording; stopPlayer sets
     * it back to 0 so that acceptSong rejects any later callbacks.
     */
    private int playType;
    /**
     * Zero-based index set by showIndex and passed back to recordStateListener after a result.
     */
    private int questionIndex;
    private TextView matchScoreText;
    private boolean isExam;
    /**
     * The user id is appended to this key, so the rule guide is shown once per user rather than
     * once per device.
     */
    private final String ruleGuideKey = "sp_english_rule_guide";
    private AudioPlayRecordStatusListener statusListener;
    /**
     * The layout's original animated drawable, captured before the button is given the selector;
     * updatePlayIcon swaps it back in while the reference audio plays.
     */
    private AnimationDrawable originPlayDrawable;
    private boolean showScore = true;
    private View contentMaskView;

    public EnglishVoiceSubView(Context context) {
        super(context);
        this.context = context;
    }

    public EnglishVoiceSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is registered on inflate and again on each attach. It is removed on detach
        // unless playback is still pending.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

        scoreImageView = (ImageView) findViewById(R.id.iv_score);
        headPhotoView = (ImageView) findViewById(R.id.iv_head_photo);
        englishContentText = (TextView) findViewById(R.id.tv_question_english_content);
        contentMaskView = findViewById(R.id.view_content_mask);
        chineseContentText = (TextView) findViewById(R.id.tv_question_chinese_content);
        voiceControlLayout = (RelativeLayout) findViewById(R.id.layout_voice_control);
        playOriginButton = (ImageView) findViewById(R.id.btn_play_origin);
        // Must be read before the next line replaces the image, otherwise the animation drawable
        // would be lost.
        originPlayDrawable = (AnimationDrawable) playOriginButton.getDrawable();
        playOriginButton.setImageResource(R.drawable.selector_english_voice_play_origin);
        recordButton = (ImageView) findViewById(R.id.btn_record);
        playRecordButton = (ImageView) findViewById(R.id.btn_play_record);
        voiceAnimView1 = findViewById(R.id.anim_view_1);
        voiceAnimView2 = findViewById(R.id.anim_view_2);
        recordPlayAnimView = findViewById(R.id.anim_paly_record);
        loadingAnim = findViewById(R.id.anim_loading);

        // All four Lottie views are drawn at half scale; the same scale is reapplied before each
        // reuse.
        voiceAnimView1.setScale(0.5f);
        voiceAnimView2.setScale(0.5f);
        recordPlayAnimView.setScale(0.5f);
        loadingAnim.setScale(0.5f);

        recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
        stopRecordButton = (ImageView) findViewById(R.id.btn_stop_record);
        indexText = (TextView) findViewById(R.id.tv_number_index);
        matchScoreText = findViewById(R.id.match_score_txt);
        playOriginButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
        recordPlayAnimView.setOnClickListener(this);
        stopRecordButton.setOnClickListener(this);
    }

    /**
     * Rebinds every view from the given question and resets per-question flags. A null argument
     * returns early and leaves the previous question's content on screen.
     */
    public void setData(EnVoiceQuestionInfo questionInfo){
        if(questionInfo == null){
            return;
        }

        // subQuestionCount 5 hides the index but keeps its space in the layout (INVISIBLE rather
        // than GONE).
        if(isSpecialType(questionInfo)){
            indexText.setVisibility(INVISIBLE);
        }else {
            indexText.setVisibility(VISIBLE);
        }

        // These fields must be set before later steps and other methods read voiceInfo and
        // questionInfo.
        this.questionInfo = questionInfo;
        this.voiceInfo = questionInfo.voiceInfo;
        isExit = false;
        pendingPlayback = false;
        chineseContentText.setText(voiceInfo.chineseText);
        resetRecordingViews();
        englishContentText.setVisibility(VISIBLE);
        englishContentText.setText(voiceInfo.englishRead);

        // appraise is only filled by onResultReceived, so an empty value means no stored result:
        // the score is hidden and replaying a recording is disabled.
        if(TextUtils.isEmpty(questionInfo.appraise)){
            scoreImageView.setVisibility(GONE);
            playRecordButton.setEnabled(false);
            matchScoreText.setAlpha(0);
            matchScoreText.setText("");
        }else {
            if (isScoreShown(questionInfo)) {
                scoreImageView.setVisibility(VISIBLE);
            }
            matchScoreText.setAlpha(0);
            // In exam mode a finished icon replaces the score grade, whatever the score.
            if(isExam){
                scoreImageView.setImageResource(R.drawable.icon_en_record_finished);
            }else if(isSpecialType(questionInfo)){
                scoreImageView.setVisibility(GONE);

                matchScoreText.setAlpha(1);
                // Blue background from 55 upward, red below: 55 is blue, 54 is red.
                matchScoreText.setText(questionInfo.score + "分");
                matchScoreText.setBackgroundResource(questionInfo.score >= 55 ? R.drawable.icon_en_role_score_blue : R.drawable.icon_en_role_score_red);

                Utils.setScoreText(englishContentText, voiceInfo.englishRead, questionInfo.sortOrder);
            }else {
                // The strict and non-strict comparisons matter: 91 gives good, 90 and 81 give
                // fine, 80 and 55 give pass, and 54 gives unpass.
                if (questionInfo.score > 90) {
                    scoreImageView.setImageResource(R.drawable.icon_voice_score_good);
                } else if (questionInfo.score > 80) {
                    scoreImageView.setImageResource(R.drawable.icon_voice_score_fine);
                } else if (questionInfo.score >= 55) {
                    scoreImageView.setImageResource(R.drawable.icon_voice_score_pass);
                } else {
                    scoreImageView.setImageResource(R.drawable.icon_voice_score_unpass);
                }
                Utils.setHighlightedText(englishContentText, voiceInfo.englishRead, questionInfo.colorNote);
            }

            playRecordButton.setEnabled(true);

        }

        // The default head drawable is used while the image loads or when it can't be fetched.
        ImageFetcher.getInstance().loadImage(voiceInfo.roleImg, new RoundDisplayer(headPhotoView), R.drawable.icon_english_voice_default_head);
        // Clearing playState and the icons keeps a reused view from showing another question's
        // playing animation.
        playState = 0;
        updatePlayIcon(false);
    }

    /**
     * Brings back the idle control layout. Clearing isTrialMode is what lets onClick start another
     * recording.
     */
    protected void resetRecordingViews(){
        voiceControlLayout.setVisibility(VISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
        loadingAnim.setVisibility(GONE);
        recordButton.setEnabled(true);
        isTrialMode = false;

        // findViewById gives null when the inflated layout has no mask view, so it is checked
        // here.
        if(contentMaskView != null){
            contentMaskView.setVisibility(GONE);
        }

    }

    /**
     * A subQuestionCount of 5 selects the alternate score badge, the hidden index and the star
     * animation path.
     */
    private boolean isSpecialType(EnVoiceQuestionInfo info){
        return info.subQuestionCount == 5;
    }

    private boolean isScoreShown(EnVoiceQuestionInfo info) {
        return showScore && !isSpecialType(info);
    }

    /**
     * index is zero-based and only the current number is coloured: index 2 with count 5 shows
     * "3/5" with the 3 highlighted.
     */
    public void showIndex(int index, int count){
        questionIndex = index;
        Spanned indexSpan = Html.fromHtml("<font color='#4faaff'>" + (index+1) + "</font>" + "/" + count);
        indexText.setText(indexSpan);
    }

    /**
     * Call only after setData, since questionInfo is read directly. Auto-play is skipped once a
     * result exists, after interruptAndReset has marked the view exited, and for questionType 19.
     */
    public void playOriginIfUnanswered(){
        if(TextUtils.isEmpty(questionInfo.appraise) && !isExit && questionInfo.questionType != 19){
            playAudio(1, voiceInfo.audioUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first setData are ignored.
        if(voiceInfo == null){
            return;
        }

        if(R.id.btn_play_origin == v.getId()){
            if(4 == playState){
                stopPlayer();
            }else {
                playAudio(1, voiceInfo.audioUrl);
            }
        }else if(R.id.btn_record == v.getId()){
            // Ignores taps while recording or while a recording is already being set up, so a
            // double tap cannot start twice.
            if(state == VoxState.RECORDING || isTrialMode){
                return;
            }

            // The player is stopped first so the recording does not capture the reference audio.
            if(4 == this.playState){
                stopPlayer();
            }

            // Inherited precondition check; a false result cancels the recording.
            if(!checkRecordPreconditions(context)) {
               return;
            }

            if(TextUtils.isEmpty(questionInfo.role)){
                ToastUtils.showShortToast(context, "没有测评单词或句子");
                return;
            }

            // Marks the view as busy and switches to the recording layout. For questionType 20 the
            // English text is also hidden behind the mask while recording.
            isTrialMode = true;
            voiceControlLayout.setVisibility(INVISIBLE);
            recordingLayout.setVisibility(View.VISIBLE);
            voiceAnimView1.setScale(0.5f);
            voiceAnimView2.setScale(0.5f);
            if(questionInfo.questionType == 20){
                englishContentText.setVisibility(INVISIBLE);
                contentMaskView.setVisibility(View.VISIBLE);
            }
            scheduleRefresh();
        }else if(R.id.btn_play_record == v.getId()){
            if(4 == playState){
                stopPlayer();
            }else {
                // subGroupName holds the URL of the user's recording, as set in onResultReceived.
                playAudio(2, questionInfo.subGroupName);
            }
        }else if(R.id.anim_paly_record == v.getId()){
            if(4 == playState){
                stopPlayer();
            }
        }else if(R.id.btn_stop_record == v.getId()){
            canProceed();
        }
    }

    /**
     * Called when the user stops recording. It shows the loading animation and disables the record
     * button until the result arrives; setData or the star path hides the loading again. The
     * player is stopped before evaluation ends.
     */
    protected void canProceed() {
        voiceControlLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
        loadingAnim.setVisibility(View.VISIBLE);
        recordButton.setEnabled(false);
        if(4 == playState){
            stopPlayer();
        }
        stopEvaluation();
    }

    /**
     * Reports code 3, warns about a muted media stream, then starts evaluation of the English
     * text. With no English text it shows a toast and returns, and no attempt is saved.
     */
    @Override
    public synchronized void onReady() {
        notifyStartRecord();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LogUtil.d(logTag, "volume: " + currVolume + ",volumeMax: " + maxVolume);
        // Only a volume of exactly zero warns, and recording still goes ahead.
        if(currVolume == 0){
            ToastUtils.showShortToast(context, "手机音量过小，请增大音量");
        }

        if(TextUtils.isEmpty(voiceInfo.englishRead)){
            ToastUtils.showShortToast(getContext(), "没有测评单词或句子");
            return;
        }
        // isStopped is cleared before starting; interruptAndReset sets it again when it interrupts
        // a recording.
        isStopped = false;
        saveAttempt(questionInfo.questionId, questionInfo.questionType);
        startEvaluation(null, voiceInfo.englishRead);
    }

    protected void startEvaluation(RefText refText, String text){
        // The question id is used as the user id, so each result can be matched to its question.
        voxService.setUserId(questionInfo.questionId);
        try {
            // Failures to start are logged and the controls return to their idle layout.
            voxService.startRecord(context, voxType, text, recordListener);
        } catch (Exception e) {
            e.printStackTrace();
            // The rollback is posted so that the view changes run on the UI thread; it sets READY
            // state, the idle controls and visible text again.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.READY);
                    resetRecordingViews();
                    englishContentText.setVisibility(VISIBLE);
                }
            });
        }
    }

    @Override
    protected boolean acceptSong(Song song) {
        if (song == null || playType == 0
                || playType == 1 && !song.getUrl().equals(voiceInfo.audioUrl)
                || playType == 2 && !song.getUrl().equals(questionInfo.subGroupName)) {
            return false;
        } else {
            return super.acceptSong(song);
        }
    }

    @Override
    protected void onPlayPaused() {
        // While the view is active and not recording, the playing icon is shown on the UI thread.
        // Otherwise playback is stopped, and a listener kept past detach is removed here.
        if(!isExit && state != VoxState.RECORDING){
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePlayIcon(true);
                }
            });
        }else {
            stopPlayer();
            // This finishes the removal that onDetachedFromWindow put off while playback was in
            // progress.
            if(pendingPlayback && playerBus != null){
                pendingPlayback = false;
                playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            }
        }
    }

    @Override
    protected void onPlayError(Song song) {
        // Logs the question id and song URL; the "" + concatenation turns a null into the text
        // "null" instead of failing.
        HashMap<String ,String> hashMap=new HashMap<>();
        hashMap.put("questionId",""+questionInfo.questionId);
        hashMap.put("playUrl",""+song.getUrl());
        BoxLogUtils.logEventWithParams("8038",hashMap,false);
    }

    @Override
    protected void onPlayStopped() {
        updatePlayIcon(false);
        notifyStopPlay();
    }

    /**
     * The playing state changes only the control for the current playType. The idle state restores
     * both controls whatever the type is.
     */
    protected void updatePlayIcon(boolean isPlaying){
        LogUtil.d(logTag, "isPlaying:" + isPlaying + ",playStatus:" + playType);
        if(isPlaying){
            if(playType == 1){
                if(originPlayDrawable != null){
                    playOriginButton.setImageDrawable(originPlayDrawable);
                    // Starting only when the drawable is stopped keeps repeated callbacks from
                    // restarting the frame sequence.
                    if(!originPlayDrawable.isRunning()) {
                        originPlayDrawable.start();
                    }
                }
            }else if(playType == 2){
                playRecordButton.setVisibility(GONE);
                recordPlayAnimView.setScale(0.5f);
                recordPlayAnimView.setVisibility(View.VISIBLE);
            }
        }else {
            if(originPlayDrawable != null){
                if(originPlayDrawable.isRunning()){
                    originPlayDrawable.stop();
                }
                playOriginButton.setImageResource(R.drawable.selector_english_voice_play_origin);
            }

            playRecordButton.setVisibility(VISIBLE);
            recordPlayAnimView.setVisibility(GONE);
        }
    }

    public void stopEvaluation(){
        if(voxService != null){
            voxService.stopRecord();
        }
    }

    /**
     * Marks the view exited, so auto-play stops and later pause callbacks stop the player. If a
     * recording is in progress, it is stopped with isStopped set first and the state returns to
     * READY.
     */
    public void interruptAndReset(){
        isExit = true;
        stopPlayer();
        if(state != VoxState.READY && voxService != null){
            isStopped = true;
            voxService.stopRecord();
            setState(VoxState.READY);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible again undoes the exited flag set by interruptAndReset.
        if(visibility == View.VISIBLE){
            isExit = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener from being registered twice, since
        // onFinishInflate already added it. Reattaching means no removal is left pending.
        if(playerBus != null){
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
            pendingPlayback = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While playState is 1, 2 or 3 the listener is kept after detach, so onPlayPaused can
        // still stop the player and then remove it.
        if(playState == 1
                || playState == 2
                || playState == 3){
            pendingPlayback = true;
        }

        if(!pendingPlayback && playerBus != null){
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Silent ringer mode and having no network both stop playback here with a toast. Otherwise
     * status code 1 is sent and playType is recorded, so acceptSong can match the callbacks for
     * this URL.
     */
    public void playAudio(int type, String audioUrl){
        if (Utils.isRingerNotNormal(context)) {
            ToastUtils.showShortToast(getContext(), "当前为静音模式");
            return;
        }

        if(!NetworkHelpers.isNetworkAvailable(context)){
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }

        notifyStartPlay();
        playType = type;
        if(voiceInfo == null || TextUtils.isEmpty(audioUrl)){
            return;
        }

        Song song;
        // Cached audio is given its local cache file path; otherwise the song is built with the
        // true flag and an empty path.
        if(EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)){
            song = new Song(false, audioUrl, FileUtils.getCacheFilePath(audioUrl));
        }else {
            song = new Song(true, audioUrl, "");
        }
        try {
            // Exceptions from the player are only printed, and the icons stay as they were.
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayer(){
        // playType is reset before stopping, so that acceptSong drops any callbacks sent during
        // the stop.
        playType = 0;
        if(playerBus != null){
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playState = 0;
        updatePlayIcon(false);
    }

    /**
     * The last evaluation result, kept in a public field.
     */
    public VoxResult voxResult6 ;
    @Override
    protected void onResultReceived(VoxResult result) {
        setState(VoxState.READY);
        voxResult6 = result;
        // integrity is set to 2 and copied into questionIndex on the question.
        voxResult6.integrity = 2;
        questionInfo.questionIndex = voxResult6.integrity;
        questionInfo.subGroupName = voxResult6.audioUrl;
        if(!TextUtils.isEmpty(result.resultText)){
            questionInfo.sortOrder = voxResult6.overall;
            questionInfo.colorNote = voxResult6.colorNote;
            questionInfo.appraise = voxResult6.appraise;
            questionInfo.score = voxResult6.overall;
        }

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // For types 18, 19 and 20 the recording is replayed at once, unless this is the
                // user's first time outside exam mode; then the rule guide is shown and replay
                // starts when it is dismissed.
                if (questionInfo.questionType == 19 || questionInfo.questionType == 18 || questionInfo.questionType == 20) {
                    if (AppPreferences.getBoolean(ruleGuideKey + BaseApp.getUserInfo().userId, true) && !isExam) {
                        showRuleGuide();
                    } else {
                        playAudio(2, questionInfo.subGroupName);
                    }
                }

                // Other questions are rebound at once. Special questions wait for the star
                // animation or a tap, which call refreshAfterRecord.
                if (questionInfo.subQuestionCount != 5) {
                    setData(questionInfo);
                    recordStateListener.onRecordStateChanged(questionIndex);
                }
            }
        });

        // Special questions show the empty, score-coloured badge and fly stars from the record
        // button to it.
        if (questionInfo.subQuestionCount == 5) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingAnim.setVisibility(GONE);
                    matchScoreText.setAlpha(1);
                    matchScoreText.setText("");
                    matchScoreText.setBackgroundResource(questionInfo.score >= 55 ? R.drawable.icon_en_role_score_blue : R.drawable.icon_en_role_score_red);
                    startStarAnimation(recordButton, matchScoreText);
                }
            });
        }

    }

    private void showRuleGuide() {
        // The guide needs the context to be an Activity, since it is cast to one both here and for
        // show.
        new GuideBuilder((Activity) context).setTargetView(null).setAlpha(180).setAutoDismiss(true).addComponent(new EnglishVoiceRuleGuide()).setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
            @Override
            public void onShown(String tag) {

            }

            @Override
            public void onDismiss(String tag) {
                playAudio(2, questionInfo.subGroupName);
            }
        }, "two").show((Activity) context);
        // The flag is written straight after show, not on dismiss, so the guide is counted as seen
        // as soon as it appears.
        AppPreferences.setValue(ruleGuideKey + BaseApp.getUserInfo().userId, false);

    }

    public void setRecordStateListener(EnglishVoiceAdapter.RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    private EnglishVoiceAdapter.RecordStateListener recordStateListener;

    /**
     * Status codes sent to statusListener: 1 playback started, 2 playback stopped, 3 recording
     * ready, 4 record state changed.
     */
    private void notifyStartPlay(){
        if(statusListener != null){
            statusListener.onPlayStatusChanged(1);
        }
    }
    private void notifyStopPlay(){
        if(statusListener != null){
            statusListener.onPlayStatusChanged(2);
        }
    }
    private void notifyStartRecord(){
        if(statusListener != null){
            statusListener.onPlayStatusChanged(3);
        }
    }

    /**
     * Code 4 is always sent. The views are reset only when recordState is true.
     */
    @Override
    protected void onRecordStateChanged(boolean recordState) {
        if(statusListener != null){
            statusListener.onPlayStatusChanged(4);
        }
        if(recordState){
            resetRecordingViews();
        }
    }

    /**
     * The views are reset, then interruptAndReset marks the view exited and stops the player and
     * any recording still in progress.
     */
    @Override
    protected void onStopRecording() {
        super.onStopRecording();

        resetRecordingViews();
        interruptAndReset();
    }

    public void setStatusListener(AudioPlayRecordStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setIsShowScore(boolean show){
        showScore = show;
    }

    /**
     * Star animation state: animEndCount counts finished flights, and animCancelled stops all
     * later steps once the user taps or the badge moves.
     */
    private RelativeLayout starLayout;
    private ArrayList<MoveImageView> starViews;
    private int animEndCount ;
    private boolean animCancelled;
    /**
     * Evaluates a quadratic Bezier curve from the start point to the end point around a fixed
     * control point. It returns the same tempPoint object on every call, so each value must be
     * used before the next evaluate.
     */
    public class PointFTypeEvaluator implements TypeEvaluator {
        PointF tempPoint = new PointF();
        PointF controlPoint;

        public PointFTypeEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (PointF) startValue,
                    (PointF) endValue);
        }

        public PointF interpolate(float t, PointF startValue,
                                  PointF endValue) {
            // 二阶贝塞尔得到
            return quadraticBezier(startValue, endValue, controlPoint, t);
        }


        /**
         * 二级贝塞尔计算
         */
        private PointF quadraticBezier(PointF p0, PointF p1, PointF p2, float t)
        {
            // B(t) = (1-t)²·p0 + 2t(1-t)·p2 + t²·p1, with p1 as the end point and p2 as the
            // control point. At t = 0.5 that is 0.25·start + 0.5·control + 0.25·end.
            float rt = 1 - t;
            tempPoint.x =  p0.x*rt*rt + 2*t*rt*p2.x+p1.x*t*t;
            tempPoint.y =  p0.y * rt * rt + 2 * t * rt * p2.y + p1.y * t * t;
            return tempPoint;
        }

    }
    /**
     * The badge's window position, used to detect a shifted layout and to place the reward
     * animation.
     */
    private int startX,startY;
    /**
     * A full-screen transparent overlay with id Integer.MAX_VALUE is added to the decor view on
     * first use and reused later. It is cleared each time and filled with five 30dp stars centred
     * on the target view.
     */
    private void startStarAnimation(View targetView,View endView) {
        animEndCount = 0;
        animCancelled = false;
        int[] loc = new int[2];
        int[] endloc = new int[2];

        targetView.getLocationInWindow(loc);
        endView.getLocationInWindow(endloc);

        startX = endloc[0];
        startY = endloc[1];
        ViewGroup parentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

        if(starLayout == null) {
            starLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            starLayout.setLayoutParams(layoutParams);
            starLayout.setId(Integer.MAX_VALUE);
            starLayout.setBackgroundResource(android.R.color.transparent);
            starLayout.setOnTouchListener(starTouchListener);
            parentView.addView(starLayout);
        }
        starLayout.removeAllViews();
        starLayout.setVisibility(View.VISIBLE);
        starViews = new ArrayList<>();
        for(int i = 0;i<5;i++) {
            MoveImageView imageView = new MoveImageView(context);
            imageView.setImageResource(R.drawable.icon_role_read_star);
            imageView.setScaleX(0.3f);
            imageView.setScaleY(0.3f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dip2px(30), UIUtils.dip2px(30));
            // Centring subtracts half the star size. With loc[0] = 100, a width of 200 and 15dp =
            // 45px, the left margin is 100 + 100 - 45 = 155.
            lp.leftMargin = loc[0] + targetView.getWidth()/2 - UIUtils.dip2px(15);
            lp.topMargin = loc[1] + targetView.getHeight()/2 - UIUtils.dip2px(15);
            imageView.setLayoutParams(lp);
            starLayout.addView(imageView);
            starViews.add(imageView);
        }

        // 开始执行属性动画
        PointF startF = new PointF();// 开始点
        PointF endF = new PointF();// 结束点
        final PointF controlF = new PointF();
        startF.x = loc[0] + targetView.getWidth()/2 - UIUtils.dip2px(15);
        startF.y = loc[1] + targetView.getHeight()/2 - UIUtils.dip2px(15);
        endF.x = endloc[0];
        endF.y = endloc[1];
        // The control point sits at half the start x and at the end's height, which gives the
        // flight path its curve.
        controlF.x = startF.x/2;
        controlF.y = endF.y;
        for(int i = 0;i<5;i++) {
              final View star =starViews.get(i);
                // Each star pops to 1.4 scale over 150ms, and star i starts i·80ms later, so the
                // five stars are staggered over 320ms.
                star.animate().scaleY(1.4f).scaleX(1.4f).setStartDelay(i*80).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        int[] loc = new int[2];
                        endView.getLocationInWindow(loc);
                        // If the badge's y position has moved (for example after a scroll) while
                        // the overlay is showing, the animation is cancelled and the item is
                        // rebound straight away.
                        if(loc[1] != startY && starLayout.isShown()){
                            animCancelled = true;
                            starLayout.setVisibility(View.GONE);
                            refreshAfterRecord();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the pop, each star waits 200ms, then shrinks to 0.8 while moving
                        // along the curve for 300ms. The "mPointF" property name must match the
                        // one starAnimListener looks for.
                        if(!animCancelled) {
                            AnimatorSet set = new AnimatorSet();
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 1.4f, 0.8f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 1.4f, 0.8f);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofObject(star, "mPointF", new PointFTypeEvaluator(controlF), startF, endF);

                            set.setDuration(300L);
                            set.setInterpolator(new AccelerateDecelerateInterpolator());
                            set.play(scaleX).with(scaleY).with(objectAnimator);
                            set.addListener(starAnimListener);
                            set.setStartDelay(200L);
                            set.start();
                        }
                    }
                }).start();
        }

    }

    /**
     * Plays a one-shot 100dp reward animation placed 25dp up and left of the badge position. When
     * it ends, it hides the overlay and rebinds the item, unless the animation was cancelled.
     */
    private void showLottieReward(){
        if(animCancelled){
            return;
        }
        LottieAnimationView view = new LottieAnimationView(context.getApplicationContext());
        view.setAnimation("lottie/xingxing/xingxing.json");
        view.setImageAssetsFolder("lottie/xingxing/images");
        view.loop(false);
        view.setScale(0.5f);
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(animCancelled){
                    return;
                }
                starLayout.setVisibility(GONE);
                refreshAfterRecord();
            }
        });
        starLayout.addView(view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dip2px(100), UIUtils.dip2px(100));
        lp.leftMargin = startX - UIUtils.dip2px(25);
        lp.topMargin = startY - UIUtils.dip2px(25);
        view.setLayoutParams(lp);
        view.playAnimation();
    }

    /**
     * Rebinds from the updated question and tells the adapter listener which index changed; the
     * null check allows a view without a listener.
     */
    protected void refreshAfterRecord(){
        setData(questionInfo);
        if (recordStateListener != null) {
            recordStateListener.onRecordStateChanged(questionIndex);
        }
    }

    /**
     * Removes each star when its flight ends. The fifth finished flight (animEndCount reset to 0
     * in startStarAnimation) starts the reward.
     */
    private Animator.AnimatorListener starAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            for (Animator animator : ((AnimatorSet) animation).getChildAnimations()) {
                if ("mPointF".equals(((ObjectAnimator) animator).getPropertyName())) {
                    View target = (View) ((ObjectAnimator) animator).getTarget();
                    starLayout.removeView(target);
                }
            }
            animEndCount++;
            if(animEndCount == 5){
                showLottieReward();
            }
        }
    };

    /**
     * A touch on the overlay cancels the animation, hides it and rebinds the item. Returning false
     * means this listener does not consume the event.
     */
    private OnTouchListener starTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            animCancelled = true;
            starLayout.setVisibility(GONE);
            refreshAfterRecord();
            return false;
        }
    };

}
