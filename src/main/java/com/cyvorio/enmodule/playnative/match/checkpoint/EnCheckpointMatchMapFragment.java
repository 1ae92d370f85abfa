/*
 * Screen that shows a match's level map and starts a level when one is tapped. After the view is
 * created it reads the match, class, student name and grade list from the arguments and loads
 * level info; onGet reverses the levels, builds the adapter and, in the teacher app, makes sure a
 * grade is chosen. A student tap checks the daily limit, may ask for confirmation, then stores
 * mLevelId and requests ACTION_CREATE_HOMEWORK_MATCH, whose result makes onGet notify the friend
 * screen and open the match scene. A refresh broadcast from the friend screen reloads the map.
 */
package com.cyvorio.enmodule.playnative.match.checkpoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchHomeworkId;
import com.cyvorio.enmodule.base.bean.EnMatchLevelInfo;
import com.cyvorio.enmodule.playnative.dialog.ChooseGradeDialog;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.Collections;

@Scene("EnCheckpointMatchMapFragment")
public class EnCheckpointMatchMapFragment extends EnBaseUIFragment implements View.OnClickListener, EnCheckpointMatchMapAdapter.OnMatchLevelClickListener {

    @AttachViewStrId("tv_en_match_checkpoint_rules")
    private TextView mTvRules;
    @AttachViewStrId("tv_en_match_checkpoint_rank")
    private TextView mTvRank;
    @AttachViewStrId("tv_en_match_checkpoint_star")
    private TextView mTvStar;
    @AttachViewStrId("rv_en_match_checkpoint_map")
    private RecyclerView mRvMapLevel;
    @AttachViewStrId("tv_en_match_checkpoint_back")
    private ImageView mIvBack;
    @AttachViewStrId("en_match_checkpoint_rank_container")
    private LinearLayout mRankContainer;


    /**
     * mLevelId is set only just before the homework creation request, because onProcess builds
     * that request's URL from it.
     */
    private String mMatchId,mLevelId,mClassId,mStudentName;

