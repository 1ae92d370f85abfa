/*
 * Runs role-play dialogue reading questions (type 33) for homework, wrong-answer practice and
 * exams by hosting an EnglishRoleReadQuestionView in the question panel. Showing a question opens
 * a transition page and then, depending on stored per-user flags and the view's restart state,
 * either shows a tip banner or lets the partner start reading. Each sentence change updates the
 * progress bar, the timing maps and the answer map. When the student finishes a pass on the detail
 * overlay, the roles are swapped. The first pass restarts the view for a second round, and the
 * second pass is scored, saved for restore and moves on. Saved answers are later replayed into the
 * sub items and the progress bar when the homework is restored.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.question.EngRole.EnRoleStudentDetailView;
import com.cyvorio.enmodule.playnative.homework.role.HWTransitionFragment;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景对话角色朗读作业页
 */

@Scene("EnRolePlayFragment")
public class EnRolePlayFragment extends PlayEnHwBaseFragment {
    /**
     * Set from restoreHomework, and compared in showQuestion so that the question the restore
     * resumes at opens its role page with no delay.
     */
    private int mStartIndex;//恢复作业时，未做的题目跳转
    /**
     * Sub items of the current question, with the student's own lines (isMine) first and the
     * partner's lines after, each group in its original order. It is built once per question in
     * showQuestion and set back to null by saveRestoreAnswer, so the next question builds it
     * again.
     */
    private ArrayList<QuestionInfo> mIndexArray;


    /**
     * Tip banner; addQuestionView creates a new one for every role-read question, because
     * removeAllViews drops the old one from the panel.
     */
    private TextView tipsView;

