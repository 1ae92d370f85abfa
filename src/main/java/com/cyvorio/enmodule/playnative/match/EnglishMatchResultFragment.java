/*
 * Shows a student's result for an English match: it reads the match id, class id, rematch flag and
 * question info from the arguments, then fetches stats and fills in the latest and, when present,
 * best attempt. The framework calls onPreAction, then onProcess off the UI path, then onGet, and
 * the action type sent through loadData or loadDefaultData picks which request is made. The rank
 * button opens the rank-list URL in a WebFragment. The homework button either starts a new match
 * (fetch a homework id, open the dubbing overview or the match scene, then close this screen) or
 * opens the rank list.
 */
package com.cyvorio.enmodule.playnative.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchHomeworkId;
import com.cyvorio.enmodule.base.bean.EnglishMatchResultInfo;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchOverviewFragment;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.widgets.web.WebFragment;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

@Scene("EnglishMatchResultFragment")
public class EnglishMatchResultFragment extends EnBaseUIFragment {

    /**
     * Action type that makes onProcess create a match homework instead of loading stats; any other
     * action type loads stats.
     */
    private static final int ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID = 1;

    /**
     * Falling-piece animation that runs while the view exists; it is stopped in onDestroyViewImpl.
     */
    @AttachViewStrId("spill_flower_view")
    private SnowFall mSnowFall;

    //比赛结果
    @AttachViewStrId("tv_match_result_best_right_name")
    private TextView mTvBestRightName;

    @AttachViewStrId("sign")
    private ImageView mSignImageView;

    @AttachViewStrId("im_left_line")
    private ImageView mLeftLineImageView;

    @AttachViewStrId("im_right_line")
    private ImageView mRightLineImageView;

    @AttachViewStrId("tv_match_result_right_name")
    private TextView mTvRightName;

    @AttachViewStrId("tv_old_right_percent")
    private TextView mOldRightPercent;

    @AttachViewStrId("tv_new_right_percent")
    private TextView mNewRightPercent;

    @AttachViewStrId("tv_old_spent_time")
    private TextView mOldSpentTime;

    @AttachViewStrId("tv_new_spent_time")
    private TextView mNewSpentTime;

    @AttachViewStrId("tv_goto_rank")
    private TextView mGotoRank;

    @AttachViewStrId("tv_goto_homework")
    private TextView mGotoHomework;

    @AttachViewStrId("history_layout")
    private View mHistoryLayout;

    /**
     * Read from the arguments in onCreateViewImpl and sent with the homework-creation and
     * match-scene requests.
     */
    private String mClassId;

    private String mMatchId;

    /**
     * Rematch flag from the arguments: 0 makes the homework button start a new match, 1 hides both
     * buttons, and any other value makes the homework button open the rank list.
     */
    private int isReMatch;

    /**
     * Filled only when the stats response arrives, so before that the homework button's rank-list
     * branch passes a null URL.
     */
    private String rankListUrl;

