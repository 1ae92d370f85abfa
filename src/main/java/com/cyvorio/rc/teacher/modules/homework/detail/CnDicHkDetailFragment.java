/*
 * Specializes the homework detail screen for one question type. It relabels the type, loads a
 * dictation summary and shows its play count and speed. It also trims parts of the parent screen:
 * the unseen tab, the question grid, the tab guide and the report requirement. The parent drives
 * the order: view creation finds the assign-again button and divider, the header hook finds the
 * settings text views, onProcess loads the bean for showType 9, and applyHomeworkInfo fills the
 * views from it. Because applyHomeworkInfo writes to fields set by both view hooks, both must have
 * run first. Assign again logs analytics, stores assign preferences and opens the class picker for
 * reuse.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCnDicHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.HashMap;

/**
 * 听写作业详情页
 */
public class CnDicHkDetailFragment extends HomeworkDetailFragment {

    /**
     * Found in onHeaderViewReady and filled with the play count by applyHomeworkInfo when feature
     * params are present.
     */
    protected TextView repeatText;

    protected TextView interceptText;

    protected TextView divideText;

    /**
     * Assigned at the end of onViewCreatedImpl, then toggled again by applyHomeworkInfo from
     * hideDetailFlag, so whichever of the two runs last decides its visibility.
     */
    protected View divider;

    protected View speedDescribeView;