    /**
     * Opens the student detail overlay over the whole question panel once the view reports a
     * finished pass.
     */
    private EnglishRoleReadQuestionView.OnReserveRoleListener onReserveRoleListener = new EnglishRoleReadQuestionView.OnReserveRoleListener() {
        @Override
        public void onReserveRole(EnVoiceQuestionInfo questionInfo) {
            // The timer stays paused while the overlay is shown and is resumed in onBottomClick,
            // so time spent reading results is not counted.
            pauseTimer();
            EnglishRoleReadQuestionView questionView = (EnglishRoleReadQuestionView) mCurrentQuestionView;
            EnRoleStudentDetailView detailView = new EnRoleStudentDetailView(getContext());
            // With three questions, only mCurrentIndex 2 gives isLast true, so the overlay can
            // label the last question differently.
            boolean isLast = mCurrentIndex == mQuestionIfList.size() - 1;
            detailView.setQuestionData(questionInfo, questionView.isRestarted, isLast);
            detailView.setOnBottomClickListener(onBottomClickListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRlQuestionViewNonePanel.addView(detailView, layoutParams);
        }
    };

    /**
     * 第一次可以读
     */
    private EnglishRoleReadQuestionView.OnFirstReadListener onFirstReadListener = new EnglishRoleReadQuestionView.OnFirstReadListener() {
        @Override
        public void onFirstRead() {
            // Tip type 2 tells the student that lines with their avatar must be read by them.
            showTipsDialog(2);
        }
    };

    /**
     * 学生详情页底部按钮点击事件
     */
    private EnRoleStudentDetailView.OnBottomClickListener onBottomClickListener = new EnRoleStudentDetailView.OnBottomClickListener() {
        @Override
        public void onBottomClick(boolean isReStart, final View detailView) {
            resumeTimer();
            mRlQuestionViewNonePanel.removeView(detailView);
            EnglishRoleReadQuestionView questionView = (EnglishRoleReadQuestionView) mCurrentQuestionView;
            if (isReStart) {
                // Restarting keeps the current roles and only rewinds the view to its first
                // sentence.
                questionView.resetToFirst();
            } else {
                QuestionInfo questionInfo = getQuestionIf(mCurrentIndex);
                // Roles are flipped on both rounds, so after the second flip every isMine flag is
                // back to its starting value.
                reverseRole(questionInfo);
                // isRestarted marks that the swapped-role round has been played, so this branch
                // scores and saves the question and then moves on.
                if (questionView.isRestarted) {
                    int score = getScore(questionInfo);
                    boolean isRight = false;
                    // getScore counts the sub items marked right, so one correct sentence is
                    // enough for the right hint; an isAdapt question scores 0 and always gets the
                    // wrong hint.
                    if (score > 0) {
                        isRight = true;
                    }
                    playAnswerHint(isRight, questionInfo);
                    saveRestoreAnswer(questionInfo);
                    nextClickImpl();
                } else {
                    // On the first pass the view restarts with the swapped roles, and the role
                    // page is shown again for the new round.
                    questionView.restart();
                    showRolePage(questionInfo);
                }
            }
        }
    };


    /**
     * tips的动画效果
     */
    public TranslateAnimation moveToViewLocation(float beforeValue, float afterValue, Animation.AnimationListener listener) {

        // Moves only vertically, from beforeValue to afterValue in absolute pixels. It waits 2000
        // ms so the banner can be read, then slides for 500 ms.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, beforeValue,
                TranslateAnimation.ABSOLUTE, afterValue);
        animation.setDuration(500);
        animation.setStartOffset(2000);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Shows the banner with the text for tipsType, then slides the banner up out of view while the
     * question view moves up into the freed space.
     */
    private void showTipsDialog(final int tipsType) {
        tipsView.setVisibility(View.VISIBLE);
        TranslateAnimation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Both animations started below share this listener, so onAnimationEnd runs twice.
            // Clearing the preference on the first run makes partnerRead start only once.
            @Override
            public void onAnimationEnd(Animation animation) {

                // Only tip 0, where the partner reads first, starts the partner's audio when the
                // slide ends; tips 1 and 2 only hide the banner.
                if (tipsType == 0) {
                    if (AppPreferences.getBoolean("isFirstShowTips" + Utils.getCurrentUserId(), true)) {
                        AppPreferences.setValue("isFirstShowTips" + Utils.getCurrentUserId(), false);
                        partnerRead();
                    }
                }
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // Type 0 says the partner reads first, type 1 says it is the student's turn to read first,
        // and type 2 is the avatar-line tip. Any other value keeps the banner's previous text.
        switch (tipsType) {
            case 0: {
                tipsView.setText("情景对话，你的拍档先读～");
                break;
            }
            case 1: {
                tipsView.setText("情景对话，该你先读啦～");
                break;
            }
            case 2: {
                tipsView.setText("有你头像的句子，需要你先来读哦～");
                break;
            }

        }
        // The 36 dp distance matches the banner height set in addQuestionView, so the question
        // view ends where the banner started.
        tipsView.startAnimation(moveToViewLocation(0, UIUtils.dip2px(-36), animationListener));
        ((EnglishRoleReadQuestionView) mCurrentQuestionView).startAnimation(moveToViewLocation(UIUtils.dip2px(36), 0, animationListener));
    }

    /**
     * 轮到拍档读
     */
    private void partnerRead() {
        ((EnglishRoleReadQuestionView) mCurrentQuestionView).startListening();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        showVoiceHelp();
    }

    @Override
    protected boolean onRefresh() {
        return super.onRefresh();
    }

    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        // Only role-read questions (type 33) produce a view here. For any other type, view stays
        // null and the method returns after clearing the panel.
        if (mRlQuestionViewNonePanel == null) {
            return;
        }
        mRlQuestionViewNonePanel.removeAllViews();
        View view = null;
        if (questionInfo.questionType == 33) {
            EnglishRoleReadQuestionView questionView1 = (EnglishRoleReadQuestionView) questionView;
            questionView1.setOnReserveRoleListener(onReserveRoleListener);
            questionView1.setOnFirstReadListener(onFirstReadListener);
            view = questionView1.setQuestionInfo(QuestionUtils.toEnVoiceQuestionInfo(questionInfo));
            // The view is handed mTvNextBtn through hideView, so the shared next button does not
            // stay in the way of the role-play flow.
            questionView1.hideView(mTvNextBtn);
            tipsView = new TextView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(36));
            tipsView.setLayoutParams(layoutParams);
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipsView.setTextColor(getResources().getColor(R.color.white));
            tipsView.setBackgroundColor(getResources().getColor(R.color.color_01affd));
            tipsView.setGravity(Gravity.CENTER);

            // Collects every non-empty partner audio URL among the sub items and starts
            // downloading them with no callback, so the partner's lines can be ready before
            // playback. Sub items that are not EnQuestionInfo are skipped.
            if (questionInfo != null && questionInfo.subItems != null && !questionInfo.subItems.isEmpty()) {
                List<String> urlList = new ArrayList<>();
                for (QuestionInfo info : questionInfo.subItems) {
                    if (info instanceof EnQuestionInfo) {
                        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) info;
                        if (!TextUtils.isEmpty(enQuestionInfo.partnerAudioUrl)) {
                            urlList.add(enQuestionInfo.partnerAudioUrl);
                        }
                    }
                }
                EnAudioDownloadHelper.getInstance().downloadAudios(urlList, null);
            }

        }

