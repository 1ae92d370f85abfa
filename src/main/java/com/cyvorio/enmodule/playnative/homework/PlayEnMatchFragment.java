/*
 * Runs an English homework or timed match session on top of PlayEnMatchBaseFragment by overriding
 * its hooks for setup, timing, scoring, saving and submission. On creation it reads the question
 * info and rematch flag from the arguments and drops unselected adaptive items. For a match, each
 * refresh counts down from matchTime and submits when the time reaches zero. Audio questions of
 * types 18, 19 and 20 hold several sub-items. Their view reports each answered sub-item through a
 * listener, which saves restore data through a looper handler and updates a score bar whose slots
 * count every sub-item, so scoring, saving and submission share the maps and timestamps kept by
 * the base class.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.question.ListenTextQuestionView;
import com.cyvorio.enmodule.playnative.dialog.PlayHWHolidayHintDialog;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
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

@Scene("PlayEnMatchFragment")
public class PlayEnMatchFragment extends PlayEnMatchBaseFragment {
    /**
     * Deserialized question set for the session; most overrides dereference it without a null
     * check, so they assume onCreateViewImpl found it.
     */
    private OnlineNewEnQuestionInfo mOnlineQuestionIf;
    /**
     * Zero on a first attempt; any other value selects the rematch timing and the rematch exit
     * text.
     */
    private int isReMatch;
    /**
     * Preference key whose stored int stays 0 until the match guide has been shown once.
     */
    private final String TYPE_MATCH_GUIDE = "type_match_gduide";
    @AttachViewStrId("layout_voice_time_count")
    RelativeLayout voiceTimeCountLayout;
    @AttachViewStrId("tcdv_voice")
    TimerCountDownView voiceTimeCountView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = super.onCreateViewImpl(savedInstanceState);
        // Read before the base view logic uses the questions, so removed items never get a view or
        // a score slot.
        isReMatch =  getArguments().getInt("bundle_args_homework_rematch");
        mOnlineQuestionIf = (OnlineNewEnQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        if (mOnlineQuestionIf != null){
            removeUnselectedItem(mOnlineQuestionIf.questions);
        }
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        showLastTimeView(mStartIndex);
    }

    /**
     * Shows a countdown overlay before a type-21 question when the set has dot-read questions;
     * when it finishes, the overlay hides and the current view, cast to ListenTextQuestionView,
     * plays from mStartIndex.
     */
    private void showLastTimeView(int index) {
        if (mOnlineQuestionIf.hasDotReadQuestions
                && mOnlineQuestionIf.questions.get(index).questionType == 21) {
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
            // swallow clicks while the countdown overlay is shown
            mLlLastTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            mTimerCountDownView.startCountDown();
        }
    }
    /**
     * Shows the voice countdown only for an audio question whose first sub-item has no appraise
     * text yet; on finish it asks an EnglishVoiceQuestionView to show its guide. Any other
     * question hides the countdown and cancels it, while an appraised audio question leaves the
     * countdown unchanged.
     */
    private void showVoiceTimeView(int index){
        QuestionInfo questionInfo = getQuestionIf(index);
        if (questionInfo == null || questionInfo.subItems == null || questionInfo.subItems.size() <= 0
                || (questionInfo.questionType != 18
                && questionInfo.questionType != 19
                && questionInfo.questionType != 20)){
            voiceTimeCountLayout.setVisibility(View.GONE);
            voiceTimeCountView.cancelCountDown();
        } else if (TextUtils.isEmpty(questionInfo.subItems.get(0).appraise)){
            voiceTimeCountLayout.setVisibility(View.VISIBLE);
            voiceTimeCountView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    voiceTimeCountLayout.setVisibility(View.GONE);
                    voiceTimeCountView.cancelCountDown();
                    if (mCurrentQuestionView instanceof EnglishVoiceQuestionView){
                        ((EnglishVoiceQuestionView) mCurrentQuestionView).showGuideIfNeeded();
                    }
                }
            });
            voiceTimeCountView.startCountDown();
        }
    }

    /**
     * 去掉未选中的子题
     */
    private void removeUnselectedItem(List<QuestionInfo> questionInfoList) {
        // The selection is stored per homework and user, so another user's choices never filter
        // this list.
        List<String> selectedItem = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        // With no saved selection every item is kept.
        if (selectedItem == null || selectedItem.isEmpty()) {
            return;
        }
        // Items are collected first and removed afterwards, because removing inside the for-each
        // loop would throw a ConcurrentModificationException.
        List<QuestionInfo> questionInfosToRemove = new ArrayList<>();
        for (QuestionInfo item : questionInfoList) {
            // Only adaptive type-6 items can be dropped. For example, with selection [a] and
            // adaptive type-6 items a and b, only b is removed.
            if (item.questionType == 6 && item.isAdapt && !selectedItem.contains(item.questionId)) {
                questionInfosToRemove.add(item);
            }
        }

        for (QuestionInfo removeItem : questionInfosToRemove) {
            questionInfoList.remove(removeItem);
        }
    }

    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        super.addQuestionView(questionView, questionInfo);
        // Audio questions without sub-items skip the prefetch, and the view must be an
        // EnglishVoiceQuestionView for the cast below.
        if (isAudioQuestion(questionInfo) && questionInfo.subItems != null && !questionInfo.subItems.isEmpty()) {
            EnVoiceQuestionInfo voiceQuestionInfo = ((EnglishVoiceQuestionView) questionView).getEnVoiceQuestionInfo();
            List<String> audioUrls = new ArrayList<>();
            for (EnVoiceQuestionInfo info : voiceQuestionInfo.subQuestions) {
                // Sub-questions with no voice info or an empty URL are skipped.
                if (info.voiceInfo != null && !TextUtils.isEmpty(info.voiceInfo.audioUrl)) {
                    audioUrls.add(info.voiceInfo.audioUrl);
                }
            }
            // Starts downloading every collected URL with no callback, so playback later can find
            // the files ready.
            EnAudioDownloadHelper.getInstance().downloadAudios(audioUrls, null);
        }
    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        // Types 18, 19 and 20 count as audio here, and any other type is left to the base rule.
        if (questionInfo.questionType == 18 || questionInfo.questionType == 19 ||
                questionInfo.questionType == 20) {
            return true;
        } else {
            return super.isAudioQuestion(questionInfo);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The IO handler's looper is ended together with the view, after the save messages already
        // queued.
        if (mIoHandler != null) {
            mIoHandler.getLooper().quitSafely();
        }
        // Audio and the last-time countdown are stopped so no callback reaches the destroyed
        // views.
        getUIFragmentHelper().stopAudio();
        mTimerCountDownView.cancelCountDown();

        // Frees the download helper's shared state started by the prefetch in addQuestionView.
        EnAudioDownloadHelper.getInstance().release();
    }

    @Override
    protected boolean onRefresh() {
        // Without question info the refresh loop is told to stop.
        if (mOnlineQuestionIf == null) {
            return false;
        }
        // Time in milliseconds, including mOldCostTime carried over from an earlier sitting.
        long currentDuration = getDuration() + mOldCostTime;
        if (mOnlineQuestionIf.isMatch) {
            // A missing or non-positive limit defaults to 180 seconds.
            if (mOnlineQuestionIf.matchTime <= 0) {
                mOnlineQuestionIf.matchTime = 180;
            }
            int duration;
            // A first match subtracts only this sitting's time, while a rematch also subtracts the
            // old cost. With matchTime 180, getDuration 30000 and mOldCostTime 60000, the result
            // is 150 on a first match and 90 on a rematch.
            if (isReMatch == 0)
                 duration = mOnlineQuestionIf.matchTime - (int) ((currentDuration - mOldCostTime) / 1000);
            else
                duration = mOnlineQuestionIf.matchTime - (int) (currentDuration) / 1000;
            String timeStr = DateUtil.formatMinutesSeconds(duration);
            mTvCost.setText(timeStr);
            // In the last ten seconds, currentDuration / 500 % 2 switches every half second, so
            // the label blinks between two colors.
            if (duration <= 10) {
                mTvCost.setTextColor(currentDuration / 500 % 2 == 1 ? -24064 : -395286);
            }
            if (duration <= 0) {
                // Time is up: submit and return false so no further refresh runs.
                onSubmit(true);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onSubmit(boolean isRefresh) {
        super.onSubmit(isRefresh);
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject", mSubjectType + "");
        params.put("english", mOnlineQuestionIf.homeworkType+"");
        params.put("questionType", mQuestionType);
        return params;
    }

    @Override
    protected boolean onQuestionIndexChange(int index) {
        QuestionInfo questionInfo = getQuestionIf(index);
        if (questionInfo == null) {
            return false;
        } else {
            List<String> selectedItem = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
            // The guide is shown at most once, and not for a saved selection (select-to-do). The
            // flag is written before the guide fragment is shown, and the guide appears only while
            // the stored value is still 0.
            if ((selectedItem == null || selectedItem.isEmpty())
                    && AppPreferences.getInt(TYPE_MATCH_GUIDE, 0) == 0 && (questionInfo.questionType == 11 ||questionInfo.questionType == 26)) {
                AppPreferences.setValue(TYPE_MATCH_GUIDE, 1);
                FullWindowGuideFragment fragment = BaseUIFragment
                        .newFragment(getActivity(), FullWindowGuideFragment.class);
                fragment.setImages(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2,
                        R.drawable.guide_match_3, R.drawable.guide_match_4, R.drawable.guide_match_5});
                showFragment(fragment);
            }

            // Progress is shown one-based, for example index 0 of 12 questions reads 1/12.
            mTvProgress.setText((index + 1) + "/" + mOnlineQuestionIf.questions.size());
            // Shown once, before the first adaptive question of holiday homework. The refresh loop
            // is stopped and run once more to update the timer label, then a modal dialog that
            // ignores outside touches and the back key is shown.
            if (isHolidayHomework() && !isShownHolidayHint && questionInfo.isAdapt) {
                isShownHolidayHint = true;
                stopRefresh();
                onRefresh();
                PlayHWHolidayHintDialog holidayHintDialog = FrameDialog.createCenterDialog(
                        getActivity(), PlayHWHolidayHintDialog.class, 30);
                holidayHintDialog.setCanceledOnTouchOutside(false);
                holidayHintDialog.setCanKeyBack(false);
                holidayHintDialog.show(this);
            }
            // The base class gets the final say on whether the index change is accepted.
            return super.onQuestionIndexChange(index);
        }
    }

    @Override
    protected void updateScoreAndSave(int index, boolean isRight, long costTime) {
        QuestionInfo questionInfo = getQuestionIf(index);
        // 统计当前题之前的customnum
        int num = 0;
        // Each audio question fills one score slot per sub-item, so earlier audio questions add
        // their sub-item count minus one.
        for (int i=0;i<index;i++){
            QuestionInfo info = mQuestionIfList.get(i);
            if (info == null || info.subItems == null || info.subItems.size() <= 0 || (info.questionType != 18
                    && info.questionType != 19 && info.questionType != 20)){
                continue;
            } else {
                num += info.subItems.size() - 1;
            }
        }
        // For example, if question 0 is type 18 with 3 sub-items and question 1 is plain, then
        // index 2 gives num 2 and realIndex 4.
        int realIndex = index + num;
        // Wrong-question practice only gives a hint and animates progress on a miss, with no score
        // bar update or sound.
        if (isFromWrong()) {
            playAnswerHint(isRight, questionInfo);
            if (!isRight) {
                mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            mScoreBar.setResult(realIndex, isRight);
            if(questionInfo.questionType==21){
                // For type 21, sound and hint play only when the index equals the number of
                // type-21 questions minus one.
                if(index==getQuestionByType(21).size()-1){
                    // 单词互译，只有最后一个评闪
                    getUIFragmentHelper().playAudio(isRight?"music/coins_collect_01.mp3":"music/golden_haus_drop_02.mp3");
                    playAnswerHint(isRight,questionInfo);

                }
            }else{
                getUIFragmentHelper().playAudio(isRight?"music/coins_collect_01.mp3":"music/golden_haus_drop_02.mp3");
                playAnswerHint(isRight,questionInfo);

            }

        }
        // The restore answer is saved after the feedback in every mode, but only when the index
        // resolved to a question.
        if (questionInfo != null) {
            saveRestoreAnswer(questionInfo, costTime, isRight);
        }
    }


    @Override
    public BaseObject onProcess(int taskType, int action, Object... params) {
        // Task type 0 is the submission; any other task, and a non-match submission, goes to the
        // base implementation.
        if (taskType == 0) {
            boolean isUseSubmitParams = false;
            // An optional first argument is read as a Boolean choosing which submit parameters are
            // built.
            if (params != null && params.length > 0 && params[0] != null) {
                isUseSubmitParams = (boolean) params[0];
            }
            mCurrentParam = buildSubmitData(isUseSubmitParams);
            // Returning null when there is no data means no request is sent.
            if (TextUtils.isEmpty(mCurrentParam)) {
                return null;
            }
            if (mOnlineQuestionIf.isMatch) {
                mCurrentUrl = EnOnlineServices.getPutMatchAnswerBatchUrl();
                // A match posts the whole answer batch to the match endpoint and parses the
                // response as a ThroughResultInfo.
                return new DataAcquirer<ThroughResultInfo>().post(mCurrentUrl, mCurrentParam, new ThroughResultInfo());
            }
        }
        return super.onProcess(taskType, action, params);
    }

    private boolean isFromMatch() {
        if (getArguments() == null) {
            return false;
        } else {
            // True only when the caller marked the launch as coming from a match.
            return "params_from_match".equals(getArguments().getString("bundle_args_from"));
        }
    }

    private void saveEnVoiceRestoreAnswer(final int index, final QuestionInfo questionInfo, final long cost, final boolean isRight) {
        // Nothing is saved before the restore record and the answer map exist.
        if (mRestoreHomeworkIf == null || mAnswerMap == null) {
            return;
        }
        String key = "";
        // Sub-answers are grouped under one synthetic record per audio type and section, keyed by
        // a negative type prefix plus the third and fourth section ids and sub-group name. Other
        // types get no prefix.
        if (questionInfo.questionType == 18) {
            key = "-1";
        } else if (questionInfo.questionType == 19) {
            key = "-2";
        } else if (questionInfo.questionType == 20) {
            key = "-3";
        }
        if (questionInfo instanceof EnQuestionInfo) {
            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
            key = key + enQuestionInfo.thirdSectionId + enQuestionInfo.fourthSectionId + enQuestionInfo.subGroupName;
        }
        RestoreAnswerInfo answerInfo = mRestoreHomeworkIf.findAnswer(key);
        // The first sub-answer of a group creates its record, and later ones merge into it.
        if (answerInfo == null) {
            answerInfo = new RestoreAnswerInfo();
            answerInfo.questionId = key;
            answerInfo.subAnswers = new ArrayList<>();
        }
        // Relies on the caller having stored the JSON answer for this sub-question before the
        // call.
        String answer = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo subAnswerInfo = new RestoreAnswerInfo();
        subAnswerInfo.questionId = questionInfo.questionId;
        subAnswerInfo.redoAnswerId = questionInfo.redoAnswerId;
        subAnswerInfo.answer = answer;
        subAnswerInfo.cost = cost;
        subAnswerInfo.isRight = isRight;
        answerInfo.mergeSubAnswer(subAnswerInfo);
        mRestoreHomeworkIf.addAnswer(answerInfo);
        // Saved duration is this sitting's time only, cast from milliseconds to int.
        mRestoreHomeworkIf.answerDuration = (int) getDuration();
        // Dropping pending message 1 before sending a new one keeps at most one save queued,
        // however fast sub-answers arrive.
        mIoHandler.removeMessages(1);
        mIoHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    protected void showQuestion(final int index) {
        super.showQuestion(index);
        // An index past the end means the session is over, so no listener is attached.
        if (index >= mQuestionIfList.size())
            return;
        final QuestionInfo questionInfo = getQuestionIf(index);
        if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            ((EnglishVoiceQuestionView) mCurrentQuestionView).setSubIndexChangeListener(new IEnQuestionView.SubIndexChangeListener() {
                @Override
                public void onSubIndexChanged(int subIndex, int subCount, boolean isFinish, boolean isRight) {
                    if (getQuestionIf(index) == null)
                        return;
                    // Converts the question index into a score-bar slot by adding the extra
                    // sub-items of every earlier question that has them.
                    int totalIndex = index;
                    if (index > 0) {
                        // 过滤从这道题之前的所有题
                        for (int i = 0; i < index; i++) {
                            QuestionInfo info = getQuestionIf(i);
                            if (info.subItems != null) {
                                totalIndex += info.subItems.size() - 1;
                            }
                        }
                    }
                    final QuestionInfo subQuestionInfo = getQuestionIf(index).subItems.get(subCount);
                    // Cost is the time since the last answer started, minus pauses. The start is
                    // then reset so the next sub-item is timed from now.
                    long currentAnswerEndTs = SystemClock.elapsedRealtime();
                    long costTime = currentAnswerEndTs - mAnswerStartTs - mAnswerPauseDuration;
                    mAnswerStartTs = currentAnswerEndTs;
                    // A re-answered sub-item adds to its earlier time. For example, a start of
                    // 1000 ms, an end of 6000 ms and a pause of 1000 ms give 4000, plus a stored
                    // 2000 for 6000 in total.
                    if (mCostTsMap.get(subQuestionInfo.questionId) != null) {
                        costTime += mCostTsMap.get(subQuestionInfo.questionId);
                    }
                    mCostTsMap.put(subQuestionInfo.questionId, costTime);
                    mAnswerMap.put(subQuestionInfo.questionId, ((EnglishVoiceQuestionView) mCurrentQuestionView).getItemJson(subCount));
                    subQuestionInfo.isRight = isRight;
                    if (subQuestionInfo != null) {
                        saveEnVoiceRestoreAnswer(index, subQuestionInfo, mCostTsMap.get(subQuestionInfo.questionId), isRight);
                    }
                    // Exam mode marks the slot right and plays the reward sound only once the
                    // question is finished.
                    if (isFromExam()) {
                        if (isFinish) {
                            mScoreBar.setResult(totalIndex + subCount, true);
                            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                        }
                    } else if (isFromWrong()) {
                        if (!isRight) {
                            mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
                        }
                    } else {
                        // Normal mode marks every sub-answer on the score bar at once.
                        mScoreBar.setResult(totalIndex + subCount, isRight);
                        if(subQuestionInfo.questionType!=13){
                            if (isFinish) {
                                // For an audio question, the final sound and hint depend on
                                // whether any sub-item scored, not on the last sub-answer alone.
                                int score = getScore(getQuestionIf(index));
                                if(subQuestionInfo.questionType==18
                                        || subQuestionInfo.questionType==19
                                        || subQuestionInfo.questionType==20){
                                    isRight = score > 0;
                                }
                                getUIFragmentHelper().playAudio(isRight?"music/coins_collect_01.mp3":"music/golden_haus_drop_02.mp3");
                                playAnswerHint(isRight,getQuestionIf(index));

                            }
                        }

                    }
                    // Pause time is cleared so it is not subtracted again from the next sub-item.
                    clearAnswerPauseTs();
                }

                @Override
                public void onIndexChanged(int i, int subIndex, boolean b) {

                }
            });
        }
    }

    @Override
    protected void initExitDialog() {
        super.initExitDialog();
        // Matches replace the base exit text, with the first-attempt text warning that the
        // questions must be redone.
        if (mOnlineQuestionIf.isMatch) {
            String title = "";
            title = "确定退出比赛吗？";
            String content ="";
            if (isReMatch == 0)
                content ="退出比赛后需要重新进行答题\n确定要退出吗？";
            else
                content ="比赛正在进行中，确定退出吗？";
            mExitDialog.setTitle(title);
            mExitDialog.setContentText(content);
        }
    }

    @Override
    protected int calculateRestoreIndex() {
        // Restoring always starts at question 0. A match also copies the old cost time into the
        // single-question cost.
        if (isFromMatch()) {
            mSingleOldCostTime = mOldCostTime;
            return 0;
        } else {
            return  0;
        }
    }

    @Override
    public int getScore(QuestionInfo questionIf) {
        // Adaptive questions are worth nothing.
        if (questionIf.isAdapt){
            return 0;
        }
        if (questionIf.questionType == 21) {
            // A type-21 question is worth the number of type-21 questions, matching
            // updateScoreAndSave, where only the last of them triggers feedback.
            return getQuestionByType(21).size();
        } else if (isAudioQuestion(questionIf) && questionIf.subItems != null) {
            int score = 0;
            // Audio questions score one point per sub-item marked right.
            for (QuestionInfo questionInfo : questionIf.subItems) {
                if (questionInfo.isRight)
                    score++;
            }
            return score;
        } else {
            return 1;
        }
    }


    private boolean hideIntegral() {
        return isHolidayHomework();
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Names of nine fragment classes returned to the framework.
        return new String[]{
                "com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.english.EnSHOverviewFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.english.EnSummerHolidayGatherFragment"};
    }

    @Override
    protected int getKeyBoardType(QuestionInfo questionInfo, int type) {
        int keyboardType = super.getKeyBoardType(questionInfo, type);
        // Base keyboard type 8 is replaced by 15 and the bottom shadow is hidden while it is in
        // use.
        if (keyboardType == 8) {
            keyboardType = 15;
            mLayoutBottomShadow.setVisibility(View.GONE);
        }
        return keyboardType;
    }

    @Override
    protected boolean isMultiLetter() {
        // Keyboard 15, produced by getKeyBoardType, also counts as multi-letter input.
        return super.isMultiLetter() || mCurrentKeyBoardType == 15;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return null;
    }
}
