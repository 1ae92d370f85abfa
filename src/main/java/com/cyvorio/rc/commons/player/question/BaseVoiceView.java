/*
 * Base voice-answer question view that connects a VoiceKeyBoard recorder to a question and keeps
 * the latest evaluation result. The keyboard reports through recordListener: a recording start or
 * error stops the player bus, and a result is stored in voxResult, enables answerView and hides
 * the divider in its parent. Each event then reaches an empty hook method that subclasses can
 * override. next() copies the stored result into questionInfo, resets the keyboard to READY and
 * stops playback. getAnswer serialises the same result as JSON. keyBoard is assigned as a public
 * field, answerView through setAnswerView and questionInfo through getView or setQuestionInfo.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVoiceView extends RelativeLayout implements IQuestionView {
    public VoiceQuestionView.VoiceQuestionInfo questionInfo;
    public static class QuestionStatus {

    }

    public Activity activity;
    public AudioServiceGraded audioService;
    public VoiceKeyBoard keyBoard;
    public VoiceQuestionView.ShowDialog showDialog;

    public PlayerBusService playerBus;
    public VoxResult voxResult;

    public View answerView;

    /**
     * Handed to the keyboard by setupKeyBoard. Each callback does its shared work first and then
     * calls the matching hook on this view, so an override sees state such as voxResult already
     * updated.
     */
    public IVoiceRecordListener recordListener = new IVoiceRecordListener() {
        @Override
        public void onRecordStart() {
            stopPlayer();
            BaseVoiceView.this.onRecordStart();
        }

        @Override
        public void onRecordStop() {
            BaseVoiceView.this.onRecordStop();
        }

        @Override
        public void onResult(VoxResult result) {
            // Needs answerView to be set, with a LinearLayout parent that contains a view with id
            // divide; the cast and lookup below depend on it. The parent's background is set to
            // white and the divider is hidden once a result exists.
            voxResult = result;
            answerView.setEnabled(true);
            LinearLayout parent = (LinearLayout) answerView.getParent();
            parent.setBackgroundColor(getResources().getColor(R.color.color_white_100));
            View divide = parent.findViewById(R.id.divide);
            divide.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(divide, GONE);
            onEvalResult(result);
        }

        @Override
        public void onRecordCancel() {
            // Cancelling disables the answer view again but leaves voxResult as it was, so an
            // earlier result still feeds next() and getAnswer.
            answerView.setEnabled(false);
            BaseVoiceView.this.onRecordCancel();
        }

        @Override
        public void onRecordError() {
            stopPlayer();
            BaseVoiceView.this.onRecordError();
        }
    };

    public BaseVoiceView(BaseUIFragment fragment,
                         VoiceKeyBoard.ShowDialog resultDialog,
                         VoiceQuestionView.ShowDialog dialog) {
        super(fragment.getContext());
        this.activity = fragment.getActivity();
        // Both services are fetched once from the activity with getSystemService and custom
        // service keys. Only the second dialog argument is kept.
        this.audioService = (AudioServiceGraded) activity.getSystemService(
                "srv_bg_audio_graded");
        this.playerBus = (PlayerBusService) activity.getSystemService("player_bus");
        this.showDialog = dialog;
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {

    }

    @Override
    public void onKeyDown(String keyPressed, boolean isKeyDel) {

    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public View getView(Object data) {
        return setQuestionInfo((VoiceQuestionView.VoiceQuestionInfo) data);
    }

    public View setQuestionInfo(VoiceQuestionView.VoiceQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        return null;
    }

    @Override
    public boolean next() {
        if (keyBoard.playAudio()) {
            keyBoard.startRecording();
        }
        // The result is copied only when both a result and a question exist. Without a result, the
        // question keeps its earlier evalNote, audioUrl, score, colorNote and appraise. overall
        // becomes audioScore, which isRight reads.
        if (voxResult != null && questionInfo != null) {
            questionInfo.evalNote = voxResult.resultText;
            questionInfo.audioUrl = voxResult.audioUrl;
            questionInfo.audioScore = voxResult.overall;
            questionInfo.colorNote = voxResult.colorNote;
            questionInfo.appraise = voxResult.appraise;
        }
        if (keyBoard != null) {
            keyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }
        // Exceptions from stopping the player bus or clearing AudioBlock are printed and ignored.
        // next() always returns false, so this view never reports a further step of its own.
        try {
            playerBus.stop();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isRight() {
        // Pass mark is 60: a score of 59 fails and 60 passes. The score is the one next() copied
        // into questionInfo, so it reflects a new recording only after next() has run.
        // questionInfo must be set.
        return questionInfo.audioScore >= 60;
    }

    @Override
    public String getAnswer() {
        // Reads voxResult, so a result must have arrived before this is called. overall is written
        // under the key audioScore. On a JSONException the object keeps whatever keys were already
        // put.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("audioUrl", voxResult.audioUrl);
            jsonObj.put("colorNote", voxResult.colorNote);
            jsonObj.put("appraise", voxResult.appraise);
            jsonObj.put("audioScore", voxResult.overall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Call only after keyBoard and questionInfo are set. It wires recordListener, the activity and
     * the question data into the keyboard, and no recording callbacks reach this view before it
     * runs.
     */
    public void setupKeyBoard() {
        keyBoard.setVoiceRecordListener(recordListener);
        keyBoard.setActivity(activity);
        keyBoard.setData(questionInfo);
    }

    public BaseVoiceView setAnswerView(TextView answerView) {
        this.answerView = answerView;
        return this;
    }

    public ChivoxService.VoiceState getVoiceState() {
        return keyBoard.getState();
    }

    public void stopRecording() {
        keyBoard.startRecording();
    }

    public void startRecording() {
        keyBoard.setupPlayback();
    }
    public void onEvalResult(VoxResult result) {
    }

    public void onRecordStart() {
    }

    public void onRecordStop() {
    }

    public void onRecordCancel() {
    }

    public void onRecordError() {
    }

    public void stopPlayer() {
        // Does nothing without a player bus and swallows any exception from stop, so the record
        // listener can call it on every start and error.
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // 100 ms after the window becomes visible, the graded audio service fetched in the
            // constructor is stopped on the UI thread.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.stopAudio();
                }
            }, 100);
        }
    }
}
