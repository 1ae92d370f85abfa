/*
 * Drives the English exam player on top of a base fragment. For question types 37–40 and 18–20 it
 * builds its own voice and reading views, wires their status and sub-index callbacks, and runs a
 * countdown layout; for other types it reads the answer and elapsed time from the view itself
 * whenever the user leaves a question. Answers are kept in mAnswerMap and times in mCostTsMap,
 * both keyed by question id, and answered questions or sub-items mark slots on mScoreBar.
 * saveRestoreAnswer turns those maps into RestoreAnswerInfo records and posts message 1 to
 * mIoHandler. calculateRestoreIndex reverses this on resume, rebuilding the maps, the score bar
 * and the remaining time from the saved records.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.EnglishOralExamVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.MatchQuestionView;
import com.cyvorio.rc.commons.player.question.ReadQuestionView;
import com.cyvorio.rc.commons.player.question.SortQuestionView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Scene("PlayEnExamFragment")
public class PlayEnExamFragment extends PlayEnExamBaseFragment {


    /**
     * 控制上一页，下一页显示或者禁用
     */
    IEnQuestionView.QuestionStatusChangeListener listener = new IEnQuestionView.QuestionStatusChangeListener() {
        @Override
        public void onStatusChanged(boolean isCanNext) {
            updatePreAndNextBtnStatus(isCanNext);
        }
    };


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    /**
     * The same seven type codes appear in isAudioQuestion, showQuestion and the loading fragment's
     * initVoiceEngine; changing one list without the others makes a type be built, saved and
     * evaluated inconsistently.
     */
    @Override
    protected boolean isCustmoziedView(QuestionInfo questionInfo) {
        //口语考试及语音题型
        if (questionInfo.questionType == 38
                || questionInfo.questionType == 39
                || questionInfo.questionType == 37
                || questionInfo.questionType == 40
                || questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20
        ) {
            return true;
        } else {
            return super.isCustmoziedView(questionInfo);
        }
    }

    /**
     * Casts questionView to the concrete class that getQuestionView creates for the same type, so
     * the type checks here must match that switch; types 18–20 come from the base getQuestionView
     * and must be an EnglishVoiceQuestionView, or the cast throws ClassCastException. Any type
     * outside these seven returns null.
     */
    @Override
    protected View buildQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        View iQuestionView = null;
        //句子朗读
        if (questionInfo.questionType == 38) {
            ((EnExamSentenceReadView) questionView).setQuestionStatusChangeListener(listener);
            iQuestionView = ((EnExamSentenceReadView) questionView).bindQuestion(QuestionUtils.toEnVoiceQuestionInfo(questionInfo));

        } else if (questionInfo.questionType == 39) {
            ((EnExamEssayReadView) questionView).setOnBottomShadowChangeListener(new EnExamEssayReadView.OnBottomShadowChangeListener() {
                @Override
                public void onBottomShadowChanged() {
                    // The shadow is only ever hidden from this class, never shown again, and each
                    // visibility change is also reported to the GrowingIO VdsAgent.
                    mLayoutBottomShadow.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLayoutBottomShadow, View.GONE);
                }
            });
            ((EnExamEssayReadView) questionView).setQuestionStatusChangeListener(listener);
            iQuestionView = ((EnExamEssayReadView) questionView).bindQuestion(QuestionUtils.buildEnVoiceQuestionInfo(questionInfo));

        } else if (questionInfo.questionType == 37
                || questionInfo.questionType == 40) {
            ((EnglishOralExamVoiceQuestionView) questionView).setQuestionStatusChangeListener(listener);
            iQuestionView = ((EnglishOralExamVoiceQuestionView) questionView).setQuestionInfo(QuestionUtils.toEnVoiceQuestionInfo(questionInfo));

        } else if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            ((EnglishVoiceQuestionView) questionView).setIsExam(true);
            // setIsExam is called before bindQuestion so the flag is already set while binding
            // runs; the play-next control is hidden only after binding.
            iQuestionView = ((EnglishVoiceQuestionView) questionView).bindQuestion(QuestionUtils.toEnVoiceQuestionInfo(questionInfo));
            ((EnglishVoiceQuestionView) questionView).hidePlayNext();
        }
        return iQuestionView;
    }

    /**
     * Types 18–20 are not listed in this switch, so the base class creates their views.
     */
    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        switch (questionInfo.questionType) {
            case 37:
            case 40:
                return new EnglishOralExamVoiceQuestionView(getContext());
            case 38:
                return new EnExamSentenceReadView(getContext());
            case 39:
                return new EnExamEssayReadView(getContext());
            default:
                return super.getQuestionView(questionInfo);
        }
    }

    /**
     * Runs the base showQuestion first, then sets up the countdown, then attaches callbacks to
     * mCurrentQuestionView, and finally pushes any saved answer from mAnswerMap back into that
     * view.
     */
    @Override
    protected void showQuestion(final int index) {
        super.showQuestion(index);
        //控制倒计时布局
        showVoiceTimeView(index);
        QuestionInfo questionInfo = getQuestionIf(index);
        if (null != questionInfo) {
            // For voice types, each sub-item answer reported by the view is saved here: the view's
            // JSON for that sub-item becomes the answer, its time is added up, and its score bar
            // slot is marked once the JSON carries an audioUrl.
            if (questionInfo.questionType == 38
                    || questionInfo.questionType == 39
                    || questionInfo.questionType == 37
                    || questionInfo.questionType == 40
                    || questionInfo.questionType == 18
                    || questionInfo.questionType == 19
                    || questionInfo.questionType == 20
            ) {
                ((IEnQuestionView) mCurrentQuestionView).setSubIndexChangeListener(new IEnQuestionView.SubIndexChangeListener() {
                    @Override
                    public void onSubIndexChanged(int questionType, int subIndex, boolean chanageToNext, boolean isRight) {
                        // index is captured from the enclosing call, so the callback always reads
                        // the question that was shown when the listener was attached.
                        if (getQuestionIf(index) == null) {
                            return;
                        }
                        // Slot of this question's first sub-item on the score bar; adding subIndex
                        // gives the slot of the reported sub-item.
                        int currentIndex = caculateScoreBarIndex(index);
                        EnQuestionInfo enQuestionInfo = null;
                        // A question without subItems stands for itself, whatever subIndex is
                        // reported.
                        if (getQuestionIf(index).subItems != null) {
                            enQuestionInfo = (EnQuestionInfo) getQuestionIf(index).subItems.get(subIndex);
                        } else {
                            enQuestionInfo = (EnQuestionInfo) getQuestionIf(index);
                        }
                        // calculateCostTime adds the time since the last timestamp to any time
                        // already stored for this id, so revisiting a sub-item adds to its total
                        // rather than replacing it.
                        long costTime = calculateCostTime(enQuestionInfo);
                        enQuestionInfo.updateTime = costTime;
                        mCostTsMap.put(enQuestionInfo.questionId, costTime);
                        String answer = ((IEnQuestionView) mCurrentQuestionView).getItemJson(subIndex);
                        mAnswerMap.put(enQuestionInfo.questionId, answer);
                        enQuestionInfo.partnerName = answer;
                        enQuestionInfo.extraName = answer;
                        // Fills score, currentAnswerText (from audioUrl), colorNote and appraise;
                        // an empty or unparsable answer leaves these fields as they were, so an
                        // earlier audioUrl can still mark the slot.
                        parseQuestionAnswer(answer, enQuestionInfo);
                        if (!TextUtils.isEmpty(enQuestionInfo.currentAnswerText)) {
                            enQuestionInfo.hasAudio = true;
                            enQuestionInfo.isRight = isRight;
                            // Example: if question 0 has 3 sub-items and sub-item 2 of question 1
                            // is answered, the slot is (1 + 3 - 1) + 2 = 5; the coin sound plays
                            // on every marking, including repeats.
                            mScoreBar.setResult(currentIndex + subIndex, true);
                            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                        }
                    }

                    @Override
                    public void onIndexChanged(int questionType, int subIndex, boolean chanageToNext) {

                    }
                });

            } else if (questionInfo.questionType == 17
                    || questionInfo.questionType == 30) {
                ((ReadQuestionView) mCurrentQuestionView).setAutoNext(true);
            }
        }
        // Only indices inside mQuestionIfList get their saved answer pushed back into the view; a
        // missing map entry is passed on as null.
        if (index < mQuestionIfList.size()) {
            mCurrentQuestionView.setAnswer(mAnswerMap.get(getQuestionIf(index).questionId));
        }
    }

    /**
     * 控制倒计时布局
     *
     * @param index
     */
    private void showVoiceTimeView(final int index) {
        QuestionInfo questionInfo = getQuestionIf(index);
        // The countdown runs only for types 18–20 that have at least one sub-item; every other
        // case hides the layout and cancels the countdown, so a timer started for an earlier
        // question stops when another question is shown.
        if (null != questionInfo && null != questionInfo.subItems && questionInfo.subItems.size() > 0) {
            if (questionInfo.questionType == 18
                    || questionInfo.questionType == 19
                    || questionInfo.questionType == 20
            ) {
                // When appraise is set, the layout is hidden and the countdown stopped.
                if (TextUtils.isEmpty(questionInfo.subItems.get(0).appraise)) {
                    voiceTimeCountLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(voiceTimeCountLayout, View.VISIBLE);
                    // The listener is set before startCountDown. When the countdown finishes, it
                    // hides the layout, cancels the countdown and lets an EnglishVoiceQuestionView
                    // show its guide if needed.
                    voiceTimeCountView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
                        @Override
                        public void onCountDownFinished() {
                            voiceTimeCountLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(voiceTimeCountLayout, View.GONE);
                            voiceTimeCountView.cancelCountDown();
                            if (mCurrentQuestionView instanceof EnglishVoiceQuestionView) {
                                ((EnglishVoiceQuestionView) mCurrentQuestionView).showGuideIfNeeded();
                            }
                        }
                    });
                    voiceTimeCountView.startCountDown();
                } else {
                    voiceTimeCountLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(voiceTimeCountLayout, View.GONE);
                    voiceTimeCountView.cancelCountDown();
                }
            } else {
                voiceTimeCountLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(voiceTimeCountLayout, View.GONE);
                voiceTimeCountView.cancelCountDown();
            }
        } else {
            voiceTimeCountLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(voiceTimeCountLayout, View.GONE);
            voiceTimeCountView.cancelCountDown();
        }
    }

    /**
     * 计算scorebarIndex
     *
     * @param index
     * @return
     */
    private int caculateScoreBarIndex(int index) {
        // Counts the score bar slots of all questions before index: one slot each, plus size - 1
        // more for a question with subItems, so a non-null but empty list counts as zero. Example:
        // questions 0–2 with no subItems, 4 and 2 sub-items give index 3 → 3 + 0 + 3 + 1 = 7.
        if (index > 0) {
            int scorebarIndex = index;
            for (int i = 0; i < index; i++) {
                QuestionInfo questionInfo = getQuestionIf(i);
                if (questionInfo.subItems != null) {
                    scorebarIndex = scorebarIndex + questionInfo.subItems.size() - 1;
                }
            }
            return scorebarIndex;
        }
        return index;
    }

    @Override
    protected void nextClick() {
        // IEnQuestionView views save their own answers through the sub-index callback, so here
        // they only need canProceed to be true before the restore record is saved and the page
        // advances; otherwise the click does nothing. For other views, answer and time are read
        // here, the score bar is updated and the restore record saved before nextClickImpl moves
        // on.
        if (null != mCurrentQuestionView) {
            //以下为各种新的题型，他们自己存储自己的答案。
            if (mCurrentQuestionView instanceof IEnQuestionView) {
                //需要点击enable的下一页按钮
                if (((IEnQuestionView) mCurrentQuestionView).canProceed()) {
                    saveRestoreAnswer(getQuestionIf(mCurrentIndex));
                    nextClickImpl();
                }

            } else {// 该类题目需要自己记录每道题的答案
                // nextClickImpl still runs when getQuestionIf returns null, so the page advances
                // without saving.
                EnQuestionInfo questionInfo = (EnQuestionInfo) getQuestionIf(mCurrentIndex);
                if (questionInfo != null) {
                    saveAnswerAndCost(questionInfo);
                    updateScoreBar(questionInfo);
                    saveRestoreAnswer(getQuestionIf(mCurrentIndex));
                }
                nextClickImpl();
            }
        }
    }

    /**
     * 更新Scorebar上当前题目的状态
     * 如果从答案记录里面取不到答案，则不进行其他操作
     */
    private void updateScoreBar(EnQuestionInfo questionInfo) {
        // With no stored answer, the question is flagged as unanswered (hasAudio false) and the
        // score bar is left alone; this method only ever sets a slot, never clears one. hasAudio
        // is the flag calculateRestoreIndex checks later before marking a restored slot.
        if (mAnswerMap == null || TextUtils.isEmpty(mAnswerMap.get(questionInfo.questionId))) {
            questionInfo.hasAudio = false;
            return;
        }
        int currentIndex = caculateScoreBarIndex(mCurrentIndex);
        //计算一下当前的对应该在scorebar上的索引
        switch (questionInfo.questionType) {
            // For these view classes a stored answer is not enough: the view must also report that
            // every part is filled before the slot is marked. The casts assume
            // mCurrentQuestionView belongs to the class that matches the type.
            case 11:
            case 26:
                if (((MatchQuestionView) mCurrentQuestionView).isUserAnswerFilled()) {
                    mScoreBar.setResult(currentIndex, true);
                    questionInfo.hasAudio = true;
                } else {
                    questionInfo.hasAudio = false;
                }

                break;
            case 16:
            case 25:
                if (((SortQuestionView) mCurrentQuestionView).isAllFilled()) {
                    mScoreBar.setResult(currentIndex, true);
                    questionInfo.hasAudio = true;
                } else {
                    questionInfo.hasAudio = false;
                }

                break;
            case 17:
            case 30:
                if (((ReadQuestionView) mCurrentQuestionView).isAllAnswered()) {
                    mScoreBar.setResult(currentIndex, true);
                    questionInfo.hasAudio = true;
                } else {
                    questionInfo.hasAudio = false;
                }
                break;
            // Any other type with a non-empty stored answer counts as answered.
            default:
                questionInfo.hasAudio = true;
                mScoreBar.setResult(currentIndex, true);
                break;
        }
    }

    /**
     * Follows the same branching as nextClick, but neither branch calls saveRestoreAnswer before
     * going back.
     */
    @Override
    protected void previousClick() {
        if (mCurrentQuestionView instanceof IEnQuestionView) {//以下为各种新的题型，他们自己存储自己的答案。
            if (((IEnQuestionView) mCurrentQuestionView).canProceed()) {//需要点击enable的下一页按钮
                super.previousClick();
            }
        } else {//该类题目需要自己记录每道题的答案
            EnQuestionInfo questionInfo = (EnQuestionInfo) getQuestionIf(mCurrentIndex);
            saveAnswerAndCost(questionInfo);
            updateScoreBar(questionInfo);
            super.previousClick();
        }
    }

    @Override
    protected void previousClickImpl() {
        // Does nothing on the first question; otherwise it shows the previous index through
        // showQuestion, which also re-attaches callbacks and restores that question's saved
        // answer.
        if (mCurrentIndex < 1) return;
        showQuestion(mCurrentIndex - 1);
    }

    @Override
    protected int calculateRestoreIndex() {
        // Replays saved records onto the newly loaded questions and returns the saved
        // restoreIndex, or 0 when there is no answer list. Record i is matched to question i by
        // position, and sub-answer j to sub-item j.
        List<RestoreAnswerInfo> subAnswerList = mRestoreHomeworkIf.answerList;
        if (subAnswerList != null) {
            int questionCount = mOnlineQuestionIf.questions.size();
            //答案记录多于题目数时，清空记录
            if (subAnswerList.size() > questionCount) {
                mRestoreHomeworkIf.answerList.clear();
                subAnswerList.clear();
            }
            // scoreIndex advances once per sub-answer, or once per record without sub-answers.
            int scoreIndex = 0;
            long restoreCostTotalTime = 0l;
            for (int i = 0; i < subAnswerList.size(); i++) {
                RestoreAnswerInfo enRestoreAnswerIf = subAnswerList.get(i);
                //这个对应大题有小题
                if (enRestoreAnswerIf.subAnswers != null && enRestoreAnswerIf.subAnswers.size() > 0) {
                    for (int j = 0; j < enRestoreAnswerIf.subAnswers.size(); j++) {
                        RestoreAnswerInfo subRestoreAnswerIf = enRestoreAnswerIf.subAnswers.get(j);
                        if (i >= mOnlineQuestionIf.questions.size()) {
                            break;
                        }
                        EnQuestionInfo enQuestionIf = null;
                        //如果该题，没有子题，则设置题目本身，
                        if (mOnlineQuestionIf.questions.get(i).subItems == null) {
                            enQuestionIf = (EnQuestionInfo) mOnlineQuestionIf.questions.get(i);
                        } else {
                            enQuestionIf = (EnQuestionInfo) mOnlineQuestionIf.questions.get(i).subItems.get(j);
                        }
                        restoreSingleQuestion(subRestoreAnswerIf, enQuestionIf);
                        restoreCostTotalTime += subRestoreAnswerIf.costTime;

                        if (!TextUtils.isEmpty(enQuestionIf.currentAnswerText) && enQuestionIf.hasAudio) {
                            mScoreBar.setResult(scoreIndex, true);
                        }
                        scoreIndex++;
                    }
                } else {
                    //没有小题的题目
                    EnQuestionInfo question = (EnQuestionInfo) mOnlineQuestionIf.questions.get(i);
                    long costTime = enRestoreAnswerIf.costTime;
                    // Audio questions have their JSON answer parsed by restoreSingleQuestion;
                    // other questions store the raw answer and time directly in the maps.
                    if (isAudioQuestion(question)) {
                        restoreSingleQuestion(enRestoreAnswerIf, question);
                    } else {
                        String answer = enRestoreAnswerIf.answer;
                        costTime = enRestoreAnswerIf.costTime;
                        mAnswerMap.put(enRestoreAnswerIf.questionId, answer);
                        mCostTsMap.put(enRestoreAnswerIf.questionId, costTime);
                        question.hasAudio = enRestoreAnswerIf.hasAudio;
                        question.partnerName = answer;
                        question.extraName = answer;
                    }

                    // The slot needs a non-empty raw answer plus the hasAudio flag that was saved
                    // with the record.
                    if (!TextUtils.isEmpty(enRestoreAnswerIf.answer) && question.hasAudio) {
                        mScoreBar.setResult(scoreIndex, true);
                    }
                    scoreIndex++;
                    restoreCostTotalTime += costTime;
                }
            }
            // The earlier time is the saved total minus the time of all replayed answers; for
            // example, mOldCostTime 600000 with replayed costs 120000 and 80000 gives 400000.
            mSingleOldCostTime = mOldCostTime - restoreCostTotalTime;
            return mRestoreHomeworkIf.restoreIndex;
        }
        return 0;
    }

    /**
     * Copies one saved record onto a question. Audio fields come from the JSON answer and are
     * reset when the answer is empty. A JSON parse error skips the remaining copies (isRight,
     * partnerName, updateTime, hasAudio), but the answer and cost are still written to the maps
     * afterwards.
     */
    private void restoreSingleQuestion(RestoreAnswerInfo enRestoreAnswerIf, EnQuestionInfo enQuestionIf) {
        String singleAnswer = enRestoreAnswerIf.answer;
        try {
            enQuestionIf.subQuestionIndex = enRestoreAnswerIf.subQuestionIndex;
            if (!TextUtils.isEmpty(singleAnswer)) {
                JSONObject object = new JSONObject(singleAnswer);
                enQuestionIf.score = object.optInt("audioScore");

                enQuestionIf.currentAnswerText = object.optString("audioUrl");
                enQuestionIf.colorNote = object.optString("colorNote");
                enQuestionIf.appraise = object.optString("appraise");
            } else {
                enQuestionIf.score = 0;
                enQuestionIf.currentAnswerText = "";
                enQuestionIf.colorNote = "";
                enQuestionIf.appraise = "";

            }

            enQuestionIf.isRight = enRestoreAnswerIf.isRight;
            enQuestionIf.partnerName = enRestoreAnswerIf.answer;
            enQuestionIf.updateTime = enRestoreAnswerIf.costTime;
            enQuestionIf.hasAudio = enRestoreAnswerIf.hasAudio;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long costTime = enRestoreAnswerIf.costTime;
        mAnswerMap.put(enQuestionIf.questionId, singleAnswer);
        mCostTsMap.put(enQuestionIf.questionId, costTime);
    }

    private long calculateCostTime(EnQuestionInfo questionInfo) {
        // Measures time since mAnswerStartTs with elapsedRealtime, which is not affected by
        // wall-clock changes, then moves mAnswerStartTs to now so each call measures only its own
        // interval. The result includes any time already stored for the id: 5000 stored plus 3000
        // elapsed returns 8000. It also sets updateTime, but storing the result in mCostTsMap is
        // left to the caller.
        long endTs = SystemClock.elapsedRealtime();
        long costTime = endTs - mAnswerStartTs;
        mAnswerStartTs = endTs;
        if (mCostTsMap.get(questionInfo.questionId) != null) {
            costTime += mCostTsMap.get(questionInfo.questionId);
        }

        questionInfo.updateTime = costTime;
        return costTime;
    }


    /**
     * An empty answer from the view leaves any earlier mAnswerMap entry in place, while the time
     * is always stored.
     */
    private void saveAnswerAndCost(EnQuestionInfo questionInfo) {
        String answer = mCurrentQuestionView.getAnswer();
        questionInfo.partnerName = answer;
        questionInfo.extraName = answer;
        long costTime = calculateCostTime(questionInfo);
        mCostTsMap.put(questionInfo.questionId, costTime);
        if (!TextUtils.isEmpty(answer)) {
            mAnswerMap.put(questionInfo.questionId, answer);
        }
        questionInfo.isRight = mCurrentQuestionView.isRight();
    }


    @Override
    protected void saveRestoreAnswer(QuestionInfo questionInfo) {
        // Does nothing without a restore record or an answer map.
        if (mRestoreHomeworkIf == null || mAnswerMap == null) return;
        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
        String questionId = enQuestionInfo.questionId;
        // For IEnQuestionView questions, subQuestionIndex becomes 1 when the view can proceed and
        // 0 otherwise, and the existing record is looked up by questionTitle2 instead of
        // questionId.
        if (mCurrentQuestionView instanceof IEnQuestionView) {
            if (((IEnQuestionView) mCurrentQuestionView).canProceed()) {
                enQuestionInfo.subQuestionIndex = 1;
            } else {
                enQuestionInfo.subQuestionIndex = 0;
            }
            questionId = enQuestionInfo.questionTitle2;
        }

        int subQuestionIndex = enQuestionInfo.subQuestionIndex;

        RestoreAnswerInfo restoreAnswerIf = mRestoreHomeworkIf.findAnswer(questionId);
        if (restoreAnswerIf == null) {
            restoreAnswerIf = new RestoreAnswerInfo();
            restoreAnswerIf.questionId = questionInfo.questionId;
            restoreAnswerIf.subAnswers = new ArrayList<RestoreAnswerInfo>();
        }
        enQuestionInfo.subQuestionIndex = subQuestionIndex;
        if (questionInfo.subItems != null) {
            // Each sub-item gets a fresh record that is merged into the parent. Only the last
            // sub-item's time is recomputed here; the others keep the updateTime set when they
            // were answered. A sub-item with no saved answer is recorded with zero time.
            for (int i = 0; i < questionInfo.subItems.size(); i++) {
                EnQuestionInfo subQuestionInfo = (EnQuestionInfo) questionInfo.subItems.get(i);
                subQuestionInfo.subQuestionIndex = subQuestionIndex;
                RestoreAnswerInfo answerIf = new RestoreAnswerInfo();
                answerIf.questionId = subQuestionInfo.questionId;
                answerIf.redoAnswerId = subQuestionInfo.redoAnswerId;
                if (i == questionInfo.subItems.size() - 1) {
                    long costTime = calculateCostTime(subQuestionInfo);
                    subQuestionInfo.updateTime = costTime;
                }
                answerIf.costTime = subQuestionInfo.updateTime;
                String subAnswer = mAnswerMap.get(subQuestionInfo.questionId);
                if (TextUtils.isEmpty(subAnswer)) {
                    answerIf.costTime = 0l;
                }
                answerIf.answer = subAnswer;
                answerIf.isRight = subQuestionInfo.isRight;
                answerIf.subQuestionIndex = subQuestionIndex;
                answerIf.hasAudio = subQuestionInfo.hasAudio;
                restoreAnswerIf.mergeSubAnswer(answerIf);
            }
        } else {
            restoreAnswerIf.redoAnswerId = questionInfo.redoAnswerId;
            restoreAnswerIf.answer = mAnswerMap.get(questionInfo.questionId);
            // Without sub-items, the parent record holds the answer, time and flags itself; this
            // calculateCostTime call also restarts the answer timer.
            restoreAnswerIf.costTime = calculateCostTime(enQuestionInfo);
            restoreAnswerIf.isRight = questionInfo.isRight;
            restoreAnswerIf.hasAudio = enQuestionInfo.hasAudio;
        }
        mRestoreHomeworkIf.addAnswer(restoreAnswerIf);
        mRestoreHomeworkIf.answerDuration = (int) getDuration();
        // Any pending message 1 is removed before a new one is sent, so repeated saves leave at
        // most one such message queued from this path.
        mIoHandler.removeMessages(1);
        mIoHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    protected void exitSave() {
        if (mRestoreHomeworkIf != null) {
            //记录数与恢复位置不一致时，保存当前位置
            if (mRestoreHomeworkIf.answerList.size() != mRestoreHomeworkIf.restoreIndex) {
                mRestoreHomeworkIf.restoreIndex = mCurrentIndex;
                mRestoreHomeworkIf.status = 2;
            }
        }
        super.exitSave();

    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        // calculateRestoreIndex uses this to choose JSON parsing over raw storage when replaying
        // answers.
        if (questionInfo.questionType == 38
                || questionInfo.questionType == 39
                || questionInfo.questionType == 37
                || questionInfo.questionType == 40
                || questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20
        ) {
            return true;
        } else {
            return super.isAudioQuestion(questionInfo);
        }
    }

    /**
     * Shared with the sub-index callback. Missing keys become empty text or 0, and a malformed
     * string only prints the stack trace, leaving every field unchanged.
     */
    public void parseQuestionAnswer(String answer, EnQuestionInfo enQuestionInfo) {
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONObject object = new JSONObject(answer);
                enQuestionInfo.score = object.optInt("audioScore");
                enQuestionInfo.currentAnswerText = object.optString("audioUrl");
                enQuestionInfo.colorNote = object.optString("colorNote");
                enQuestionInfo.appraise = object.optString("appraise");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据回调，来控制上一页和下一页的可用和置灰。
     *
     * @param isCanNext
     */
    protected void updatePreAndNextBtnStatus(boolean isCanNext) {
        // The previous button is disabled together with next, so neither direction is available
        // until the view allows it; only the previous button's text colour is switched between two
        // values.
        mTvNextBtn.setEnabled(isCanNext);
        mTvPreviewBtn.setEnabled(isCanNext);
        int preColor = isCanNext ? 0xFF5EBAFF : 0xFFB7D3E8;
        mTvPreviewBtn.setTextColor(preColor);
    }

    @Override
    public void finish() {
        // Before the base finish runs, the current non-IEnQuestionView question gets its answer,
        // time and score bar state saved as in nextClick, though without a restore record; voice
        // views have already stored theirs through their callback.
        if (mCurrentQuestionView != null) {
            if (!(mCurrentQuestionView instanceof IEnQuestionView)) {
                EnQuestionInfo questionInfo = (EnQuestionInfo) getQuestionIf(mCurrentIndex);
                saveAnswerAndCost(questionInfo);
                updateScoreBar(questionInfo);
            }

        }
        super.finish();
    }

}
