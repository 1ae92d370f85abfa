/*
 * Runs an English match or homework session on top of PlayEnMatchBaseFragment. onCreateViewImpl
 * reads the rematch flag, homework type, level id and question bundle from the arguments, and
 * drops unselected optional questions before the views are set up. onViewCreatedImpl needs that
 * bundle to be non-null, because showLastTimeView reads it directly. While the session runs,
 * onRefresh counts the match clock down and submits when it reaches zero. Voice questions with
 * sub-items record each sub-answer's time and result, and queue restore saves on mIoHandler.
 * Submission posts to the match batch URL for matches and goes to the base class otherwise.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.question.ListenTextQuestionView;
import com.cyvorio.enmodule.playnative.dialog.PlayHWHolidayHintDialog;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.NewEnglishKeyBoardView;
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

@Scene("PlayEnMatchWordFragment")
public class PlayEnMatchWordFragment extends PlayEnMatchBaseFragment {
    /**
     * Preference key for an int flag: 0 means the match guide has not been shown yet, 1 means it
     * has.
     */
    private final String TYPE_MATCH_GUIDE = "type_match_gduide";
    // 是否重复比赛
    private int isReMatch;
    /**
     * Tint for the bottom cover, used only while the current keyboard type is 15.
     */
    private int mAlphaColor = Color.parseColor("#d45EA6F4");

    //互动类型
    private String mHomeworkQuesitonType;
    //比赛关卡 id
    private String mLevelId;
    @AttachViewStrId("view_divider")
    public View mDivider;

    @AttachViewStrId("rl_play_homework_progress")
    public RelativeLayout mScoreBarContainer;

    @AttachViewStrId("rl_play_homework_top")
    public RelativeLayout mTopContainer;
    /**
     * Question bundle from the arguments, whose questions list is pruned in place. onRefresh
     * returns false when it is null, but most other methods read it without checking.
     */
    private OnlineNewEnQuestionInfo mOnlineQuestionIf;
    /**
     * Written by getKeyBoardType each time a keyboard is resolved, so it holds the type of the
     * last question set up. It is 0 until the first call, and initViews, showQuestion and
     * isMultiLetter read it.
     */
    private int mCurrentKeyBoardType;
    @AttachViewStrId("layout_voice_time_count")
    RelativeLayout voiceTimeCountLayout;
    @AttachViewStrId("tcdv_voice")
    TimerCountDownView voiceTimeCountView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        // getInt returns 0 when the key is absent, so a missing rematch flag counts as a first
        // attempt.
        isReMatch = getArguments().getInt("bundle_args_homework_rematch");
        mHomeworkQuesitonType = getArguments().getString("bundle_args_question_type");
        mLevelId = getArguments().getString("bundle_args_match_level_id");
        mOnlineQuestionIf = (OnlineNewEnQuestionInfo) (getArguments().getSerializable("bundle_args_question_info"));
        // Pruning here means later indexes into questions, such as the progress text and
        // showLastTimeView, only count selected questions.
        if (mOnlineQuestionIf != null) {
            removeUnselectedItem(mOnlineQuestionIf.questions);
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Indexes questions with mStartIndex, which must be a valid position in the pruned list.
        showLastTimeView(mStartIndex);
        initViews();
    }

    private void initViews() {
        mMatchBg.setVisibility(View.VISIBLE);
        // Type 15 comes only from getKeyBoardType turning type 8 into 15, and that keyboard gets
        // the tinted cover.
        if (mCurrentKeyBoardType == 15) {
            mBgBottomCover.setBackgroundColor(mAlphaColor);
        } else {
            mBgBottomCover.setBackgroundColor(Color.TRANSPARENT);
        }
        ((ImageButton) mBackBtn).setImageResource(R.drawable.title_bar_back);
        mTopContainer.setBackgroundColor(Color.TRANSPARENT);
        mTvCost.setTextColor(Color.WHITE);
        mScoreBarContainer.setBackgroundColor(Color.TRANSPARENT);
        mScoreBar.setBackgroundColor(Color.TRANSPARENT);
        mScoreBar.setRightColor(Color.parseColor("#5ea6f4"));
        mScoreBar.setBreakLineColor(Color.TRANSPARENT);
        mDivider.setVisibility(View.GONE);
        // The cast expects the button's parent to be a LinearLayout. Weight 0 lets the fixed 240dp
        // width apply instead of a share of the free space.
        ViewGroup.LayoutParams params = mTvNextBtn.getLayoutParams();
        ((LinearLayout.LayoutParams) params).width = UIUtils.dip2px(240);
        ((LinearLayout.LayoutParams) params).weight = 0;
        mTvNextBtn.setLayoutParams(params);
    }

    private void showLastTimeView(final int index) {
        // The overlay runs only for a type 21 question when the bundle has dot-read questions. It
        // shows a three-image countdown, and click handling on the overlay stays active while it
        // is up.
        if (mOnlineQuestionIf.hasDotReadQuestions
                && mOnlineQuestionIf.questions.get(index).questionType == 21) {
            mTimerCountDownView.setImages(R.drawable.listen_text_last_time_one,
                    R.drawable.listen_text_last_time_two,
                    R.drawable.listen_text_last_time_three);
            mTimerCountDownView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    // On finish the overlay is hidden and playback starts from mStartIndex. The
                    // cast needs the current question view to be a ListenTextQuestionView.
                    mLlLastTime.setVisibility(View.GONE);
                    mTimerCountDownView.cancelCountDown();
                    ((ListenTextQuestionView) mCurrentQuestionView).playFromIndex(mStartIndex);
                }
            });
            mLlLastTime.setVisibility(View.VISIBLE);
            // 倒计时期间拦截点击
            mLlLastTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            mTimerCountDownView.startCountDown();
        }
    }

    private void showVoiceTimeView(final int index) {
        QuestionInfo questionInfo = getQuestionIf(index);
        // Shows the voice countdown only for types 18, 19 or 20 with sub-items, and only while the
        // first sub-item's appraise is empty. If the type matches but appraise is set, the
        // layout's visibility is left unchanged.
        if (questionInfo != null
                && questionInfo.subItems != null && questionInfo.subItems.size() > 0
                && (questionInfo.questionType == 18 || questionInfo.questionType == 19 || questionInfo.questionType == 20)) {
            if (TextUtils.isEmpty(questionInfo.subItems.get(0).appraise)) {
                voiceTimeCountLayout.setVisibility(View.VISIBLE);
                voiceTimeCountView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
                    @Override
                    public void onCountDownFinished() {
                        voiceTimeCountLayout.setVisibility(View.GONE);
                        voiceTimeCountView.cancelCountDown();
                        // The guide is requested only when the current view really is an
                        // EnglishVoiceQuestionView.
                        if (mCurrentQuestionView instanceof EnglishVoiceQuestionView) {
                            ((EnglishVoiceQuestionView) mCurrentQuestionView).showGuideIfNeeded();
                        }
                    }
                });
                voiceTimeCountView.startCountDown();
            }
        } else {
            voiceTimeCountLayout.setVisibility(View.GONE);
            voiceTimeCountView.cancelCountDown();
        }
    }

    /**
     * 移除在选做中没选中的题
     */
    private void removeUnselectedItem(List<QuestionInfo> questionInfoList) {
        // The key joins the homework id and the current user id. A null or empty list means no
        // selection was made, so nothing is removed.
        List selectedList = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would break that iteration.
        List<QuestionInfo> unselectedList = new ArrayList<>();
        for (QuestionInfo information : questionInfoList) {
            // Only adaptive type 6 questions can be dropped, and only when their questionId is
            // absent from the stored selection.
            if (information.questionType == 6 && information.isAdapt) {
                if (!selectedList.contains(information.questionId)) {
                    unselectedList.add(information);
                }
            }
        }
        for (QuestionInfo information : unselectedList) {
            questionInfoList.remove(information);
        }
    }


    /**
     * Sets the homework type before the base view is built; Integer.parseInt throws if the
     * argument is null or not numeric. For audio questions with sub-items, it then gathers every
     * non-empty sub-question audio URL and passes the list to the download helper with no
     * callback.
     */
    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        // 手动设置作业类型
        questionInfo.homeworkQuestionType = Integer.parseInt(mHomeworkQuesitonType);
        super.addQuestionView(questionView, questionInfo);
        if (isAudioQuestion(questionInfo)
                && questionInfo.subItems != null && !questionInfo.subItems.isEmpty()) {
            // The cast expects audio questions to be shown with EnglishVoiceQuestionView.
            EnglishVoiceQuestionView englishVoiceQuestionView = (EnglishVoiceQuestionView) questionView;
            EnVoiceQuestionInfo info = englishVoiceQuestionView.getEnVoiceQuestionInfo();
            List<String> downloadAudios = new ArrayList<>();
            for (EnVoiceQuestionInfo subQuestionInfo : info.subQuestions) {
                if (subQuestionInfo.voiceInfo != null
                        && !TextUtils.isEmpty(subQuestionInfo.voiceInfo.audioUrl)) {
                    downloadAudios.add(subQuestionInfo.voiceInfo.audioUrl);
                }
            }
            EnAudioDownloadHelper.getInstance().downloadAudios(downloadAudios, null);
        }
    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        // Types 18 to 20 always count as audio here; every other type is decided by the base
        // class.
        if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            return true;
        }
        return super.isAudioQuestion(questionInfo);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mIoHandler != null) {
            // The IO handler's looper is quit so its thread ends with the view, after the saves
            // still queued.
            mIoHandler.getLooper().quitSafely();
        }
        // Stops any sound or countdown that is still playing, and releases the shared download
        // helper, so neither outlives the view.
        getUIFragmentHelper().stopAudio();

        mTimerCountDownView.cancelCountDown();
        EnAudioDownloadHelper.getInstance().release();
    }

    @Override
    protected boolean onRefresh() {
        if (mOnlineQuestionIf == null)
            return false;

        // Times are in milliseconds. This is the current session time plus the time carried over
        // from earlier sessions.
        long duration = getDuration() + mOldCostTime;

        if (mOnlineQuestionIf.isMatch) {
            // A non-positive match time is replaced by 180 seconds, and the new value is stored in
            // the bundle.
            if (mOnlineQuestionIf.matchTime <= 0)
                mOnlineQuestionIf.matchTime = 3 * 60;
            int remain;
            // Example: matchTime 180, mOldCostTime 30000, getDuration 60000, so duration is 90000.
            // A first attempt counts only this session, giving 180 - 60 = 120 seconds; a rematch
            // also counts carried time, giving 180 - 90 = 90.
            if (isReMatch == 0)
                remain = mOnlineQuestionIf.matchTime
                        - (int) ((duration - mOldCostTime) / 1000);
            else
                remain = mOnlineQuestionIf.matchTime
                        - (int) duration / 1000;

            String duringText = DateUtil.formatMinutesSeconds(remain);
            mTvCost.setText(duringText);

            // In the last ten seconds the colour flips every 500 ms. Example: duration 95600 gives
            // 191, which is odd, so the first colour; 95200 gives 190, so the second.
            if (remain <= 10) {
                boolean odd = duration / 500 % 2 == 1;
                mTvCost.setTextColor(odd ? 0xFFFFA200 : 0xFFF9F7EA);
            }

            // Time is up: submit with the timeout flag and return false, as is also done when
            // there is no bundle.
            if (remain <= 0) {
                onSubmit(true);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onSubmit(boolean isMatchTimeout) {
        super.onSubmit(isMatchTimeout);
    }

    @Override
    protected HashMap<String, String> addSubmitData() {
        HashMap<String, String> param = new HashMap<String, String>();
        // levelId is sent only when the argument is non-empty.
        if (!TextUtils.isEmpty(mLevelId)) {
            param.put("levelId", mLevelId);
        }
        return param;
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("subject", mSubjectType + "");
        param.put("english", mOnlineQuestionIf.homeworkType + "");
        param.put("questionType", mQuestionType);
        return param;
    }

    @Override
    protected boolean onQuestionIndexChange(int index) {
        // Returns false straight away for an index with no question, before any guide, progress or
        // hint work is done.
        QuestionInfo questionIf = getQuestionIf(index);
        if (questionIf == null) return false;

        // Same preference key as removeUnselectedItem.
        List selectedList = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        // For optional (select-to-do) homework the guide is not shown.
        boolean isSelectDo = selectedList != null && !selectedList.isEmpty();//如果是选做 则不弹出引导pop
        //上滑导航教程
        int matchGuide = AppPreferences.getInt(TYPE_MATCH_GUIDE, 0);
        // The guide shows only while the stored value is still zero. It is set to 1 before the
        // guide is shown, so it appears at most once.
        if (!isSelectDo && matchGuide == 0 && (questionIf.questionType == 11 || questionIf.questionType == 26)) {
            AppPreferences.setValue(TYPE_MATCH_GUIDE, 1);
            FullWindowGuideFragment fullWindowGuideFragment = BaseUIFragment.newFragment(getActivity(), FullWindowGuideFragment.class);
            fullWindowGuideFragment.setImages(new int[]{
                    R.drawable.guide_match_1,
                    R.drawable.guide_match_2,
                    R.drawable.guide_match_3,
                    R.drawable.guide_match_4,
                    R.drawable.guide_match_5});
            showFragment(fullWindowGuideFragment);
        }
        // Progress is 1-based, for example index 0 of 10 questions shows "1/10".
        mTvProgress.setText((index + 1) + "/" + mOnlineQuestionIf.questions.size());

        // The holiday hint appears once per fragment, at the first adaptive question. The clock is
        // stopped and refreshed one last time, and the dialog cannot be dismissed by an outside
        // tap or the back key.
        if (isHolidayHomework() && !isShownHolidayHint && questionIf.isAdapt) {
            isShownHolidayHint = true;
            stopRefresh();
            onRefresh();
            PlayHWHolidayHintDialog dialog = FrameDialog.createCenterDialog(getActivity(), PlayHWHolidayHintDialog.class, 30);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCanKeyBack(false);
            dialog.show(this);
        }
        return super.onQuestionIndexChange(index);
    }

    @Override
    protected void updateScoreAndSave(int index, boolean isRight, long cost) {
        QuestionInfo questionIf = getQuestionIf(index);
        // The score slot counts one per earlier question, plus the extra sub-items of earlier
        // voice questions. Example: index 3, where earlier questions have 4, 0 and 2 voice
        // sub-items, gives 3 + 3 + 1 = 7.
        int score = index;
        for (int i = 0; i < index; i++) {
            QuestionInfo info = mQuestionIfList.get(i);
            if (info != null && info.subItems != null && info.subItems.size() > 0
                    && (info.questionType == 18
                    || info.questionType == 19
                    || info.questionType == 20)) {
                score += info.subItems.size() - 1;
            }
        }

        // In wrong-question mode the score bar is not used; only a wrong answer animates the
        // progress bar.
        if (isFromWrong()) {
            playAnswerHint(isRight, questionIf);
            if (!isRight) {
                mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            mScoreBar.setResult(score, isRight);
            // For type 21, sound and hint play only at the index equal to the number of type 21
            // questions minus one; with 5 such questions, that is index 4.
            if (questionIf.questionType == 21) {
                if (index == getQuestionByType(21).size() - 1) {
                    getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                    playAnswerHint(isRight, questionIf);
                }
            } else {
                getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                playAnswerHint(isRight, questionIf);
            }
        }
        // The restore save is skipped when the index has no question.
        if (questionIf != null)
            saveRestoreAnswer(questionIf, cost, isRight);
    }

    @Override
    public BaseObject onProcess(int id, int stage, Object... objects) {
        // Id 0 is the submit request, and objects[0] is a Boolean finish flag that defaults to
        // false. An empty payload returns null, and a match posts the batch to the match URL.
        if (id == 0) {
            boolean finish = false;
            if (objects != null && objects.length > 0) {
                Object param = objects[0];
                if (param != null) {
                    finish = (Boolean) param;
                }
            }
            mCurrentParam = buildSubmitData(finish);
            if (TextUtils.isEmpty(mCurrentParam))
                return null;

            if (mOnlineQuestionIf.isMatch) {
                mCurrentUrl = EnOnlineServices.getPutMatchAnswerBatchUrl();
                return new DataAcquirer<ThroughResultInfo>().post(mCurrentUrl, mCurrentParam,
                        new ThroughResultInfo());
            }
        }
        return super.onProcess(id, stage, objects);
    }

    private boolean isFromMatch() {
        Bundle bundle = getArguments();
        if (bundle == null) return false;

        String from = bundle.getString("bundle_args_from");
        return "params_from_match".equals(from);
    }

    private void saveEnVoiceRestoreAnswer(int index, QuestionInfo questionInfo, long costTime, boolean isRight) {
        // Builds a group key from "-1", "-2" or "-3" for types 18, 19 or 20, then adds the section
        // ids and sub-group name. Example: type 19 with "a", "b", "c" gives "-2abc". The
        // sub-answer is merged into that group, which is created if missing.
        if (mRestoreHomeworkIf == null || mAnswerMap == null)
            return;
        String questionType = "";
        if (questionInfo.questionType == 18) {
            questionType = "-" + 1;
        } else if (questionInfo.questionType == 19) {
            questionType = "-" + 2;
        } else if (questionInfo.questionType == 20) {
            questionType = "-" + 3;
        }
        if (questionInfo instanceof EnQuestionInfo) {
            questionType = questionType + ((EnQuestionInfo) questionInfo).thirdSectionId +
                    ((EnQuestionInfo) questionInfo).fourthSectionId +
                    ((EnQuestionInfo) questionInfo).subGroupName;
        }
        RestoreAnswerInfo groupAnswerInfo = mRestoreHomeworkIf.findAnswer(questionType);
        if (groupAnswerInfo == null) {
            groupAnswerInfo = new RestoreAnswerInfo();
            groupAnswerInfo.questionId = questionType;
            groupAnswerInfo.subAnswers = new ArrayList<>();
        }
        String answerJson = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
        answerInfo.questionId = questionInfo.questionId;
        answerInfo.redoAnswerId = questionInfo.redoAnswerId;
        answerInfo.answer = answerJson;
        answerInfo.cost = costTime;
        answerInfo.isRight = isRight;
        groupAnswerInfo.mergeSubAnswer(answerInfo);
        mRestoreHomeworkIf.addAnswer(groupAnswerInfo);
        mRestoreHomeworkIf.answerDuration = (int) (getDuration());
        // Any pending save message is dropped before a new one is sent, so a burst of answers
        // leads to only one queued write.
        mIoHandler.removeMessages(1);
        mIoHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        // The cover colour is set after super.showQuestion, so it reflects the keyboard type
        // resolved for this question.
        if (mCurrentKeyBoardType == 15) {
            mBgBottomCover.setBackgroundColor(mAlphaColor);
        } else {
            mBgBottomCover.setBackgroundColor(Color.TRANSPARENT);
        }
        // An index past the end only updates the cover and does nothing more.
        if (index >= mQuestionIfList.size()) {
            return;
        }
        final QuestionInfo questionInfo = getQuestionIf(index);
        if (questionInfo.questionType == 18
                || questionInfo.questionType == 19
                || questionInfo.questionType == 20) {
            ((EnglishVoiceQuestionView) mCurrentQuestionView).setSubIndexChangeListener(new IEnQuestionView.SubIndexChangeListener() {
                // Called once for each sub-answer of a voice question. The score offset here adds
                // sub-items minus one for every earlier question that has sub-items, whatever its
                // type.
                @Override
                public void onSubIndexChanged(int type, int subIndex, boolean allOver, boolean isRight) {
                    if (getQuestionIf(index) == null) return;
                    int score = index;
                    if (index > 0) {
                        for (int i = 0; i < index; i++) {
                            QuestionInfo info = getQuestionIf(i);
                            if (info.subItems != null) score = score + info.subItems.size() - 1;
                        }
                    }
                    QuestionInfo questionInfo1 = getQuestionIf(index).subItems.get(subIndex);
                    long answerEndTs = SystemClock.elapsedRealtime();
                    // Cost is the time since the last start minus paused time, added to this
                    // sub-item's earlier total. Example: start 10000, end 25000, pause 2000,
                    // earlier 4000 gives 17000. The start is then moved to now for the next
                    // sub-item.
                    long cost = answerEndTs - mAnswerStartTs - mAnswerPauseDuration;
                    if (mCostTsMap.get(questionInfo1.questionId) != null) {
                        cost += mCostTsMap.get(questionInfo1.questionId);
                    }
                    mAnswerStartTs = answerEndTs;
                    mCostTsMap.put(questionInfo1.questionId, cost);
                    mAnswerMap.put(questionInfo1.questionId, ((EnglishVoiceQuestionView) mCurrentQuestionView).getItemJson(subIndex));
                    questionInfo1.isRight = isRight;
                    if (questionInfo1 != null) {
                        saveEnVoiceRestoreAnswer(index, questionInfo1, mCostTsMap.get(questionInfo1.questionId), isRight);
                    }
                    // In exam mode the bar is marked right, and a sound plays, only once every
                    // sub-item is done.
                    if (isFromExam()) {
                        if (allOver) {
                            mScoreBar.setResult(score + subIndex, true);
                            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                        }
                    } else if (isFromWrong()) {
                        if (!isRight) {
                            mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
                        }
                    } else {
                        mScoreBar.setResult(score + subIndex, isRight);
                        // For voice types, the final sound counts as right when getScore is above
                        // zero, meaning at least one sub-item was right.
                        if (questionInfo1.questionType != 13 && allOver) {
                            int scores = PlayEnMatchWordFragment.this.getScore(getQuestionIf(index));
                            if (questionInfo1.questionType == 18
                                    || questionInfo1.questionType == 19
                                    || questionInfo1.questionType == 20) {
                                isRight = scores > 0;
                            }
                            getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                            playAnswerHint(isRight, getQuestionIf(index));
                        }
                    }

                    // Paused time is reset so it is not taken off the next sub-answer's cost.
                    clearAnswerPauseTs();
                }

                @Override
                public void onIndexChanged(int type, int subIndex, boolean allOver) {

                }
            });
        }
    }

    @Override
    protected void initExitDialog() {
        super.initExitDialog();
        if (mOnlineQuestionIf.isMatch) {
            // The exit dialog text is changed only for matches, and is chosen by the rematch flag.
            String content = isReMatch == 0 ? "退出比赛后需要重新进行答题\n确定要退出吗？" : "比赛正在进行中，确定退出吗？";
            mExitDialog.setTitle("确定退出比赛吗？");
            mExitDialog.setContentText(content);
        }
    }

    @Override
    protected int calculateRestoreIndex() {
        if (isFromMatch()) {
            mSingleOldCostTime = mOldCostTime;
            return 0;
        }
        return 0;
    }

    @Override
    public int getScore(QuestionInfo questionInfo) {
        // Adaptive questions score 0. Type 21 scores the number of type 21 questions, audio
        // questions with sub-items score their count of right sub-items, and every other question
        // scores 1.
        if (questionInfo.isAdapt) return 0;
        if (questionInfo.questionType == 21) {
            return getQuestionByType(21).size();
        } else if (isAudioQuestion(questionInfo) && questionInfo.subItems != null) {
            int rightCount = 0;
            for (QuestionInfo subInfo : questionInfo.subItems) {
                if (subInfo.isRight) {
                    rightCount++;
                }
            }
            return rightCount;
        }
        return 1;
    }

    private boolean hideIntegral() {
        return isHolidayHomework();
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Returns nine fragment class names as plain strings.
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
    protected int getKeyBoardType(QuestionInfo questionInfo, int index) {
        // Type 8 becomes 15 and hides the bottom shadow. Type 9 becomes 16 only when the homework
        // type argument is "41". The result is also stored for later colour and multi-letter
        // checks.
        int keyboardtype = super.getKeyBoardType(questionInfo, index);
        // 比赛中替换为对应的键盘样式
        if (keyboardtype == 8) {
            keyboardtype = 15;
            mLayoutBottomShadow.setVisibility(View.GONE);
        } else if (keyboardtype == 9 && "41".equals(mHomeworkQuesitonType)) {
            keyboardtype = 16;
        }
        mCurrentKeyBoardType = keyboardtype;
        return keyboardtype;
    }

    @Override
    protected IKeyBoardView getKeyBoardView(int type, QuestionInfo questionInfo) {
        IKeyBoardView keyBoardView = super.getKeyBoardView(type, questionInfo);
        // Only NewEnglishKeyBoardView gets the same tint for both background and divider.
        if (keyBoardView instanceof NewEnglishKeyBoardView) {
            int defaultColor = Color.parseColor("#d45EA6F4");
            ((NewEnglishKeyBoardView) keyBoardView).setBackgroundColor(defaultColor);
            ((NewEnglishKeyBoardView) keyBoardView).setDividerColor(defaultColor);
        }
        return keyBoardView;
    }

    @Override
    protected boolean isMultiLetter() {
        // Keyboard type 15 always allows multi-letter input, whatever the base class decides.
        return super.isMultiLetter() || mCurrentKeyBoardType == 15;
    }

    @Override
    protected void updateNextBtn(QuestionInfo questionInfo, boolean isRight) {
        mTvNextBtn.setText("");
        if (mCurrentIndex == mQuestionIfList.size() - 1) {
            mTvNextBtn.setBackgroundResource(isRight ? R.drawable.btn_match_complete : R.drawable.btn_match_next_blank);
        } else {
            mTvNextBtn.setBackgroundResource(isRight ? R.drawable.btn_match_next_q : R.drawable.btn_match_next_blank);
        }
    }

    @Override
    protected void playAnswerHint(boolean isRight, QuestionInfo questionInfo) {
        // Answer hints are skipped entirely in the teacher app.
        if (EnUtils.isTeacherApp()) {
            return;
        }
        super.playAnswerHint(isRight, questionInfo);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return null;
    }
}