        if (view == null) {
            return;
        }

        final View finalV = view;

//          延迟200ms重绘视图
        (view).postDelayed(new Runnable() {
            @Override
            public void run() {
                finalV.invalidate();
            }
        }, 200);

        // The question view is given the shared common_id_question id before it is added to the
        // panel.
        view.setId(R.id.common_id_question);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                .MATCH_PARENT);
        mRlQuestionViewNonePanel.addView(view, params);
        // The banner is added after the question view, so it is drawn on top of it.
        mRlQuestionViewNonePanel.addView(tipsView);
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        lp.addRule(RelativeLayout.BELOW, tipsView.getId());


        // The banner stays hidden until showTipsDialog makes it visible.
        tipsView.setVisibility(View.GONE);
    }

    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        IQuestionView questionView;
        // Only type 33 gets the role-read view; every other type falls back to the basic question
        // view.
        if (questionInfo.questionType != 33) {
            questionView = new BasicQuestionView(getContext(), mParagraphStyle);
        } else {
            questionView = new EnglishRoleReadQuestionView(getContext());
        }
        return questionView;
    }

    @Override
    protected void showQuestion(final int index) {
        super.showQuestion(index);
        // The base class may move past the last question, so an index equal to the list size
        // returns before any sub items are read.
        if (index >= mQuestionIfList.size()) {
            return;
        }
        final QuestionInfo questionInfo = getQuestionIf(index);

        if (questionInfo.questionType == 33) {
            // The question the restore resumes at opens its role page at once, and any other
            // question waits 200 ms. For example, if mStartIndex is 1, index 1 uses 0 and index 2
            // uses 200.
            long delay = mStartIndex == index ? 0 : 200;
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRolePage(questionInfo);
                }
            }, delay);

            // Order example: sub items A (mine), B, C (mine), D give [A, C, B, D]. Each sub item
            // is cast to EnQuestionInfo, so every sub item of a type 33 question must be one.
            if(mIndexArray == null){
                mIndexArray = new ArrayList<>();
                for(int i=0 ; i<questionInfo.subItems.size();i++){
                    EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo.subItems.get(i);
                    if(enQuestionInfo.isMine){
                        mIndexArray.add(enQuestionInfo);
                    }
                }
                for(int i=0 ; i<questionInfo.subItems.size();i++){
                    EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo.subItems.get(i);
                    if(!enQuestionInfo.isMine){
                        mIndexArray.add(enQuestionInfo);
                    }
                }
            }
        }

        // The sentence-change listener is attached only when the current view is a role-read view.
        if (!(mCurrentQuestionView instanceof EnglishRoleReadQuestionView)) {
            return;
        }