    /**
     * Stays 0 when the arguments hold no question info, which gives the percentage labels.
     */
    private int mMatchCategory;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mMatchId = getArguments().getString("bundle_args_match_id");
        mClassId = getArguments().getString("bundle_args_classId");
        isReMatch = getArguments().getInt("bundle_args_homework_rematch");
        // The question info is optional; only its category is kept, to choose score versus
        // percentage labels.
        OnlineNewEnQuestionInfo newEnQuestionInfo = (OnlineNewEnQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        if (newEnQuestionInfo != null){
            mMatchCategory = newEnQuestionInfo.matchCategory;
        }
        return View.inflate(getActivity(), R.layout.layout_homework_english_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("比赛结果");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        // The back arrow closes this screen.
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Eight piece images for the falling animation, which starts with 4 as its argument.
        mSnowFall.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4,
                R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        mSnowFall.startSnow(4);
        mGotoHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button does two jobs, chosen by isReMatch when clicked.
                if (isReMatch == 0) {
                    BoxLogUtils.logEventWithParams("8013", null, false);
                    UMengUtils.reportEventWithParams("again_btn_click", null);
                    // Action type and service type are both 1, which makes onProcess take the
                    // homework-creation branch.
                    loadData(ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID, ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID);
                } else {
                    BoxLogUtils.logEventWithParams("8012", null, false);
                    UMengUtils.reportEventWithParams("check_ranklist_click", null);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", rankListUrl);
                    WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
                    showFragment(webFragment);
                }
            }
        });
        // In a rematch both navigation buttons are hidden, so the result is display-only.
        if (isReMatch == 1) {
            mGotoRank.setVisibility(View.GONE);
            mGotoHomework.setVisibility(View.GONE);
        }

        // Starts the stats load that onProcess and onGet handle.
        loadDefaultData(1);

    }

    @Override
    public void onPreAction(int actionType, int serviceType) {
        // A background of 0 makes the loading view transparent over the result layout.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showLoading();
    }

    @Override
    public BaseObject onProcess(int actionType, int serviceType, Object... objects) {

        // Creates the homework with an empty string as the last argument, and the response is
        // parsed into an EnMatchHomeworkId.
        if (actionType == ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID) {
            String url = EnOnlineServices.getCreateMatchHomeworkUrlWithoutLevel(mMatchId, mClassId, "");
            return new DataAcquirer<EnMatchHomeworkId>().get(url, new EnMatchHomeworkId());
        } else {
            // Every other action type fetches this match's stats for the student.
            String url = EnOnlineServices.getStudentMatchStatsUrl(mMatchId);
            return new DataAcquirer<EnglishMatchResultInfo>().get(url, new EnglishMatchResultInfo());
        }
    }

    @Override
    public void onGet(int actionType, int serviceType, BaseObject baseObject, Object... objects) {
        // The loading view is hidden on either response before its result is used.
        if (getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        if (actionType == ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID) {
            showEnglishMatchScene(((EnMatchHomeworkId) baseObject));
            // This screen closes right after the next one is opened, so backing out of the match
            // skips the old result.
            finish();
        } else {
            EnglishMatchResultInfo resultInfo = (EnglishMatchResultInfo) baseObject;
            // Kept so the homework button's rank-list branch can open it later.
            rankListUrl = resultInfo.rankListUrl;
            setViewData(resultInfo);
        }
    }

    private void setViewData(final EnglishMatchResultInfo info) {
        // With no info, at most one try, or no best score, the history column is hidden and both
        // divider lines are set to 180dp instead.
        if (info == null || info.tryTimes <= 1 || info.bestScore == null) {
            mHistoryLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams leftLineParams = mLeftLineImageView.getLayoutParams();
            leftLineParams.height = UIUtils.dip2px(180);
            mLeftLineImageView.setLayoutParams(leftLineParams);

            ViewGroup.LayoutParams rightLineParams = mRightLineImageView.getLayoutParams();
            rightLineParams.height = UIUtils.dip2px(180);
            mRightLineImageView.setLayoutParams(rightLineParams);
        } else {
            mHistoryLayout.setVisibility(View.VISIBLE);
            // Categories 8, 5 and 9 show rightRate as a score with the 分 suffix. Others show it as
            // a percentage, so 85 becomes "85分" or "85%".
            if (mMatchCategory == 8 || mMatchCategory == 5 || mMatchCategory == 9) {
                mTvBestRightName.setText("平均分");
                mOldRightPercent.setText(info.bestScore.rightRate + "分");
            } else {
                mTvBestRightName.setText("正确率");
                mOldRightPercent.setText(info.bestScore.rightRate + "%");
            }
            // spendTime is divided by 1000 before DateUtil formats it with 2 units.
            mOldSpentTime.setText(DateUtil.formatDurationUnits(info.bestScore.spendTime / 1000, 2));
        }

        // The latest attempt is filled separately, so it still shows when the history column is
        // hidden.
        if (info != null && info.latestScore != null) {
            if (mMatchCategory == 8 || mMatchCategory == 5 || mMatchCategory == 9) {
                mTvRightName.setText("平均分");
                mNewRightPercent.setText(info.latestScore.rightRate + "分");
            } else {
                mTvRightName.setText("正确率");
                mNewRightPercent.setText(info.latestScore.rightRate + "%");
            }
            mNewSpentTime.setText(DateUtil.formatDurationUnits(info.latestScore.spendTime / 1000, 2));
            // Shrinks the sign image to 70% over 300 ms, only when a latest score is present.
            mSignImageView.animate().scaleX(0.7f).scaleY(0.7f).setDuration(300);
        }
        // The rank button gets a listener only after stats arrive, and it reads the URL from this
        // info object rather than from the rankListUrl field.
        if (info != null) {
            mGotoRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoxLogUtils.logEventWithParams("8012", null, false);
                    UMengUtils.reportEventWithParams("check_ranklist_click", null);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", info.rankListUrl);
                    WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
                    showFragment(webFragment);
                }
            });
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation when the view goes, because the view is torn down here.
        mSnowFall.stopSnow();
    }

    private void showEnglishMatchScene(String homeworkId, int isRematch) {
        // Passes 2, "params_from_match" and "41" as fixed values, along with this screen's match
        // and class ids.
        getUIFragmentHelper().startMatchScene(homeworkId, mMatchId, mClassId, 2, "params_from_match", "41", isRematch, null);
    }

    private void toDubbingMatchOverview(String homeworkId, String matchId, String classId, int isRematch) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_from", "bundle_args_from_rank");
        bundle.putString("bundle_args_homeworkId", homeworkId);
        bundle.putString("bundle_args_match_id", matchId);
        bundle.putString("english_match_classid", classId);
        bundle.putInt("english_match_isrematch", isRematch);
        EnDubbingMatchOverviewFragment dubbingMatchOverviewFragment = (EnDubbingMatchOverviewFragment) Fragment.instantiate(getActivity(), EnDubbingMatchOverviewFragment.class.getName(), bundle);
        // The arguments are passed to Fragment.instantiate and then set again on the new instance
        // before it is shown.
        dubbingMatchOverviewFragment.setArguments(bundle);
        showFragment(dubbingMatchOverviewFragment);
    }

    private void showEnglishMatchScene(EnMatchHomeworkId homeworkId) {
        // A null result from the homework-creation request opens nothing, but onGet still closes
        // this screen.
        if (homeworkId == null) {
            return;
        }
        // Category 9 goes to the dubbing overview with the match and class ids from the response.
        // All other categories use this screen's own ids. Ids are turned into strings by
        // concatenation with "".
        if (homeworkId.matchCategory == 9) { //配音比赛
            toDubbingMatchOverview(homeworkId.homeworkId + "", homeworkId.matchId + "", homeworkId.classId + "", homeworkId.reMatch);
        } else {
            showEnglishMatchScene(homeworkId.homeworkId + "", homeworkId.reMatch);
        }

    }
}
