/*
 * A voice answering keyboard that sets evaluation parameters from a question's type and passes the
 * base class's recording and replay callbacks on to an IVoiceRecordListener under different names.
 * getState combines the base state and any stored result into a ChivoxService.VoiceState.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingExerciseSampleFragment;

/**
 * 自营题语音辅助答题组件
 */
public class VoiceKeyBoard extends VoxEvalKeyBoard {

    private Activity activity;

    protected VoiceKeyBoard(Context context) {
        super(context);
    }

    public VoiceKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }


    private IVoiceRecordListener voiceRecordListener;

    public void setVoiceRecordListener(IVoiceRecordListener listener) {
        this.voiceRecordListener = listener;
    }

    public void setData(ReadingExerciseSampleFragment.VoiceQuestionInfo info){

        VoxEvalService.VoxType voxType;
        boolean isOralEval;
        long noVoiceCheckTime;

        // Question type 22 selects word scoring with oral evaluation and a no-voice check time of
        // 0. Any other type, for example 5, selects sentence scoring without oral evaluation and a
        // time of -1. The fifth argument is always false.
        if(info.questionType == 22){
            voxType = VoxEvalService.VoxType.cn_word_score;
            isOralEval = true;
            noVoiceCheckTime = 0;
        }else {
            voxType = VoxEvalService.VoxType.cn_sent_score;
            isOralEval = false;
            noVoiceCheckTime = -1;
        }

        setEvalParams(voxType, info.plainText, info.extraInfo, isOralEval, false, noVoiceCheckTime);

    }

    public ChivoxService.VoiceState getState(){

        // READY with a stored result reads as RESULT, and READY without one reads as START. States
        // the switch does not list also fall through to START.
        if (state == VoxState.READY && voxResult != null) {
            return ChivoxService.VoiceState.RESULT;
        } else {
            switch (state) {
                case REPLAY:
                    return ChivoxService.VoiceState.REPEAT;
                case READY:
                    return ChivoxService.VoiceState.START;
                case RECORDING:
                    return ChivoxService.VoiceState.RECORDING;
            }
        }
        return ChivoxService.VoiceState.START;
    }

    /**
     * 初始化语音状态信息
     */
    public void initView(){

        // onReplayStart runs first, so the listener receives onRecordStop before recording stops
        // and the state goes back to READY.
        onReplayStart();
        voxEvalService.stopRecord();
        setState(VoxState.READY);
    }

    /**
     * 停止录音回放
     */
    public void updateWordPlay(){
        voxEvalService.stopReplay();
    }

    @Override
    public void onRecordStart() {
        if(voiceRecordListener != null){
            voiceRecordListener.onRecordStart();
        }
    }

    @Override
    public void onReplayStart() {
        if(voiceRecordListener != null){
            voiceRecordListener.onRecordStop();
        }
    }

    @Override
    public void onRecordResult(VoxResult result){
        if(voiceRecordListener != null){
            voiceRecordListener.onRecordResult(result);
        }
    }

    /**
     * The callback names change on the way through: replay start reaches onRecordStop, replay end
     * reaches onRecordError and record stop reaches onRecordEnd, and each is skipped when no
     * listener is set.
     */
    @Override
    public void onReplayEnd() {
        if(voiceRecordListener != null){
            voiceRecordListener.onRecordError();
        }
    }

    @Override
    public void onRecordStop() {
        if(voiceRecordListener != null){
            voiceRecordListener.onRecordEnd();
        }
    }

}