//      实例化单个回调
        ((EnglishRoleReadQuestionView) mCurrentQuestionView).setSubIndexChangeListener(new EnglishRoleReadQuestionView.SubIndexChangeListener() {
            @Override
            public void onSubIndexChanged(int lastIndex, int currentIndex, boolean finishSingle, boolean right) {

                //计算当前小题在进度条中的下标
                QuestionInfo questionInfo = getQuestionIf(index);

                if (null == questionInfo) {
                    return;
                }

                // Adds subItems.size() - 1 for each earlier question, so the slot equals the sum
                // of earlier sub item counts, with a question that has no sub items counting as
                // one. For example, at index 2 with earlier sizes 4 and 3, the result is 2 + 3 + 2
                // = 7.
                int caculateIndex = index;
                if (index > 0) {
                    for (int i = 0; i < index; i++) {
                        QuestionInfo q = getQuestionIf(i);
                        if (q.subItems != null) {
                            caculateIndex = caculateIndex + q.subItems.size() - 1;
                        }
                    }
                }

                // currentIndex selects the sub item in its original order, while the loop below
                // uses its position in mIndexArray. For example, sub item C from [A, C, B, D] adds
                // 1, giving slot 8.
                EnQuestionInfo subQuestionInfo = (EnQuestionInfo) getQuestionIf(index).subItems.get(currentIndex);

                for(int i=0 ; i<mIndexArray.size() ; i++){
                    if(TextUtils.equals(mIndexArray.get(i).questionId , subQuestionInfo.questionId)){
                        caculateIndex = caculateIndex + i;
                        break;
                    }
                }

                // The accumulated cost replaces this sub item's previous entry in mCostTsMap, so a
                // second pass adds onto the first pass.
                long deltaTs = calculateCostTime(subQuestionInfo);
                subQuestionInfo.updateTime = deltaTs;
                mCostTsMap.put(subQuestionInfo.questionId, deltaTs);

                // The view's JSON for this sentence is kept in partnerName and in mAnswerMap.
                // calculateRestoreIndex later parses the same JSON for audioScore, audioUrl,
                // colorNote and appraise.
                String answer = ((EnglishRoleReadQuestionView) mCurrentQuestionView).getItemJson(currentIndex);
                subQuestionInfo.partnerName = answer;
                mAnswerMap.put(subQuestionInfo.questionId, answer);
                subQuestionInfo.isRight = right;
                // Exams mark the slot only when a whole question is finished, and always mark it
                // true so correctness is not shown. Wrong-answer practice only flashes the
                // progress bar on a wrong sentence. Plain homework marks right or wrong and plays
                // the matching sound.
                if(isFromExam()){
                    if(finishSingle){//考试把一道大题做完才显示答案
                        mScoreBar.setResult(caculateIndex, true);
                        getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                    }
                }else {//作业
                    if(isFromWrong()){
                        if(!right){//错题本答错时进度条提示
                            mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
                        }
                    }else {
                        mScoreBar.setResult(caculateIndex, right);
                        getUIFragmentHelper().playAudio(right ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                    }
                }
            }
        });
    }


    /**
     * The cost is the time since mAnswerStartTs minus paused time, plus any cost already stored
     * for this id. For example, a start at 10000, a current time of 25000, a pause of 3000 and a
     * stored 5000 give 17000. The start time is reset to now and the pause is cleared for the next
     * sentence.
     */
    private long calculateCostTime(EnQuestionInfo subQuestionInfo) {
        long endTs = SystemClock.elapsedRealtime();
        long deltaTs = endTs - mAnswerStartTs - mAnswerPauseDuration;
        mAnswerStartTs = endTs;
        if (mCostTsMap.get(subQuestionInfo.questionId) != null) {
            deltaTs += mCostTsMap.get(subQuestionInfo.questionId);
        }
        subQuestionInfo.updateTime = deltaTs;
        clearAnswerPauseTs();
        return deltaTs;
    }

    /**
     * 保存恢复的答案，注意一个小题就保存一个答案
     */
    protected void saveRestoreAnswer(QuestionInfo questionInfo) {
        // Requires mIndexArray to have been built by showQuestion. One sub answer is merged for
        // each of its entries into the question's restore entry, which is reused if one already
        // exists.
        if (mRestoreHomeworkIf != null && mAnswerMap != null) {
            String questionId = questionInfo.questionId;
            RestoreAnswerInfo mergedAnswer = mRestoreHomeworkIf.findAnswer(questionId);
            if (mergedAnswer == null) {
                mergedAnswer = new RestoreAnswerInfo();
                mergedAnswer.questionId = questionId;
                mergedAnswer.subAnswers = new ArrayList<>();
            }
            for (int i = 0; i < mIndexArray.size(); i++) {
                EnQuestionInfo enQuestionInfo = (EnQuestionInfo) mIndexArray.get(i);
                RestoreAnswerInfo subAnswer = new RestoreAnswerInfo();
                subAnswer.questionId = enQuestionInfo.questionId;
                subAnswer.redoAnswerId = enQuestionInfo.redoAnswerId;
                subAnswer.answer = enQuestionInfo.partnerName;
                // Only the last entry in mIndexArray order gets the time since the last sentence
                // change added, which covers time spent after the final recorded sentence.
                if(i == mIndexArray.size()-1){
                    long deltaTs = calculateCostTime(enQuestionInfo);
                    enQuestionInfo.updateTime = deltaTs;
                }
                subAnswer.cost = enQuestionInfo.updateTime;
                subAnswer.isRight = enQuestionInfo.isRight;
                mergedAnswer.mergeSubAnswer(subAnswer);
            }
            mRestoreHomeworkIf.addAnswer(mergedAnswer);
            saveDuration();
            // Any pending save message 1 is dropped before a new one is sent, so only one write is
            // queued at a time.
            mIoHandler.removeMessages(1);
            mIoHandler.obtainMessage(1).sendToTarget();
        }
        // Cleared even when nothing is saved, so the next role-read question rebuilds the order
        // from its own sub items.
        mIndexArray = null;
    }


    @Override
    protected int restoreHomework() {
        // Keeps the resume index that showQuestion compares against.
        mStartIndex = super.restoreHomework();
        return mStartIndex;
    }

    @Override
    protected int calculateRestoreIndex() {
        List<RestoreAnswerInfo> restoreAnswerInfo = mRestoreHomeworkIf.answerList;
        if (restoreAnswerInfo != null) {
            int index = 0;
            int size = mOnlineQuestionIf.questions.size();
            // More saved entries than online questions clears the saved list, so the loop restores
            // nothing and the method returns 0.
            if (restoreAnswerInfo.size() > size) {
                mRestoreHomeworkIf.answerList.clear();
                restoreAnswerInfo.clear();

            }
            long totalCostTime = 0;
            int rightCount = 0;
            // The saved entries are matched to questions by position, so they must be in the same
            // order as mOnlineQuestionIf.questions. Sub answers are matched to sub items by id.
            for (int i = 0; i < restoreAnswerInfo.size(); i++) {
                RestoreAnswerInfo mergedAnswerInfo = restoreAnswerInfo.get(i);
                if (mergedAnswerInfo.subAnswers != null) {
                    for (int j = 0; j < mergedAnswerInfo.subAnswers.size(); j++) {
                        RestoreAnswerInfo answerInfo = mergedAnswerInfo.subAnswers.get(j);
                        String answer = answerInfo.answer;
                        if (!TextUtils.isEmpty(answer)) {
                            try {
                                JSONObject object = new JSONObject(answer);
                                // Falls back to the sub item at the same position j, then prefers
                                // the one whose id matches the saved sub answer.
                                EnQuestionInfo enQuestionInfo = (EnQuestionInfo) mOnlineQuestionIf.questions.get(i).subItems.get(j);
                                for (QuestionInfo sub : mOnlineQuestionIf.questions.get(i).subItems) {
                                    if (TextUtils.equals(sub.questionId, answerInfo.questionId)) {
                                        enQuestionInfo = (EnQuestionInfo) sub;
                                        break;
                                    }
                                }
                                enQuestionInfo.score = object.optInt("audioScore");
                                enQuestionInfo.currentAnswerText = object.optString("audioUrl");
                                enQuestionInfo.colorNote = object.optString("colorNote");
                                enQuestionInfo.appraise = object.optString("appraise");
                                enQuestionInfo.isRight = answerInfo.isRight;
                                enQuestionInfo.partnerName = answerInfo.answer;
                                enQuestionInfo.updateTime = answerInfo.cost;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cost and answer are recorded even when the answer is empty or its JSON
                        // fails to parse.
                        long cost = answerInfo.cost;
                        mAnswerMap.put(answerInfo.questionId, answer);
                        mCostTsMap.put(answerInfo.questionId, cost);
                        // rightCount increases for every saved sub answer whatever its result, so
                        // slots are filled one after another. Exams always show them as true.
                        mScoreBar.setResult(rightCount, isFromExam()?true:answerInfo.isRight);
                        rightCount++;
                        totalCostTime += cost;
                    }
                }
            }

            // Subtracting the restored sub answer costs from mOldCostTime leaves the time that is
            // not covered by any saved sentence.
            mSingleOldCostTime = mOldCostTime - totalCostTime;
            // The resume index is the number of saved question entries; for example, two entries
            // resume at question 2.
            index += restoreAnswerInfo.size();
            if (restoreAnswerInfo.size() > 0) {
                // When every question already has a saved entry, the homework is submitted
                // straight away, for example three entries for three questions.
                if (index == mRestoreHomeworkIf.questionList.size()) {
                    onSubmit(true);
                }
            }
            return index;
        }
        return 0;
    }


    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("questionType", mQuestionType);
        return params;
    }

    @Override
    protected JSONObject buildSubmitData(QuestionInfo questionInfo, String answer, String extra, long cost, boolean isRight) {
        JSONObject jsonObject = super.buildSubmitData(questionInfo, answer, extra, cost, isRight);
        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
        try {
            jsonObject.put("assignedRoles", enQuestionInfo.assignedRoles);
            jsonObject.put("isMine", enQuestionInfo.isMine);
            jsonObject.put("partnerStudentId", enQuestionInfo.partnerInfo.studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        // Role-read questions are always treated as audio questions, and other types are left to
        // the base class.
        if (questionInfo.questionType == 33) {
            return true;
        }
        return super.isAudioQuestion(questionInfo);
    }

    @Override
    public int getScore(QuestionInfo questionInfo) {
        // Five sub items with three marked right give 3, an isAdapt question gives 0, and a
        // question without sub items gives 1.
        if (questionInfo.isAdapt) {
            return 0;
        }
        int score = 0;
        if (questionInfo.subItems != null) {
            for (QuestionInfo info : questionInfo.subItems) {
                if (info.isRight) {
                    score += 1;
                }
            }
        } else {
            score = 1;
        }
        return score;
    }

    @Override
    protected void updateLevel(QuestionInfo questionInfo) {
        // Role-play questions show neither level label.
        mTvLevel.setVisibility(View.INVISIBLE);
        mTvWrongLevel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initExitDialog() {
        super.initExitDialog();
        // The exit dialog has an empty title and warns that leaving discards this text's reading
        // record.
        mExitDialog.setTitle("");
        mExitDialog.setContentText("退出后不保存本篇课文朗读的记录\n确定退出？");

    }

    private void autoAttachAllView() {
        try {
            // getFields returns only public fields, including inherited ones. Each non-empty
            // AttachViewStrId name is resolved to a view id and assigned, so getView() must
            // already exist when this runs. Any failure is only printed.
            Field[] fields = getClass().getFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewStrId.class)) {
                    AttachViewStrId annotation = field.getAnnotation(AttachViewStrId.class);
                    String idName = annotation.value();
                    if (!TextUtils.isEmpty(idName)) {
                        field.setAccessible(true);
                        field.set(this, getView().findViewById(ResourceUtils.getIdByName(getContext(), idName)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRolePage(QuestionInfo questionInfo) {
        // The transition page receives only the first sub item and opens with no animation.
        HWTransitionFragment transitionFragment = BaseUIFragment.newFragment(getActivity(), HWTransitionFragment.class);
        Bundle bundleArgs = new Bundle();
        bundleArgs.putSerializable("bundle_args_enquestion_info", questionInfo.subItems.get(0));
        transitionFragment.setArguments(bundleArgs);
        transitionFragment.setAnimationType(AnimType.ANIM_NONE);
        transitionFragment.setOnFragmentFinshListener(new HWTransitionFragment.OnFragmentFinishListener() {
            @Override
            public void onFinish() {
                EnglishRoleReadQuestionView questionView = (EnglishRoleReadQuestionView) mCurrentQuestionView;
                // A restarted view shows the your-turn tip. A user's first entry shows the
                // partner-first tip once, and later entries let the partner start reading straight
                // away.
                boolean isfirst = AppPreferences.getBoolean("isFirstIn" + Utils.getCurrentUserId(), true);
                if (questionView.isRestarted) {
                    showTipsDialog(1);
                } else if (isfirst) {
                    showTipsDialog(0);
                    AppPreferences.setValue("isFirstIn" + Utils.getCurrentUserId(), false);
                } else {
                    partnerRead();
                }
            }
        });
        showFragment(transitionFragment);


    }

    private void reverseRole(QuestionInfo questionInfo) {
        // Flips isMine on every sub item, which swaps which lines belong to the student and which
        // to the partner.
        for (int i = 0; i < questionInfo.subItems.size(); i++) {
            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo.subItems.get(i);
            enQuestionInfo.isMine = !enQuestionInfo.isMine;
        }
    }

    @Override
    protected void saveDuration() {
        // Sums updateTime over all sub items of questions 0 to mCurrentIndex, capped at the list
        // size, and stores it as an int. For example, sub items costing 3000 and 4500 in question
        // 0 give 7500. Every question in range must have non-null subItems.
        if (mRestoreHomeworkIf == null) {
            return;
        }
        long time = 0;
        for (int i = 0; i <= mCurrentIndex && i < mQuestionIfList.size(); i++) {
            QuestionInfo questionInfo = getQuestionIf(i);
            for (int j = 0; j < questionInfo.subItems.size(); j++) {
                EnQuestionInfo subQuestionInfo = (EnQuestionInfo) questionInfo.subItems.get(j);
                time += subQuestionInfo.updateTime;
            }
        }
        mRestoreHomeworkIf.costTime = (int) time;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The shared audio download helper is released after the base teardown.
        EnAudioDownloadHelper.getInstance().release();
    }
}