    /**
     * Load type that creates the match homework; every other type loads level info.
     */
    private static final int ACTION_CREATE_HOMEWORK_MATCH = 0x01;
    private ArrayList<Integer> mGrades;
    /**
     * 老师选择的年级
     */
    private int mSelectGrade;
    private EnCheckpointMatchConfirmDialog mConfirmDialog;
    /**
     * Latest level response; null until the first load completes, and the click handlers check for
     * that.
     */
    private EnMatchLevelInfo mEnMatchLevelInfo;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_english_match_checkpoint_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            mMatchId = getArguments().getString("bundle_args_match_id");
            mClassId = getArguments().getString("english_match_classid");
            mStudentName = getArguments().getString("english_match_student_name");
            mGrades = getArguments().getIntegerArrayList("bundle_args_match_grades");
        }

        // The rules entry is hidden in the teacher app.
        if (EnUtils.isTeacherApp()){
            mTvRules.setVisibility(View.GONE);
        } else {
            mTvRules.setVisibility(View.VISIBLE);
        }

        mRvMapLevel.setLayoutManager(new LinearLayoutManager(getContext()));
        mIvBack.setOnClickListener(this);
        mTvRules.setOnClickListener(this);
        mTvRank.setOnClickListener(this);
        loadDefaultData(1);
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_en_match_checkpoint_back == view.getId()){
            finish();
        } else if (R.id.tv_en_match_checkpoint_rules == view.getId()){
            // Taps on rules before data arrives, or with an empty rule URL, are ignored.
            if (mEnMatchLevelInfo != null
                    && !TextUtils.isEmpty(mEnMatchLevelInfo.ruleUrl)){
                getUIFragmentHelper().openWebUrl(mEnMatchLevelInfo.ruleUrl);

            }
        } else if (R.id.tv_en_match_checkpoint_rank == view.getId()){
            // The ranking opens only when the server allows it and gives a URL; otherwise a toast
            // says it can be viewed after answering.
            if (mEnMatchLevelInfo != null
                    && mEnMatchLevelInfo.showRank
                    && !TextUtils.isEmpty(mEnMatchLevelInfo.rankListUrl)) {
                getUIFragmentHelper().openWebUrl(mEnMatchLevelInfo.rankListUrl);
            }else{
                ToastUtils.showLongToast(getContext(),"作答后，才能查看排行榜哦～");
            }
        }
    }

    @Override
    public BaseObject onProcess(int type, int mode, Object... params) {
        if (type == ACTION_CREATE_HOMEWORK_MATCH) {
            String url = EnOnlineServices.getCreateMatchHomeworkUrl(mMatchId, mClassId,mLevelId,mStudentName);
            return new DataAcquirer<EnMatchHomeworkId>().get(url, new EnMatchHomeworkId());
        }
        // The teacher app loads a mock level list and the student app the real one, both for
        // mMatchId.
        String url = EnUtils.isTeacherApp() ? EnOnlineServices.getMockLevelsUrl(mMatchId) : EnOnlineServices.getMatchLevelsUrl(mMatchId);
        return new DataAcquirer<EnMatchLevelInfo>().get(url, new EnMatchLevelInfo());
    }

    @Override
    public void onGet(int type, int mode, BaseObject result, Object... params) {
        super.onGet(type, mode, result, params);
        if (type == ACTION_CREATE_HOMEWORK_MATCH) {
            Bundle bundle = new Bundle();
            bundle.putString("match_id", mMatchId);
            // Tells the friend screens that this match was signed up for before leaving for the
            // match scene.
            bundle.putString(EnActionUtils.friendActionName, EnActionUtils.matchSignedAction);
            notifyFriendsDataChange(bundle);
            EnMatchHomeworkId homeworkId = (EnMatchHomeworkId) result;
            getUIFragmentHelper().startMatchSceneWithRematch(String.valueOf(homeworkId.homeworkId), mMatchId, mClassId, mLevelId, 2, "params_from_match","41",homeworkId.reMatch,null);
        } else {
            mEnMatchLevelInfo = (EnMatchLevelInfo) result;
            mTvStar.setText(String.valueOf(mEnMatchLevelInfo.stars));
            // Reverses in place, so position 0 holds the last level of the response; the adapter
            // and onMatchLevelClick share this same reversed list, keeping positions in step.
            Collections.reverse(mEnMatchLevelInfo.levels);
            // measureLevelItemHeight sizes rows so five fit on screen, or returns 0 when there is
            // no activity.
            EnCheckpointMatchMapAdapter adapter = new EnCheckpointMatchMapAdapter(getContext(), mEnMatchLevelInfo.levels, measureLevelItemHeight());
            adapter.setOnMatchLevelClickListener(this);
            mRvMapLevel.setAdapter(adapter);


            if (EnUtils.isTeacherApp()) {
                mRankContainer.setVisibility(View.GONE);
                if (mGrades != null) {
                    // The picker appears only when there are several grades and none is chosen
                    // yet; a single grade is chosen at once. mSelectGrade survives reloads, so a
                    // refresh does not ask again.
                    if (mGrades.size() > 1 && mSelectGrade <= 0) {
                        showChooseGradeDialog();
                    } else if (mGrades.size() == 1) {
                        mSelectGrade = mGrades.get(0);
                    }
                }
            } else {
                mRankContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMatchLevelClick(int pos) {
        // Guards against taps before data arrives or on an empty list.
        if (mEnMatchLevelInfo == null
                || mEnMatchLevelInfo.levels.size() <= 0) return;

        EnMatchLevelInfo.MatchLevelInfo levelInfo = mEnMatchLevelInfo.levels.get(pos);
        if (EnUtils.isTeacherApp()){
            getUIFragmentHelper().startTeacherMatch(mMatchId, mSelectGrade, levelInfo.id);
        } else {
            // Students who used up today's attempts get a toast with the daily maximum and nothing
            // starts.
            if (levelInfo.todayTimesOut){
                ToastUtils.showShortToast(getContext(), getString(R.string.en_match_map_max_time_prompt, levelInfo.maxTimesPerDay));
            } else {
                // showTip routes through the confirm dialog, which ends in the same homework
                // request as the direct branch.
                if (levelInfo.showTip){
                    showConfirmDialog(levelInfo);
                } else {
                    mLevelId = String.valueOf(levelInfo.id);
                    loadData(ACTION_CREATE_HOMEWORK_MATCH, 2);
                }
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        String action = data.getStringExtra(EnActionUtils.friendActionName);
        // Only the map refresh action triggers a reload; other friend broadcasts are ignored.
        if ("com.cyvorio.rc.action_en_match_checkpoint_map_refresh".equals(action)){
            loadDefaultData(2);
        }
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment"};
    }

    private void showConfirmDialog(EnMatchLevelInfo.MatchLevelInfo levelInfo){
        // Skipped when the fragment is detached, since the dialog needs an activity.
        if (levelInfo == null || getActivity() == null) return;
        mConfirmDialog = FrameDialog.createCenterDialog(getActivity(), EnCheckpointMatchConfirmDialog.class, 0);
        mConfirmDialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog but tapping outside does not.
        mConfirmDialog.setEnableCancelOnBackPressed(true);
        mConfirmDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        mConfirmDialog.setLevelInfo(levelInfo);
        mConfirmDialog.setOnConfirmListener(new EnCheckpointMatchConfirmDialog.OnCheckPointConfirmListener() {
            @Override
            public void onCheckPointConfirm(int levelId) {
                // The level id comes from the dialog, and is stored before loading because
                // onProcess reads mLevelId.
                mConfirmDialog.dismiss();
                mLevelId = String.valueOf(levelId);
                loadData(ACTION_CREATE_HOMEWORK_MATCH, 2);
            }
        });
        mConfirmDialog.show(this);
    }

    private int measureLevelItemHeight(){
        // Returning 0 makes the adapter keep the layout's own row height.
        if (getActivity() == null) return 0;
        // Screen height minus status bar and 82dp, split over five rows with integer division. For
        // example 1920 px minus a 60 px status bar minus 246 px (82dp at density 3) gives 1614,
        // and 1614 / 5 = 322 px.
        return (UIUtils.getScreenHeight(getActivity()) - Utils.getStatusBarHeight() - UIUtils.dip2px(getActivity(), 82f)) / 5;
    }

    /**
     * 展示选择年级dialog
     */
    private void showChooseGradeDialog() {
        // Outside taps and back cannot cancel this dialog, so a teacher must pick a grade, which
        // onFinish stores for later startTeacherMatch calls.
        ChooseGradeDialog dialog = FrameDialog.create(getActivity(),
                ChooseGradeDialog.class, 0);
        dialog.setGrades(mGrades);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_DROP);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setEnableCancelOnBackPressed(false);
        dialog.setFinishListener(new ChooseGradeDialog.OnFinishListener() {

            @Override
            public void onFinish(int grade) {
                mSelectGrade = grade;
            }
        });
        dialog.show(this);
    }
}
