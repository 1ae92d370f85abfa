/*
 * Adapts the VoxEvalKeyBoard base to two external listeners. Recording callbacks go only to the
 * record listener, while replay callbacks first run the base behaviour and then reach the replay
 * listener. setData picks an evaluation type, replay type and timeout from the question info
 * before calling prepare. getState translates the internal VoxState and last result into
 * ChivoxService.VoiceState. setActivity must run before setData, because setData reads
 * questionService, which only setActivity assigns.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.chivox.IVoiceReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

public class VoiceKeyBoard extends VoxEvalKeyBoard {

    private IVoiceRecordListener recordListener2;
    private IVoiceReplayListener replayListener2;
    private QuestionService questionService;
    private Activity activity;
    /**
     * Both timeouts are passed as prepare's last argument; startEvaluation always uses
     * longTimeout.
     */
    private final long longTimeout = 199000;
    private final long shortTimeout = 19000;

    protected VoiceKeyBoard(Context context) {
        super(context);
    }

    public VoiceKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {

    }

    public void setShowDialog(ShowDialog showDialog) {

    }

    public void setVoiceRecordListener(IVoiceRecordListener listener) {
        recordListener2 = listener;
    }

    public void setVoiceReplayListener(IVoiceReplayListener listener) {
        replayListener2 = listener;
    }

    public void startEvaluation(VoxEvalService.VoxType type, VoxEvalService.VoxType replayType, String audioUrl, String text, String questionKey, int questionIndex) {
        // Always passes true for both flags and longTimeout, whereas setData passes false for the
        // second flag.
        prepare(type, replayType, audioUrl, text, questionKey, questionIndex,true,true,longTimeout);
    }

    public void setData(final VoiceQuestionView.VoiceQuestionInfo info) {
        VoxEvalService.VoxType type = null;
        VoxEvalService.VoxType replayType = VoxEvalService.VoxType.cnSentChild;
        boolean isOverScoreTime = false;
        long scoreTime = 0L;
        // The English check runs first, so an English question with index 22 still takes this
        // branch and leaves type null.
        if (info.questionType == questionService.getEnglishQuestionType()) {
            replayType = VoxEvalService.VoxType.en_sent_child;
            scoreTime = longTimeout;
        } else if (info.questionIndex == 22) {
            type = VoxEvalService.VoxType.cn_word_score;
            isOverScoreTime = true;
            scoreTime = shortTimeout;
            setWordQuestion(info.renderData);
        } else if (info.questionIndex == 49) {
            type = VoxEvalService.VoxType.cn_sent_score;
            isOverScoreTime = true;
            scoreTime = longTimeout;
        } else if (info.questionIndex == 115 || info.questionIndex == 116) {
            type = VoxEvalService.VoxType.cn_pho_score;
            isOverScoreTime = true;
            scoreTime = shortTimeout;
            setSpellQuestion(info.renderData);
        } else {
            type = VoxEvalService.VoxType.cn_sent_score;
            scoreTime = longTimeout;
        }
        // renderData and remark fill the positions where startEvaluation passes audioUrl and text.
        prepare(type, replayType, info.renderData, info.remark, info.questionKey, info.questionIndex,isOverScoreTime,false,scoreTime);
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
        // Looked up from this activity by service name; setData dereferences it.
        questionService = (QuestionService) this.activity.getSystemService("com.cyvorio.questionType");
    }

    public void setupPlayback() {
        // The record listener hears onRecordStop before recording is actually stopped and the
        // state reset to READY.
        onRecordStop();
        voxService.stopRecord();
        setState(VoxState.READY);
    }

    public interface ShowDialog {
    }


    public ChivoxService.VoiceState getState() {
        // READY with a stored lastResult reports RESULT, READY without one reports START, and any
        // state not listed also falls back to START.
        if (state == VoxState.READY && lastResult != null) {
            return ChivoxService.VoiceState.RESULT;
        } else {
            switch (state) {
                case READY:
                    return ChivoxService.VoiceState.START;
                case RECORDING:
                    return ChivoxService.VoiceState.RECORDING;
                case REPLAY:
                    return ChivoxService.VoiceState.REPEAT;
                default:
                    return ChivoxService.VoiceState.START;
            }
        }
    }


    public interface OnDialogCancel {
        void onCancel();
    }

    /**
     * Plays nothing; it only reports whether voxService is initialized.
     */
    public boolean playAudio() {
        return voxService.isInitialized();
    }

    public void startRecording() {
        // Only stops replay; it does not start a recording itself.
        voxService.stopReplay();
    }

    // 开始录音
    @Override
    public void onRecordStart() {
        // Record callbacks don't call the base method, so only the listener reacts.
        if (recordListener2 != null)
            recordListener2.onRecordStart();
    }

    // 录音结束
    @Override
    public void onRecordStop() {
        if (recordListener2 != null)
            recordListener2.onRecordStop();
    }

    // 评测结束
    @Override
    public void onResult(VoxResult info) {
        if (recordListener2 != null)
            recordListener2.onResult(info);
    }

    // 取消录音
    @Override
    public void onRecordCancel() {
        if (recordListener2 != null)
            recordListener2.onRecordCancel();

    }

    @Override
    public void onRecordError() {
        if (recordListener2 != null)
            recordListener2.onRecordError();
    }

    // 回放开始
    @Override
    public void onReplayStart() {
        // Base handling runs before the listener is told.
        super.onReplayStart();
        if (replayListener2 != null)
            replayListener2.onReplayStart();
    }

    // 回放结束
    @Override
    public void onReplayEnd() {
        super.onReplayEnd();
        // Forwarded to the listener as onReplayStop.
        if (replayListener2 != null)
            replayListener2.onReplayStop();
    }

    @Override
    public void onReplayError() {
        // After base handling, the error reaches the listener as onReplayComplete.
        super.onReplayError();
        if (replayListener2 != null)
            replayListener2.onReplayComplete();
    }
}