    @Override
    protected void setHomeworkTypeLabel(TextView homeworkLable, OnlineHomeworkInfo.HomeworkItem item) {
        // Every other question type keeps the parent's label; only "48" has its text replaced
        // after super has run.
        super.setHomeworkTypeLabel(homeworkLable, item);
        if (TextUtils.equals(item.questionType, "48")) {
            homeworkLable.setText("听写");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        Utils.injectViews(this, view);
        super.onViewCreatedImpl(view, savedInstanceState);
        // The assign-again button and its divider are shown or hidden together from
        // showAssignAgain; each VdsAgent call reports the same visibility change to the GrowingIO
        // tracker.
        if (homeworkItem.showAssignAgain) {
            View assignAgainButton = view.findViewById(R.id.btn_assign_again);
            assignAgainButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(assignAgainButton, View.VISIBLE);
            View dividerView = view.findViewById(R.id.divider);
            dividerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dividerView, View.VISIBLE);
        } else {
            View assignAgainButton = view.findViewById(R.id.btn_assign_again);
            assignAgainButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(assignAgainButton, View.GONE);
            View dividerView = view.findViewById(R.id.divider);
            dividerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dividerView, View.GONE);
        }
        // The listener is attached whether or not the button is visible; a hidden button just
        // cannot be tapped.
        view.findViewById(R.id.btn_assign_again).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                assignAgain();
            }
        });
        // Kept in a field because applyHomeworkInfo uses it, which would throw a
        // NullPointerException if that method ran before this assignment.
        divider = view.findViewById(R.id.divider);
    }

    @Override
    protected void onHeaderViewReady(View view) {
        super.onHeaderViewReady(view);
        // Only the speed description and divide text are forced visible; repeatText and
        // interceptText are looked up without a visibility change, so theirs comes from the
        // layout.
        speedDescribeView = view.findViewById(R.id.cn_dic_speed_describe);
        speedDescribeView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(speedDescribeView, View.VISIBLE);

        repeatText = (TextView) view.findViewById(R.id.tv_repeate);
        interceptText = (TextView) view.findViewById(R.id.tv_intercept);
        divideText = (TextView) view.findViewById(R.id.cn_dic_divide);
        divideText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(divideText, View.VISIBLE);
    }

    @Override
    protected void applyHomeworkInfo(BaseObject result) {
        // The cast relies on onProcess returning an OnlineCnDicHomeworkSubmitInfo for showType 9;
        // a result of another bean type would throw ClassCastException here.
        OnlineCnDicHomeworkSubmitInfo cnDicHomeworkSubmitInfo = (OnlineCnDicHomeworkSubmitInfo) result;

        // With no feature params both texts keep what the layout shows; otherwise, for example,
        // playTimes 2 with interval "5" gives "播放次数:2 次" and "听写速度:中速".
        if (cnDicHomeworkSubmitInfo.featureParams != null) {
            repeatText.setText("播放次数:" + cnDicHomeworkSubmitInfo.featureParams.playTimes + " 次");
            // Any interval other than the four listed leaves the suffix empty, so the label reads
            // only "听写速度".
            String intercept = "";
            if(TextUtils.equals(cnDicHomeworkSubmitInfo.featureParams.interval,"-1")){
                intercept  = ":手动下一题";
            }else if(TextUtils.equals(cnDicHomeworkSubmitInfo.featureParams.interval,"3")){
                intercept  = ":快速";
            }else if(TextUtils.equals(cnDicHomeworkSubmitInfo.featureParams.interval,"5")){
                intercept  = ":中速";
            }else if(TextUtils.equals(cnDicHomeworkSubmitInfo.featureParams.interval,"7")){
                intercept  = ":慢速";
            }
            interceptText.setText("听写速度" + intercept);
        }

        // This part runs even without feature params: the right column is relabelled as the
        // submission rate and the report requirement is hidden.
        rightDescView.setText("提交率");
        reportRequireView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(reportRequireView, View.GONE);
        // A hideDetailFlag of 1 hides the detail button with its divider; any other value shows
        // both, replacing what onViewCreatedImpl set from showAssignAgain.
        if (homeworkItem.hideDetailFlag == 1) {
            detailButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(detailButton, View.GONE);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        } else {
            detailButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(detailButton, View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(divider, View.VISIBLE);
        }
    }



    @Override
    public BaseObject onProcess(int showType, int action, Object... ext) {
        // showType 9 fetches the dictation summary for this homework id into a fresh bean; every
        // other showType goes to the parent.
        if (showType == 9) {
            String url = OnlineServices.dictationDetailUrl(homeworkItem.homeworkId);
            DataAcquirer<OnlineCnDicHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnlineCnDicHomeworkSubmitInfo());
        }
        return super.onProcess(showType, action, ext);
    }

    @Override
    public void onGet(int showType, int action, BaseObject result, Object... ext) {
        super.onGet(showType, action, result, ext);
    }

    @Override
    protected void updateTabStyle(TextView doneTab, TextView noSeeTab) {
        super.updateTabStyle(doneTab, noSeeTab);
        // The unseen tab is hidden after the parent has styled both tabs, so only the done tab
        // remains.
        noSeeTab.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noSeeTab, View.GONE);
    }

    @Override
    protected void showQuestionTabGuide() {
    }

    @Override
    protected boolean shouldShowQuestionGrid() {
        //听写不显示
        return false;
    }

    /**
     * Logs the reassign click to both analytics services with one map of subject and types, stores
     * two assign preferences, then opens SelectClassFragment with this homework's id, subject,
     * group and class so the picker can reuse it.
     */
    protected void assignAgain() {
        HashMap<String, String> args = new HashMap<>();
        args.put("subject", homeworkItem.subject);
        args.put("homeworkType", homeworkItem.homeworkType + "");
        args.put("questionType", homeworkItem.questionType);
        UmengUtils.logEvent(EventConsts.homeworkReassignClicked, args);
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.homeworkReassign, args, false);
        PreferencesController.putInt("homework_type", 1);
        PreferencesController.putInt("homework_assign_type", 22);
        Bundle args2 = new Bundle();
        args2.putBoolean("reuse", true);
        args2.putString("homework_id", homeworkItem.homeworkId);
        args2.putString("subject_type", homeworkItem.subject);
        args2.putString("group_id", groupId);
        args2.putString("group_name", groupName);
        args2.putInt("homework_type", homeworkItem.homeworkType);
        args2.putString("homework_type", homeworkItem.questionType);
        args2.putString("assigned_class_id", homeworkItem.classId);
        // The "from" value is "homework_type_reading" only for question types 13, 36 and 44; any
        // other type, null included, stores the key with a null value.
        args2.putString("from", openOcrPreview(homeworkItem.questionType) ? "homework_type_reading" : null);
        args2.putString("homework_type_homeworkquestiontype", homeworkItem.questionType);
        SelectClassFragment selectClassFragment = newFragment(getContext(), SelectClassFragment.class);
        selectClassFragment.setArguments(args2);
        showFragment(selectClassFragment);
        logEvent("hzxx092");
    }

    /**
     * Only subject "1" is logged; events for other subjects are dropped.
     */
    private void logEvent(String event) {
        if (TextUtils.equals(homeworkItem.subject, "1")) {
            BoxLogUtils.logEventWithParams(event, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.classId, homeworkItem.questionType), false);
        }
    }

    /**
     * TextUtils.equals returns false for a null type, so a missing question type never matches
     * these three.
     */
    private boolean openOcrPreview(String type) {
        return TextUtils.equals("13", type)
                || TextUtils.equals("36", type)
                || TextUtils.equals("44", type);
    }

}
