/*
 * Runs the English homework player on top of PlayEnHwBaseFragment, adding voice questions (types
 * 18, 19 and 20), fill-blank and select-sentence views (types 60 and 61) and timed listen-text
 * questions (type 21). On view creation it reads the question set from the fragment arguments and
 * drops adaptive type-6 questions missing from a saved per-user selection. showQuestion then
 * starts the per-question countdowns and, for voice questions, attaches a sub-item listener that
 * records each sub-answer through recordAnswer, which merges it into mRestoreHomeworkIf and posts
 * a save message to mIoHandler. calculateRestoreIndex rebuilds answers, costs and the score bar
 * from that restore data to choose where to resume, while onRefresh drives the time display.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.question.ListenTextQuestionView;
import com.cyvorio.enmodule.playnative.dialog.PlayHWHolidayHintDialog;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.EnFillBlanksQuestionView;
import com.cyvorio.rc.commons.player.question.EnSelectSentenceQuestionView;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayEnHWFragment extends PlayEnHwBaseFragment {
    /**
     * Countdown shown over a voice question that has no appraisal yet; its layout is shown and
     * hidden by updateVoiceTimeCount.
     */
    @AttachViewStrId("tcdv_voice")
    TimerCountDownView voiceTimeCountDownView;
    @AttachViewStrId("layout_voice_time_count")
    RelativeLayout voiceTimeCountLayout;
    /**
     * Question set read from the arguments in onCreateViewImpl; its questions list is filtered in
     * place, and its size and positions are used for the progress text, the restore bounds and the
     * type-21 check.
     */
    private OnlineNewEnQuestionInfo onlineQuestionInfo;

    /**
     * Outside the teacher app this returns true as soon as any loaded question is an audio
     * question; in every other case the base class decides.
     */
    @Override
    public boolean canShowVoiceHelp() {
        if (!EnUtils.isTeacherApp()) {
            for (QuestionInfo info : mQuestionIfList) {
                if (isAudioQuestion(info)) {
                    return true;
                }
            }
        }
        return super.canShowVoiceHelp();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The base view is created first; the arguments bundle is then read directly, so it must
        // be present.
        View view = super.onCreateViewImpl(savedInstanceState);
        Bundle bundle = getArguments();
        isSummerHoliday = bundle.getBoolean("bundle_args_summer_holiday", false);
        onlineQuestionInfo = (OnlineNewEnQuestionInfo) bundle.getSerializable("bundle_args_question_info");
        // The summer-holiday homework id is copied before filtering, so the selection key
        // uses the same id as the index-change check.
        if (isSummerHoliday && onlineQuestionInfo != null) {
            onlineQuestionInfo.homeworkId = mHomeworkId;
        }
        // Filtering edits onlineQuestionInfo.questions in place, so every later size or position
        // lookup on it sees the filtered list.
        if (onlineQuestionInfo != null)
            removeUnlistedQuestions(onlineQuestionInfo.questions);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        showVoiceHelp();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // No class-based friends are given; friends are named only by the string ids below.
        return null;
    }


    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Friends are given as nine fully qualified class names in string form.
        return new String[]{
                "com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.english.EnSHOverviewFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.english.EnSummerHolidayGatherFragment",
        };
    }

    /**
     * Shows the voice countdown only for voice questions that have sub-items; any other question
     * hides the layout and cancels a running countdown.
     */
    private void updateVoiceTimeCount(int position) {
        QuestionInfo questionInfo = getQuestionIf(position);
        if (questionInfo == null || questionInfo.subItems == null || questionInfo.subItems.size() <= 0
            || (questionInfo.questionType != 18
            && questionInfo.questionType != 19
            && questionInfo.questionType != 20)) {
            voiceTimeCountLayout.setVisibility(View.GONE);
            voiceTimeCountDownView.cancelCountDown();
            return;
        }

        // A first sub-item that already has appraise text, as restored by calculateRestoreIndex,
        // returns early and leaves the layout and timer as they are.
        if (!TextUtils.isEmpty(questionInfo.subItems.get(0).appraise)) {
            return;
        }

        voiceTimeCountLayout.setVisibility(View.VISIBLE);
        // When the countdown ends the layout is hidden, and if the current view is a voice view it
        // is asked to show its guide.
        voiceTimeCountDownView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                voiceTimeCountLayout.setVisibility(View.GONE);
                voiceTimeCountDownView.cancelCountDown();
                if (mCurrentQuestionView instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView)mCurrentQuestionView).showGuideIfNeeded();
                }
            }
        });
        voiceTimeCountDownView.startCountDown();
    }

    /**
     * 按已选题目列表，移除未被选中的题目
     */
    private void removeUnlistedQuestions(final List<QuestionInfo> questionInfoList) {
        // Same key as in onQuestionIndexChange, built from the homework id and the current user
        // id; a null or empty saved list means nothing is removed.
        String key = "selected_question" + onlineQuestionInfo.homeworkId + Utils.getCurrentUserId();
        List<String> selectedList = AppPreferences.getStringList(key);
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }

        // Matches are gathered first and removed afterwards, because removing from the list inside
        // the for-each would throw ConcurrentModificationException.
        List<QuestionInfo> removeList = new ArrayList<>();
        for (QuestionInfo itemQuestionInfo : questionInfoList) {
            // Only adaptive type-6 questions whose id is absent from the saved list are dropped;
            // for example, with saved ids a and c, adaptive type-6 questions a, b and c lose only
            // b.
            if (itemQuestionInfo.questionType == 6 && itemQuestionInfo.isAdapt
                    && !selectedList.contains(itemQuestionInfo.questionId)) {
                removeList.add(itemQuestionInfo);
            }
        }

        for (QuestionInfo removeQuestionInfo : removeList) {
            // List.remove(Object) deletes the first element equal to the given one.
            questionInfoList.remove(removeQuestionInfo);
        }
    }

    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        // Types 60 and 61 get their dedicated views built with mParagraphStyle; all other types
        // use the base view.
        switch (questionInfo.questionType) {
            case 60:
                return new EnFillBlanksQuestionView(getContext(), mParagraphStyle);
            case 61:
                return new EnSelectSentenceQuestionView(getContext(), mParagraphStyle);
            default:
                return super.getQuestionView(questionInfo);
        }
    }

    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        // After the base adds the view, audio questions with sub-items have every non-empty
        // sub-question audio URL downloaded ahead of time with no callback; the cast requires an
        // EnglishVoiceQuestionView for each such question.
        super.addQuestionView(questionView, questionInfo);
        if (isAudioQuestion(questionInfo) && questionInfo.subItems != null && !questionInfo.subItems.isEmpty()) {
            EnglishVoiceQuestionView view = (EnglishVoiceQuestionView) questionView;

            EnVoiceQuestionInfo voiceQuestionInfo = view.getEnVoiceQuestionInfo();
            List<String> audioUrls = new ArrayList<>();
            for (EnVoiceQuestionInfo questionInfo1 : voiceQuestionInfo.subQuestions) {
                if (questionInfo1.voiceInfo != null && !TextUtils.isEmpty(questionInfo1.voiceInfo.audioUrl)) {
                    audioUrls.add(questionInfo1.voiceInfo.audioUrl);
                }
            }
            EnAudioDownloadHelper.getInstance().downloadAudios(audioUrls, null);
        }
    }

    @Override
    protected boolean isCustmoziedView(QuestionInfo questionInfo) {
        // Types 60 and 61 are marked custom, and buildQuestionView builds views only for these two
        // types.
        if (questionInfo.questionType == 60
                || questionInfo.questionType == 61) {
            return true;
        }
        return super.isCustmoziedView(questionInfo);
    }

    @Override
    protected View buildQuestionView(IQuestionView iQuestionView, QuestionInfo questionInfo) {
        // Each branch casts both the view and the question to the types created in
        // getQuestionView; every other type returns null.
        if (questionInfo.questionType == 60) {
            return ((EnFillBlanksQuestionView) iQuestionView).showQuestion((EnQuestionInfo) questionInfo);
        } else if (questionInfo.questionType == 61) {
            return ((EnSelectSentenceQuestionView) iQuestionView).showQuestion((EnQuestionInfo) questionInfo);
        }
        return null;
    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        // Types 18, 19 and 20 count as audio here in addition to whatever the base class accepts.
        if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            return true;
        }
        return super.isAudioQuestion(questionInfo);
    }

    @Override
    public void onDestroyViewImpl() {
        // Teardown after the base: the IO looper stops, audio stops, the last-time countdown is
        // cancelled and the shared audio downloader is released.
        super.onDestroyViewImpl();
        // Quitting the IO looper safely lets pending answer saves finish before it ends.
        if (mIoHandler != null) {
            mIoHandler.getLooper().quitSafely();
        }
        getUIFragmentHelper().stopAudio();
        mTimerCountDownView.cancelCountDown();
        EnAudioDownloadHelper.getInstance().release();
    }

    @Override
    protected boolean onRefresh() {
        // Returns false when there is no question info, and also after an automatic submit when
        // time runs out.
        if (onlineQuestionInfo == null) {
            return false;
        }
        // Elapsed time is the current session duration plus the cost carried over from earlier
        // sessions.
        long costMillis = getDuration() + mOldCostTime;
        if (isFromWrong()) {
            // Wrong-question mode counts down, defaulting to 180 seconds; the default is written
            // back so later ticks reuse it. For example, with 180 seconds allowed and 175,000 ms
            // spent, 5 seconds are left and the text starts flashing.
            if (onlineQuestionInfo.allowSeconds <= 0) {
                onlineQuestionInfo.allowSeconds = 180;
            }
            int secondsLeft = onlineQuestionInfo.allowSeconds - (int) costMillis / 1000;
            mTvCost.setText(DateUtil.formatMinutesSeconds(secondsLeft));
            if (secondsLeft <= 10) {
                // In the last ten seconds the text color swaps every 500 ms, because costMillis/500
                // flips between odd and even.
                int color = costMillis / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea;
                mTvCost.setTextColor(color);
            }
            // At zero or below the homework is submitted with auto set to true.
            if (secondsLeft <= 0) {
                onSubmit(true);
                return false;
            }
        } else {
            // Other modes show the elapsed seconds counting up.
            mTvCost.setText(DateUtil.formatMinutesSeconds((int) (costMillis / 1000)));
        }
        return true;
    }

    @Override
    protected void onSubmit(boolean auto) {
        super.onSubmit(auto);
    }

    @Override
    protected HashMap<String, String> buildParams() {
        // Request parameters are the subject, the homework type as the english value, and the
        // question type, all sent as strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", mSubjectType + "");
        params.put("english", onlineQuestionInfo.homeworkType + "");
        params.put("questionType", mQuestionType);
        return params;
    }

    @Override
    protected boolean onQuestionIndexChange(int position) {
        QuestionInfo questionInfo = getQuestionIf(position);
        if (questionInfo == null) {
            return false;
        }

        String key = "selected_question" + onlineQuestionInfo.homeworkId + Utils.getCurrentUserId();
        List<String> selectedList = AppPreferences.getStringList(key);
        if (selectedList != null && !selectedList.isEmpty()) {
            return false;
        }

        // Progress is one-based over the filtered list, so position 2 of 10 questions reads
        // "3/10".
        mTvProgress.setText((position + 1) + "/" + onlineQuestionInfo.questions.size());

        // The holiday hint appears once per fragment, on the first adaptive question reached; the
        // timer is stopped and the time text redrawn once before a dialog that ignores outside
        // touches and the back key is shown.
        if (isHolidayHomework() && !isShownHolidayHint && questionInfo.isAdapt) {
            isShownHolidayHint = true;
            stopRefresh();
            onRefresh();
            PlayHWHolidayHintDialog dialog = FrameDialog.createCenterDialog(getActivity(), PlayHWHolidayHintDialog.class, 30);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCanKeyBack(false);
            dialog.show(this);
        }
        return super.onQuestionIndexChange(position);
    }

    @Override
    protected void updateScoreAndSave(int position, boolean right, long costMills) {
        QuestionInfo questionInfo = getQuestionIf(position);
        int score = position;
        for (int i = 0; i < position; i++) {
            QuestionInfo questionInfo1 = mQuestionIfList.get(i);
            if (questionInfo1 != null && questionInfo1.subItems != null && questionInfo1.subItems.size() > 0
                && (questionInfo1.questionType == 18
                || questionInfo1.questionType == 19
                || questionInfo1.questionType == 20)) {
                score += (questionInfo1.subItems.size() - 1);
            }
        }

        // Wrong-question mode does not touch the score bar; it plays the hint and animates the
        // progress bar after a wrong answer.
        if (isFromWrong()) {
            playAnswerHint(right, questionInfo);
            if (!right) {
                mSpbProgress.animateProgress(this.getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            mScoreBar.setResult(score, right);
            // For type 21 the sound and hint play only at the position equal to the type-21 count
            // minus one; with three type-21 questions that is position 2.
            if (questionInfo.questionType == 21) {
                if (position == getQuestionByType(21).size() - 1) {
                    getUIFragmentHelper().playAudio(right ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                    playAnswerHint(right, questionInfo);
                }
            } else {
                getUIFragmentHelper().playAudio(right ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                playAnswerHint(right, questionInfo);
            }
        }
        // The answer is saved only when the position resolves to a question.
        if (questionInfo != null) {
            saveRestoreAnswer(questionInfo, costMills, right);
        }
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... param) {
        BaseObject resuest;
        resuest = super.onProcess(type, what, param);
        return resuest;
    }

    /**
     * Message code posted to mIoHandler to ask for the restore data to be saved.
     */
    private static final int MSG_SAVE_ANSWER = 1;
    /**
     * Does nothing unless both the restore object and the answer map exist; the group key starts
     * with the voice type number and then adds the section ids and title, leaving out
     * fourthSectionId when homeworkQuestionType2 is "35".
     */
    private void recordAnswer(int questionIndex, QuestionInfo questionInfo, long costMills, boolean isRight) {
        if (mRestoreHomeworkIf == null || mAnswerMap == null) {
            return;
        }
        String questionType = "";

        if (questionInfo.questionType == 18) {
            questionType = "18";
        } else if (questionInfo.questionType == 19) {
            questionType = "19";
        } else if (questionInfo.questionType == 20) {
            questionType = "20";
        }
        if (questionInfo instanceof EnQuestionInfo) {
            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
            if (TextUtils.equals(onlineQuestionInfo.homeworkQuestionType2, "35")) {
                questionType = questionType + enQuestionInfo.thirdSectionId + enQuestionInfo.questionTitle2;
            } else {
                questionType = questionType + enQuestionInfo.thirdSectionId + enQuestionInfo.fourthSectionId + enQuestionInfo.questionTitle2;

            }
        }
        // The existing group for this key is reused, or a new one with an empty sub-answer list is
        // created.
        RestoreAnswerInfo levelRestoreAnswerInfo = mRestoreHomeworkIf.findAnswer(questionType);
        if (levelRestoreAnswerInfo == null) {
            levelRestoreAnswerInfo = new RestoreAnswerInfo();
            levelRestoreAnswerInfo.questionId = questionType;
            levelRestoreAnswerInfo.subAnswers = new ArrayList<>();
        }
        // The answer text comes from mAnswerMap, so callers must store it there before calling, as
        // onSubIndexChanged does.
        String answer = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo restoreAnswerInfo = new RestoreAnswerInfo();
        restoreAnswerInfo.questionId = questionInfo.questionId;
        restoreAnswerInfo.redoAnswerId = questionInfo.redoAnswerId;
        restoreAnswerInfo.answer = answer;
        restoreAnswerInfo.cost = costMills;
        restoreAnswerInfo.isRight = isRight;
        levelRestoreAnswerInfo.mergeSubAnswer(restoreAnswerInfo);

        // The group is added back even if it was found above, so the restore object holds the
        // merged sub-answers.
        mRestoreHomeworkIf.addAnswer(levelRestoreAnswerInfo);
        // Cost is taken from getDuration() plus the old cost from earlier sessions.
        mRestoreHomeworkIf.costTime = (int) (getDuration() + mOldCostTime);
        // Pending save messages are removed before one new message is sent, so quick answers in a
        // row queue a single save of the latest state.
        mIoHandler.removeMessages(MSG_SAVE_ANSWER);
        mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();
    }

    @Override
    protected void showQuestion(final int position) {
        // After the base shows the question, a position past the end of the list stops here,
        // before the countdowns and casts below.
        super.showQuestion(position);

        if (position >= mQuestionIfList.size()) {
            return;
        }
        updateVoiceTimeCount(position);
        startLastTimeCountDown(position);
        final QuestionInfo questionInfo = getQuestionIf(position);
        // For voice types the current view must be an EnglishVoiceQuestionView, because the cast
        // below is unchecked.
        if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            ((EnglishVoiceQuestionView) mCurrentQuestionView).setSubIndexChangeListener(
                    new IEnQuestionView.SubIndexChangeListener() {
                        @Override
                        public void onIndexChanged(int questionIndex, int subItemIndex, boolean isSubQuestionRight) {

                        }

                        @Override
                        public void onSubIndexChanged(int questionIndex, int subItemIndex, boolean isAllSubDone, boolean isSubQuestionRight) {
                            // Each finished sub-item is timed, stored in mAnswerMap, recorded and
                            // scored here; the base slot is the position plus sub-item count minus
                            // one for every earlier question that has sub-items.
                            if (getQuestionIf(position) == null) {
                                return;
                            }
                            int score = position;
                            if (position > 0) {
                                for (int i = 0; i < position; i++) {
                                    QuestionInfo questionInfo1 = getQuestionIf(i);
                                    if (questionInfo1.subItems != null) {
                                        score += questionInfo1.subItems.size() - 1;
                                    }
                                }
                            }
                            final QuestionInfo subQuestionInfo = getQuestionIf(position).subItems.get(subItemIndex);
                            // Cost is the time since mAnswerStartTs minus pauses, added to any
                            // earlier cost for this sub-question; starting at 10,000 ms, ending at
                            // 25,000 ms with 3,000 ms paused adds 12,000 ms. The start is then
                            // reset to now for the next sub-item.
                            long currentTs = SystemClock.elapsedRealtime();
                            long costMills = (currentTs - mAnswerStartTs) - mAnswerPauseDuration;
                            mAnswerStartTs = currentTs;
                            if (mCostTsMap.get(subQuestionInfo.questionId) != null) {
                                costMills = mCostTsMap.get(subQuestionInfo.questionId) + costMills;
                            }
                            mCostTsMap.put(subQuestionInfo.questionId, costMills);
                            // The view's JSON for this sub-item goes into mAnswerMap before
                            // recordAnswer reads it from there.
                            String originalAnswer = ((EnglishVoiceQuestionView) mCurrentQuestionView).getItemJson(subItemIndex);
                            mAnswerMap.put(subQuestionInfo.questionId, originalAnswer);
                            subQuestionInfo.isRight = isSubQuestionRight;
                            //记录用户答案
                            if (subQuestionInfo != null) {
                                recordAnswer(position, subQuestionInfo, mCostTsMap.get(subQuestionInfo.questionId), isSubQuestionRight);
                            }
                            // Exam mode marks a right result and plays the coin sound only once
                            // all sub-items are done; wrong-question mode only animates progress
                            // after a wrong sub-item.
                            if (isFromExam()) {
                                if (isAllSubDone) {
                                    mScoreBar.setResult(score + subItemIndex, true);
                                    getUIFragmentHelper().playAudio(
                                            "music/coins_collect_01.mp3");
                                }
                            } else if (isFromWrong()) {
                                if (!isSubQuestionRight) {
                                    mSpbProgress.animateProgress(
                                            getResources().getColor(
                                                    R.color.color_main_50), 500, 1);
                                }
                            } else {
                                // Other modes mark each sub-item's slot; once all are done, voice
                                // types count as right when getScore finds at least one right
                                // sub-item.
                                mScoreBar.setResult(score + subItemIndex, isSubQuestionRight);
                                if (subQuestionInfo.questionType != 13) {
                                    if (isAllSubDone) {
                                        int sroceCount = getScore(getQuestionIf(position));
                                        isSubQuestionRight = subQuestionInfo.questionType == 18
                                                || subQuestionInfo.questionType == 19
                                                || subQuestionInfo.questionType == 20 ? sroceCount > 0 : isSubQuestionRight;
                                        getUIFragmentHelper().playAudio(isSubQuestionRight
                                                        ? "music/coins_collect_01.mp3"
                                                        : "music/golden_haus_drop_02.mp3");
                                        playAnswerHint(isSubQuestionRight, getQuestionIf(position));
                                    }
                                }
                            }
                            clearAnswerPauseTs();
                        }
                    });
        }
    }

    @Override
    protected int calculateRestoreIndex() {
        // Wrong-question mode always starts at the first question.
        if (isFromWrong()) {
            return 0;
        }
        List<RestoreAnswerInfo> answerInfoList = mRestoreHomeworkIf.answerList;
        if (answerInfoList != null) {
            int size = onlineQuestionInfo.questions.size();
            // A restore list longer than the question list is cleared; both calls clear the same
            // list object.
            if (answerInfoList.size() > size) {
                mRestoreHomeworkIf.answerList.clear();
                answerInfoList.clear();
            }
            int score = 0;
            int index = 0;
            long totalCostTs = 0;
            // Each group lowers index when it is incomplete, and the last group lowers it even
            // when it is complete; with a complete first group and a last group holding 2 of 4
            // sub-answers, index is -1 and the resume index is 1.
            for (int i = 0; i < answerInfoList.size(); i++) {
                RestoreAnswerInfo levelRestoreAnswerInfo = answerInfoList.get(i);
                if (levelRestoreAnswerInfo.subAnswers != null) {
                    //题型由二级题型组成的答案
                    int subSize = levelRestoreAnswerInfo.subAnswers.size();
                    int allSubSize = onlineQuestionInfo.questions.get(i).subItems.size();
                    if (i == answerInfoList.size() - 1) {
                        if (subSize <= allSubSize) {
                            index--;
                        }
                    } else if (subSize < allSubSize) {
                        index--;
                    }
                    // Each sub-answer's JSON restores score, audio URL, color note and appraisal
                    // onto the matching sub-item; a parse error is printed and skipped, but the
                    // answer, the cost and a score-bar slot are still recorded.
                    for (int j = 0; j < levelRestoreAnswerInfo.subAnswers.size(); j++) {
                        RestoreAnswerInfo restoreAnswerInfo = levelRestoreAnswerInfo.subAnswers.get(j);
                        String answer = restoreAnswerInfo.answer;
                        if (!TextUtils.isEmpty(answer)) {
                            try {
                                JSONObject jsonObject = new JSONObject(answer);
                                QuestionInfo questionInfo = onlineQuestionInfo.questions.get(i).subItems.get(j);
                                questionInfo.score = jsonObject.optInt("audioScore");
                                questionInfo.currentAnswerText = jsonObject.optString("audioUrl");
                                questionInfo.colorNote = jsonObject.optString("colorNote");
                                questionInfo.appraise = jsonObject.optString("appraise");
                                questionInfo.isRight = restoreAnswerInfo.isRight;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        long cost = restoreAnswerInfo.cost;
                        mAnswerMap.put(restoreAnswerInfo.questionId, answer);
                        mCostTsMap.put(restoreAnswerInfo.questionId, cost);
                        // Every restored answer fills the next score-bar slot, and exam mode shows
                        // each one as right.
                        mScoreBar.setResult(score++, isFromExam() ? true : restoreAnswerInfo.isRight);
                        totalCostTs += cost;
                    }
                } else {
                    String answer = levelRestoreAnswerInfo.answer;
                    long cost = levelRestoreAnswerInfo.cost;
                    mAnswerMap.put(levelRestoreAnswerInfo.questionId, answer);
                    mCostTsMap.put(levelRestoreAnswerInfo.questionId, cost);
                    mScoreBar.setResult(score++, isFromExam() ? true : levelRestoreAnswerInfo.isRight);
                    totalCostTs += cost;
                }
            }
            // The total restored per-answer cost is subtracted from the old cost to get
            // mSingleOldCostTime.
            mSingleOldCostTime = mOldCostTime - totalCostTs;
            int restoreIndex = index + answerInfoList.size();
            // When every question already has a saved answer, a last question of type 21 or an
            // audio type is reopened; otherwise the homework is submitted automatically.
            if (answerInfoList.size() > 0 && restoreIndex == mRestoreHomeworkIf.questionList.size()) {
                QuestionInfo questionInfo = mRestoreHomeworkIf.questionList.get(restoreIndex - 1);
                if (questionInfo.questionType == 21 || isAudioQuestion(questionInfo)) {
                    --restoreIndex;
                } else {
                    onSubmit(true);
                }
            }
            return restoreIndex;
        }

        // A null answer list starts from the first question.
        return 0;
    }

    @Override
    protected void playAnswerHint(boolean isRight, QuestionInfo questionInfo) {
        // Answer hints play only in the teacher app; in every other app this returns without
        // calling the base class.
        if (!EnUtils.isTeacherApp()) {
            return;
        }
        super.playAnswerHint(isRight, questionInfo);
    }

    @Override
    public int getScore(QuestionInfo questionInfo) {
        // Adaptive questions score 0 and type 21 scores the number of type-21 questions; an audio
        // question with sub-items scores its right sub-items, so 2 right out of 3 gives 2, and
        // anything else scores 1.
        if (questionInfo.isAdapt) {
            return 0;
        } else if (questionInfo.questionType == 21) {
            return getQuestionByType(21).size();
        } else if (isAudioQuestion(questionInfo) && questionInfo.subItems != null) {
            int score = 0;
            for (QuestionInfo subQuestion : questionInfo.subItems) {
                if (subQuestion.isRight) {
                    score++;
                }
            }
            return score;
        }
        return 1;
    }

    @Override
    protected QuestionInfo getCurrentQuestionInfo(int index, int subIndex) {
        QuestionInfo currentInfo = super.getCurrentQuestionInfo(index, subIndex);
        // For type 60 the sub-question at subIndex is returned in place of the parent.
        if (currentInfo.questionType != 60) {
            return currentInfo;
        }
        return currentInfo.subQuestions.get(subIndex);
    }

    private void startLastTimeCountDown(int position) {
        // Runs only when the question at this position is type 21; it shows the three-image
        // countdown overlay, and when the countdown finishes it starts the listen-text view from
        // mStartIndex.
        if (onlineQuestionInfo.questions.get(position).questionType == 21) {
            mTimerCountDownView.setImages(R.drawable.listen_text_last_time_one, R.drawable.listen_text_last_time_two, R.drawable.listen_text_last_time_three);
            mTimerCountDownView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    mLlLastTime.setVisibility(View.GONE);
                    mTimerCountDownView.cancelCountDown();
                    ((ListenTextQuestionView) mCurrentQuestionView).playFromIndex(mStartIndex);
                }
            });
            mLlLastTime.setVisibility(View.VISIBLE);
            // Setting a click listener makes the overlay clickable, so taps land on it rather than
            // on the views beneath; the handler only reports the click to the GrowingIO agent.
            mLlLastTime.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });
            mTimerCountDownView.startCountDown();
        }
    }
}
