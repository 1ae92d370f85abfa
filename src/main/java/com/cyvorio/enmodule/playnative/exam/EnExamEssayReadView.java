/*
 * Presents an English passage for an oral exam question, lets the learner record a reading once
 * the header view reports ready, and plays back the saved recording. bindQuestion must run first,
 * because it fetches the player bus service that loadQuestion uses; loadQuestion then refreshes
 * the controls from the question's fields. A record tap switches to the recording layout, and
 * onReady starts the voice service and a per-second countdown. The stop button or the countdown
 * reaching zero shows a loading state until onStopRecording or a received result restores the
 * controls. Results are written back into the question info, which getItemJson serializes and
 * isRight checks against 55.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.EnBaseVoiceView;
import com.cyvorio.rc.commons.widgets.EnOralExamHeadView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnExamEssayReadView extends EnBaseVoiceView implements View.OnClickListener,IEnQuestionView {

    /**
     * Latest result from the voice service; onResultReceived overwrites its integrity before
     * copying its fields into questionInfo.
     */
    public VoxResult voxResult2;


    public OnBottomShadowChangeListener bottomShadowListener;
    /**
     * Set only when the head view reports ready and never cleared in this class; it gates onClick
     * and canProceed.
     */
    private boolean headReady;
    /** 录音流程进行中，挡住重复点击 */
    private boolean isTrialMode;
    @Override
    public View getView(Object object) {
        return bindQuestion((EnVoiceQuestionInfo) object);
    }

    /**
     * Must run before any direct loadQuestion call, since loadQuestion registers with playerBus,
     * which is fetched here. All voice layouts start hidden and are revealed by
     * statusChangeListener once the head is ready.
     */
    public View bindQuestion(EnVoiceQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;

        playerBus = (PlayerBusService)BaseApp.getAppContext().getSystemService("player_bus");

        anim1.setScale(0.5f);
        anim2.setScale(0.5f);
        playRecordAnim.setScale(0.5f);
        loadingAnim.setScale(0.5f);

        recordBtn.setOnClickListener(this);
        playRecordBtn.setOnClickListener(this);
        playRecordAnim.setOnClickListener(this);
        stopRecordBtn.setOnClickListener(this);

        voiceLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(voiceLayout, View.GONE);
        voiceControlLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, View.GONE);
        recordingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordingLayout, View.GONE);

        headView.setData(this.questionInfo);
        loadQuestion(questionInfo, 0);
        return this;
    }

    @Override
    public String getItemJson(int subIndex) {
        JSONObject jsonItem = new JSONObject();
        try {
            jsonItem.put("audioUrl", questionInfo.subGroupName);
            jsonItem.put("colorNote", questionInfo.colorNote);
            jsonItem.put("appraise", questionInfo.appraise);
            jsonItem.put("audioScore", questionInfo.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonItem.toString();
    }

    //head未作答时禁止跳过
    @Override
    public boolean canProceed() {
        return headReady;
    }

    @Override
    public void setAnswer(String s) {

    }

    /**
     * Must be set before the head view changes status or a recording starts: statusChangeListener,
     * onReady and onRecordStateChanged all call it directly.
     */
    private IEnQuestionView.QuestionStatusChangeListener statusListener;
    public void setQuestionStatusChangeListener(
            IEnQuestionView.QuestionStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {

    }

    public void onQuestionHide() {

    }

    public void onQuestionPause() {

    }

    public void onQuestionShow() {

    }

    public void onQuestionResume() {

    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void onKeyDown(String keyCode, boolean isLongClick) {

    }

    /**
     * Built by a field initializer, so it already exists when the constructor body hands it to
     * headView in initViews. On ready it reveals the voice controls and calls
     * bottomShadowListener, which must be set by then.
     */
    private EnOralExamHeadView.OnStatusChangeListener statusChangeListener = new EnOralExamHeadView.OnStatusChangeListener() {

        @Override
        public void onStatusChanged(boolean isReady) {
            statusListener.onStatusChanged(isReady);
            if(isReady){
                headReady = true;
                voiceLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(voiceLayout, View.VISIBLE);
                voiceControlLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
                bottomShadowListener.onBottomShadowChanged();
            }
        }
    };


    private static final String TAG2 = "EnExamEssayReadView";

    private Context context;
    private EnOralExamHeadView headView;
    private TextView essayText;

    private LinearLayout voiceLayout;
    private RelativeLayout voiceControlLayout;
    private LinearLayout recordingLayout;
    private View answerTimeLayout;
    private TextView answerTimeText;

    private EnVoiceQuestionInfo questionInfo;
    private ImageView finishedIcon;
    private AnimationDrawable originPlayAnim;
    private AnimationDrawable preparePlayAnim;
    private ImageView recordBtn;
    private ImageView playRecordBtn;
    private LottieAnimationView anim1;
    private LottieAnimationView anim2;
    private LottieAnimationView playRecordAnim;
    private LottieAnimationView loadingAnim;
    private ImageView stopRecordBtn;

    private PlayerBusService playerBus;
    private int playState2;

    private IEnQuestionView.SubIndexChangeListener subIndexListener;

    private int subIndex;

    private Timer countdownTimer;

    private boolean needStopPlayer;

    public EnExamEssayReadView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public EnExamEssayReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.en_exam_essay_read, this);
        essayText = (TextView) findViewById(R.id.tv_exam_english_essay);
        voiceLayout = (LinearLayout) findViewById(R.id.layout_exam_essay_read_voice);
        voiceControlLayout = (RelativeLayout) findViewById(R.id.layout_voice_control);
        finishedIcon = (ImageView) findViewById(R.id.iv_finished);
        originPlayAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_voice_origin_play_anim);
        preparePlayAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_voice_prepare_anim);
        recordBtn = (ImageView) findViewById(R.id.btn_record);
        playRecordBtn = (ImageView) findViewById(R.id.btn_play_record);
        anim1 = (LottieAnimationView) findViewById(R.id.anim_view_1);
        anim2 = (LottieAnimationView) findViewById(R.id.anim_view_2);
        playRecordAnim = (LottieAnimationView) findViewById(R.id.anim_paly_record);
        loadingAnim  = (LottieAnimationView) findViewById(R.id.anim_loading);
        recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
        stopRecordBtn = (ImageView) findViewById(R.id.btn_stop_record);

        headView = (EnOralExamHeadView) findViewById(R.id.headerview);
        headView.setOnStatusChangeListener(statusChangeListener);
        answerTimeLayout = findViewById(R.id.layout_answer_time);
        answerTimeText = (TextView) findViewById(R.id.tv_answer_time);
    }

    /**
     * Re-syncs the controls with questionInfo and clears the per-attempt flags; onResultReceived
     * calls it again to show a new result. An empty subGroupName means no saved recording, so the
     * finished icon is hidden and playback of the recording is disabled.
     */
    public void loadQuestion(EnVoiceQuestionInfo questionInfo,int subIndex) {
        if(null == questionInfo){
            return;
        }

        playState = 0;
        // Registers on every call; removal happens in onDetachedFromWindow or, when deferred, in
        // onPlayPaused.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        this.questionInfo = questionInfo;
        this.subIndex = subIndex;

        isExit = false;
        needStopPlayer = false;
        isTrialMode = false;

        essayText.setText(questionInfo.examVoiceInfo.englishText);
        loadingAnim.setVisibility(GONE);
        recordBtn.setEnabled(true);

        if(TextUtils.isEmpty(questionInfo.subGroupName)){
            finishedIcon.setVisibility(GONE);
            playRecordBtn.setEnabled(false);
        }else{
            finishedIcon.setVisibility(VISIBLE);
            playRecordBtn.setEnabled(true);
        }

        showVoiceControl();
        updateVoiceAnim(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every tap is ignored until the head view has reported ready.
        if(null == questionInfo || !headReady){
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_record) {
            // Blocks a second record tap while recording or while an earlier tap's flow has not
            // yet reached showReadyState.
            if(state == VoxState.RECORDING || isTrialMode){
                return;
            }

            // When playState is 4 the player is stopped before recording, the same check the
            // playback buttons use.
            if (4 == playState) {
                stopPlayer();
            }

            if (!checkRecordPreconditions(context)) {
                return;
            }

            if(TextUtils.isEmpty(questionInfo.examVoiceInfo.englishText)){
                ToastUtils.showShortToast(context, "没有测评单词或句子");
                return;
            }

            // From here record taps are refused until showReadyState or loadQuestion clears the
            // flag.
            isTrialMode = true;
            voiceControlLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(voiceControlLayout, GONE);
            recordingLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(recordingLayout, VISIBLE);
            anim1.setScale(0.5f);
            anim2.setScale(0.5f);
            scheduleRefresh();
        } else if (id == R.id.btn_play_record) {
            if (4 == playState) {
                stopPlayer();
            }else{
                // Passes 2 as playState2, so acceptSong only takes the song whose URL equals
                // subGroupName.
                playAudio(2,questionInfo.subGroupName);
            }
        } else if (id == R.id.anim_paly_record) {
            if (4 == playState) {
                stopPlayer();
            }
        } else if (id == R.id.btn_stop_record) {
            showStopRecordState();
        }
    }

    /**
     * Ends a take early or on timeout: the control layout returns but with the loading animation
     * shown and record disabled, which showReadyState or loadQuestion later undoes.
     */
    private void showStopRecordState() {
        voiceControlLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordingLayout, View.GONE);
        loadingAnim.setVisibility(View.VISIBLE);
        recordBtn.setEnabled(false);
        
        if (4 == playState) {
            stopPlayer();
        }
        // resetRecord goes through showVoiceControl, which cancels the countdown timer, so a
        // timeout stops further ticks here.
        resetRecord();
        answerTimeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(answerTimeLayout, View.GONE);
    }

    @Override
    public synchronized void onReady() {
        setHeadViewEnable(false);
        statusListener.onStatusChanged(false);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LogUtil.d(TAG2, "volume: " + volume + ",volumeMax: " + volumeMax);
        // A zero music volume only raises a toast; recording still starts.
        if (volume == 0) {
            ToastUtils.showShortToast(context, "手机音量过小，请增大音量");
        }

        isStopped = false;
        saveAttempt(questionInfo.questionId, questionInfo.questionType);
        voxService.setUserId(questionInfo.questionId);
        // answerTime counts seconds and is multiplied by a long literal, so 30 becomes a 30000 ms
        // limit with no int overflow.
        voxService.setRecordLimit(questionInfo.examVoiceInfo.answerTime * 1000L);
        voxService.startRecord(context, voxType, questionInfo.examVoiceInfo.answerTime * 1000L, questionInfo.examVoiceInfo.englishText, recordListener);
        answerTimeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(answerTimeLayout, View.VISIBLE);
        startCountdown();
    }

    @Override
    protected void onRecordStateChanged(boolean isReady) {
        setHeadViewEnable(true);
        statusListener.onStatusChanged(true);
        if(isReady){
            showReadyState();
        }
    }

    @Override
    protected boolean acceptSong(Song s) {
        if(null == s || playState2 == 0){
            return false;
        }

        if(playState2 == 2 && !s.getUrl().equals(questionInfo.subGroupName)){
            return false;
        }
        return super.acceptSong(s);
    }

    @Override
    protected void onPlaying() {
        startPrepareAnim();
    }

    @Override
    protected void onPlayPaused() {
        if(!isExit && state != VoxState.RECORDING){
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateVoiceAnim(true);
                }
            });
        }else{
            stopPlayer();
            if(needStopPlayer && null != playerBus){
                needStopPlayer = false;
                playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            }
        }
    }

    @Override
    protected void onPlayError(Song song) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("questionId", "" + questionInfo.questionId);
        params.put("playUrl", "" + song.getUrl());
        BoxLogUtils.logEventWithParams("8038", params, false);
    }

    @Override
    protected void onPlayStopped() {
        updateVoiceAnim(false);
        setHeadViewEnable(true);
    }

    /**
     * The origin animation is stopped in every case; only playState2 2 swaps the play-record
     * button to the prepare animation, which updateVoiceAnim(false) later replaces with the normal
     * selector.
     */
    private void startPrepareAnim() {
        if (null != preparePlayAnim) {
            if (originPlayAnim.isRunning()) {
                originPlayAnim.stop();
            }

            switch (playState2) {
                case 1:
                    break;
                case 2:
                    playRecordBtn.setImageDrawable(preparePlayAnim);
                    break;
            }

            if (!preparePlayAnim.isRunning()) {
                preparePlayAnim.start();
            }
        }
    }

    /**
     * Stops the prepare animation first. With isPlaying true, playState2 1 runs the origin
     * animation and 2 replaces the button with the Lottie view; with false, the idle button
     * returns whatever playState2 is.
     */
    private void updateVoiceAnim(boolean isPlaying) {
        if(null != preparePlayAnim &&  preparePlayAnim.isRunning()){
            preparePlayAnim.stop();
        }

        if(isPlaying){
            switch (playState2) {
                case 1:
                    if(null != originPlayAnim){
                        if(!originPlayAnim.isRunning()){
                            originPlayAnim.start();
                        }
                    }
                    break;
                case 2:
                    playRecordBtn.setVisibility(View.GONE);
                    playRecordAnim.setScale(0.5f);
                    playRecordAnim.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            if(null != originPlayAnim && originPlayAnim.isRunning()){
                originPlayAnim.stop();
            }

            playRecordBtn.setImageResource(R.drawable.selector_english_voice_play_record);
            playRecordBtn.setVisibility(View.VISIBLE);
            playRecordAnim.setVisibility(View.GONE);
        }
    }

    public void resetRecord() {
        showVoiceControl();
        if(null != voxService){
            voxService.stopRecord();
        }
    }

    /**
     * isExit is set before stopPlayer so a following pause callback takes the stop path. The voice
     * service is stopped only when state is not READY, with isStopped set before stopRecord and
     * state forced back to READY.
     */
    public void abortRecording() {
        isExit = true;
        stopPlayer();
        if(state != VoxState.READY){
            if(null != voxService){
                isStopped = true;
                voxService.stopRecord();
                setState(VoxState.READY);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE and GONE are handled; INVISIBLE leaves everything as it is.
        if (visibility == View.VISIBLE) {
            isExit = false;
        } else if (visibility == View.GONE) {
            abortRecording();
            showVoiceControl();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If playState is 1, 2 or 3 the status listener stays registered so onPlayPaused can stop
        // the player and then remove it; otherwise it is removed right away.
        if(playState == 1
                || playState == 2
                || playState == 3){
            needStopPlayer = true;
        }
        
        if(!needStopPlayer && null != playerBus){
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }

        // headView is nulled after release, which setHeadViewEnable checks for.
        if (headView != null) {
            headView.release();
            headView = null;
        }
        cancelCountdown();
    }

    /**
     * Disables the head's play button, which onPlayStopped re-enables. A cached URL plays from its
     * cache file path; otherwise the URL is passed with an empty path. Exceptions from play are
     * printed and dropped.
     */
    public void playAudio(int playState, String url){
        setHeadViewEnable(false);
        this.playState2 = playState;
        if (null != questionInfo && !TextUtils.isEmpty(url)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                String filePath = FileUtils.getCacheFilePath(url);
                song = new Song(false, url, filePath);
            } else {
                song = new Song(true, url, "");
            }

            try {
                playerBus.play(song);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void stopPlayer(){
        // playState2 is cleared before the stop so acceptSong rejects songs from this point on.
        playState2 = 0;
        if(null != playerBus){
            try {
                playerBus.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        this.playState = 0;
        updateVoiceAnim(false);
    }

    @Override
    protected void onResultReceived(VoxResult result) {
        // Writes the outcome into questionInfo: subGroupName takes the recorded audio URL, which
        // enables playback and feeds getItemJson. Score fields are copied only when resultText is
        // non-empty, otherwise the previous score stays. The refresh and listener notice are
        // posted to the UI thread.
        setState(VoxState.READY);
        voxResult2 = result;

        voxResult2.integrity = 2;
        questionInfo.questionIndex = voxResult2.integrity;

        questionInfo.subGroupName = voxResult2.audioUrl;

        if (!TextUtils.isEmpty(result.resultText)) {
            questionInfo.sortOrder = voxResult2.overall;
            questionInfo.colorNote = voxResult2.colorNote;
            questionInfo.appraise = voxResult2.appraise;
            questionInfo.score = voxResult2.overall;
        }

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadQuestion(questionInfo, subIndex);
                notifyAnswerResult(subIndex,true);
            }
        });
    }

    public void notifyAnswerResult(int subIndex,boolean submitted){
        questionInfo.isSubmitted = true;
        // The pass mark is 55: a score of 55 counts as right, 54 does not. isSubmitted becomes
        // true whatever submitted is, and the listener's first argument is always 0.
        boolean isRight = questionInfo.score >= 55;
        if(null != subIndexListener){
            subIndexListener.onSubIndexChanged(0,subIndex,submitted,isRight);
        }
    }

    @Override
    public boolean isRight(){
        return questionInfo.score >= 55;
    }

    @Override
    public void setSubIndexChangeListener(IEnQuestionView.SubIndexChangeListener subIndexListener){
        this.subIndexListener = subIndexListener;
    }

    public void setOnBottomShadowChangeListener(OnBottomShadowChangeListener l) {
        bottomShadowListener = l;
    }

    interface OnBottomShadowChangeListener {
        void onBottomShadowChanged();
    }

    @Override
    public void onResult(VoxResult result) {
        onResultReceived(result);
    }

    private void setHeadViewEnable(boolean enable) {
        if(null != headView){
            headView.setPlayBtnEnable(enable);
        }
    }

    private void startCountdown(){
        // Ticks at 0 ms and then every 1000 ms, each tick posting a UI update. For answerTime 3
        // the text reads 3, 2, 1, 0, and at 0 showStopRecordState ends the take and cancels the
        // timer; elapsed is read and incremented only inside the posted runnable.
        final int duration = questionInfo.examVoiceInfo.answerTime;
        answerTimeText.setText(""+duration);
        // Cancels any earlier timer so it stops scheduling ticks before a new one starts.
        cancelCountdown();

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            int elapsed = 0;
            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerTimeText.setText(""+(duration - elapsed));
                        if(elapsed == duration){
                            showStopRecordState();
                        }
                        elapsed++;
                    }
                });
            }
        }, 0l, 1 * 1000l);
    }

    /**
     * Also cancels the countdown, so returning to the controls stops any running timer.
     */
    private void showVoiceControl(){
        recordingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordingLayout, View.GONE);
        voiceControlLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
        cancelCountdown();
    }

    private void cancelCountdown(){
        if(null != countdownTimer){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onStopRecording() {
        super.onStopRecording();
        onRecordStateChanged(true);
        cancelCountdown();
    }

    /**
     * Closes a recording attempt: record is re-enabled and isTrialMode cleared so a new take can
     * start.
     */
    private void showReadyState() {
        voiceControlLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordingLayout, View.GONE);
        loadingAnim.setVisibility(View.GONE);
        recordBtn.setEnabled(true);

        isTrialMode = false;
        cancelCountdown();
    }
}
