/*
 * Runs a dubbing homework as a timed match. Each onRefresh counts down from the match time,
 * flashes the clock in the last ten seconds and, at zero, marks the run overtime and opens the
 * preview. Opening the preview pauses the timer and hands it the remaining seconds and the
 * overtime flag. The preview's back listener then either resumes the timer or shows the match
 * overview and exits. Submitted cost times are capped at the match length.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.enmodule.playnative.homework.PlayDubbingFragment;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingQuestionView;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.xutils.DateUtil;

/**
 * 配音比赛
 */
public class PlayEnMatchDubbingFragment extends PlayDubbingFragment {

    /**
     * Recomputed on each onRefresh and passed to the preview fragment.
     */
    private int remainingSeconds;
    /**
     * Reset for each new view, set when the countdown reaches zero, then passed to the preview and
     * to the superclass submit.
     */
    private boolean isOvertime;
    private EnDubbingMatchPreviewFragment.OnBackUpdateListener backUpdateListener = new EnDubbingMatchPreviewFragment.OnBackUpdateListener() {
        @Override
        public void onBackUpdate(boolean isComplete) {
            // A complete match reads its ids from this fragment's arguments to open the overview,
            // then exits; otherwise the timer paused in getPreviewFragment is resumed.
            if (isComplete) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    showMatchOverview(
                            bundle.getString("bundle_args_homeworkId"),
                            bundle.getString("bundle_args_match_id"),
                            bundle.getString("bundle_args_classId"),
                            bundle.getInt("bundle_args_homework_rematch", 0));
                }
                doExit();
            } else {
                resumeTimer();
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        isOvertime = false;
        return view;
    }

    @Override
    protected void initExitDialog() {
        super.initExitDialog();
        mExitDialog.setTitle("确定退出比赛吗？");
        mExitDialog.setContentText("退出比赛后需要重新进行答题\n确定要退出吗？");
    }

    @Override
    protected boolean onRefresh() {
        if (mOnlineQuestionIf == null) {
            return false;
        }

        long runTime = SystemClock.elapsedRealtime() - mStartTs;
        if (mOnlineQuestionIf.isMatch) {
            // A missing or non-positive match time becomes 3 * 60 = 180 seconds, and the value is
            // written back to the question info.
            if (mOnlineQuestionIf.matchTime <= 0) {
                mOnlineQuestionIf.matchTime = 3 * 60;
            }
            // runTime is in milliseconds and is cast to int before the division; with 180 s and 65
            // 400 ms this gives 180 - 65 = 115.
            remainingSeconds = mOnlineQuestionIf.matchTime - (int) runTime / 1000;
            String leftTime = DateUtil.formatMinutesSeconds(remainingSeconds);
            mTvCost.setText(leftTime);
            if (remainingSeconds <= 10) {
                // The colour alternates every half second, e.g. 170 600 / 500 = 341 is odd and
                // gives the first colour.
                mTvCost.setTextColor((runTime / 500) % 2 == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
            }
            if (remainingSeconds <= 0) {
                isOvertime = true;
                // The preview is opened only if the current dubbing view's window is visible;
                // returning false reports that the run is over.
                if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnDubbingQuestionView) {
                    EnDubbingQuestionView questionView = (EnDubbingQuestionView) mCurrentQuestionView;
                    if (questionView.getWindowVisibility() == View.VISIBLE)
                        questionView.firePreviewClick();
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onSubmit(boolean isFinish) {
        // The teacher app exits without recording any cost.
        if(EnUtils.isTeacherApp()){
            doExit();
            return;
        }

        EnQuestionInfo currentVoiceQuestionInfo = (EnQuestionInfo) mQuestionIfList.get(mCurrentIndex);

        long costTs = calculateCostTime(currentVoiceQuestionInfo);
        // The cost is capped at the match length in milliseconds, e.g. 180 s gives 180000.
        if (costTs > mOnlineQuestionIf.matchTime * 1000) {
            costTs = mOnlineQuestionIf.matchTime * 1000;
        }
        currentVoiceQuestionInfo.updateTime = costTs;
        mCostTsMap.put(currentVoiceQuestionInfo.questionId, costTs);
        // The superclass receives isOvertime, not the isFinish argument.
        super.onSubmit(isOvertime);
    }

    @Override
    protected EnDubbingPreviewFragment getPreviewFragment(EnVoiceQuestionInfo voiceQuestionInfo, EnQuestionInfo currentVoiceQuestionInfo) {
        // The timer is paused while the preview is shown, and backUpdateListener resumes it.
        pauseTimer();
        EnDubbingMatchPreviewFragment fragment = BaseUIFragment.newFragment(getContext(), EnDubbingMatchPreviewFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_en_voice_question_info", voiceQuestionInfo);
        bundle.putSerializable("bundle_args_en_question_info", currentVoiceQuestionInfo);
        bundle.putInt("bundle_args_dubbing_match_second", remainingSeconds);
        bundle.putBoolean("bundle_args_dubbing_match_overtime", isOvertime);
        fragment.setArguments(bundle);
        fragment.setOnBackUpdateListener(backUpdateListener);
        return fragment;
    }

    private void showMatchOverview(String HomeworkId, String matchId, String classId, int rematch) {
        Bundle bundle = new Bundle();
        // The class id and rematch flag are stored under different keys from the ones
        // backUpdateListener read them from.
        bundle.putString("bundle_args_from", "bundle_args_from_rank");
        bundle.putString("bundle_args_homeworkId", HomeworkId);
        bundle.putString("bundle_args_match_id", matchId);
        bundle.putString("english_match_classid", classId);
        bundle.putInt("english_match_isrematch", rematch);
        EnDubbingMatchOverviewFragment blankFragment1 = (EnDubbingMatchOverviewFragment) Fragment.instantiate(getActivity(), EnDubbingMatchOverviewFragment.class.getName(), bundle);
        blankFragment1.setArguments(bundle);
        showFragment(blankFragment1);
    }
}
