/*
 * Shows a teacher's view of one assigned exercise: a header with timing, type, submission count
 * and an animated accuracy figure, over a student ranking list sorted by score. The exercise
 * arrives as a serialized HomeworkItem argument; loadData(1, …) fetches the rank data through
 * onProcess, and onGet copies the response fields back into that same item before redrawing the
 * header and list. The header, list, empty view and bottom panel all read the shared homeworkItem
 * and rankInfo fields, so header rendering must follow a successful load. Buttons lead to
 * reassigning, question statistics, the report (share flow or web page), per-student detail, or a
 * share dialog inviting students.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo.HomeworkItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkRankInfo;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkRankListAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.HomeworkDetailGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;
import com.cyvorio.rc.teacher.widgets.homework.ClassHomeWorkAccuracyView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GenericHomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper> {
    private ShareService shareService;

    /**
     * Last rank response, null until the first successful load; refreshHeaderViews reads its
     * rankList, so it must be assigned before the header is drawn.
     */
    private OnlineHomeworkRankInfo rankInfo;

    /**
     * Taken from the "homework_detail" argument and updated in place by onGet, so later clicks and
     * shares see the server's latest values.
     */
    private HomeworkItem homeworkItem;

    /**
     * The "homework_type" argument; combined with the item's own homeworkType it decides whether
     * reassigning is offered.
     */
    private int homeworkType;

    private TextView timeView;

    private TextView endTimeView;

    private TextView descView;

    private TextView typeView;

    private TextView questionTotalView;

    private TextView rightRateView;

    private TextView submitView;

    private TextView totalStudentView;

    private LinearLayout headerOneLayout;

    private View rightIconContainer;

    private ClassHomeWorkAccuracyView accuracyView;

    /**
     * Created lazily by initAccuracyAnimator and reused on later refreshes.
     */
    private ValueAnimator accuracyAnimator;

    private NewShareDialog shareDialog;

    private View noSubmitView;

    private TextView reportRequireView;

    private LoadMoreListView rankListView;

    private SwipeRefreshLayout refreshLayout;

    private HomeworkRankListAdapter rankAdapter;

    private TextView reportButton;

    private String groupId;
    private String groupName;

    /**
     * Shared by the reassign button and the empty view's invite button, told apart by view id.
     */
    private OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {

            switch (v.getId()) {
                case R.id.btn_assign_again:
                    // Only item types 0 and 1 can be reassigned; any other type makes the click do
                    // nothing, even if the button is visible.
                    if (homeworkItem.homeworkType == 0 || homeworkItem.homeworkType == 1) {
                        Map<String, String> map = new HashMap<>();
                        map.put("subject", homeworkItem.subject);
                        map.put("homeworkType", homeworkItem.homeworkType + "");
                        UmengUtils.onEvent(EventConsts.homeworkReassignClicked, map);
                        //点击总量,对应埋点log(新版打点)
                        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.reassignHomework, map, false);
                        // Stores 1 under "homework_type" before the class selection screen opens,
                        // with "reuse" set so that screen copies this exercise's id, subject and
                        // class.
                        PreferencesController.putInt("homework_type", 1);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("reuse", true);
                        bundle.putString("homework_id", homeworkItem.homeworkId);

                        bundle.putString("subject_type", homeworkItem.subject);
                        bundle.putString("group_id", groupId);
                        bundle.putString("group_name", groupName);
                        bundle.putString("assigned_class_id", homeworkItem.classId);
                        SelectClassFragment fragment = newFragment(getContext(), SelectClassFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                    break;
                case R.id.empty_btn:
                    showShareDialog();
                    break;
            }
        }
    };

    /**
     * Opens a student's answer detail from the ranking list.
     */
    private AdapterView.OnItemClickListener rankItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            VdsAgent.onItemClick(this, parent, view, pos, id);
            // The rank list has a header view at position 0, so the adapter index is one less; a
            // tap on the header gives -1 and returns early.
            int position = pos - 1;
            if (position < 0 || position >= rankAdapter.getCount()) {
                return;
            }
            HomeworkRankItem studentInfo = (HomeworkRankItem) rankAdapter.getItem(position);
            // A score of 0 or more opens the detail screen; a negative score shows a toast saying
            // the student has not submitted. The item is stamped with the homework id so the
            // detail screen receives it along with the student.
            if (Integer.valueOf(studentInfo.score).intValue() >= 0) {
                studentInfo.homeworkId = homeworkItem.homeworkId;
                Bundle arg = new Bundle();
                arg.putSerializable("homework_detail_studentid", studentInfo);
                arg.putString("homework_question_type", homeworkItem.questionType);
                arg.putString("homework_id", homeworkItem.homeworkId);
                arg.putString("subject_type", homeworkItem.subject);
                arg.putBoolean("isSelf", homeworkItem.isSelf);
                HomeworkMultiDetailFragment fragment = (HomeworkMultiDetailFragment) HomeworkMultiDetailFragment.class
                        .cast(Fragment.instantiate(getActivity(), HomeworkMultiDetailFragment.class.getName(), arg));
                showFragment(fragment);
            } else {
                ToastUtil.showToast(getActivity(), "该学生还没有提交练习");
            }

        }

    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            homeworkItem = (HomeworkItem) getArguments().getSerializable("homework_detail");
            homeworkType = getArguments().getInt("homework_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
        }

        shareService = (ShareService) getActivity().getSystemService("service_share");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Only the root layout is built here; the rank list header is inflated separately in
        // onViewCreatedImpl.
        View view = View.inflate(getActivity(), R.layout.fragment_generic_homework_detail, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(getResources().getColor(R.color.blue_default));
        getUIFragmentHelper().getBoxTitleBar().setRightText("习题统计", new View.OnClickListener() {//查看习题统计
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UmengUtils.onEvent(UmengUtils.bHomeworkListDetail);
                // Statistics open only once a homework id is known; submitNum and the average rate
                // come from the latest load.
                if (homeworkItem != null && !TextUtils.isEmpty(homeworkItem.homeworkId)) {
                    Bundle args = new Bundle();
                    args.putInt("submitNum", homeworkItem.submitNum);
                    args.putString("homework_id", homeworkItem.homeworkId);
                    args.putString("average_right_rate", homeworkItem.averageRightRate);
                    args.putString("subject_type", homeworkItem.subject);
                    HomeworkAnalyzeFragment fragment = (HomeworkAnalyzeFragment) HomeworkAnalyzeFragment.class
                            .cast(Fragment.instantiate(getActivity(), HomeworkAnalyzeFragment.class.getName(), args));
                    showFragment(fragment);
                }
            }
        });
        bottomPanel = view.findViewById(R.id.ll_bottom_panel);
        // Reassign is hidden when the exercise is not the teacher's own, or when the argument type
        // is not 1 and either the argument type is 4 or the item's type is not 0. For example,
        // argument 2 with item type 0 and isSelf true keeps the button; argument 2 with item type
        // 1 hides it.
        if ((homeworkType != 1 && (homeworkType == 4 || homeworkItem.homeworkType != 0)) || !homeworkItem.isSelf) {
            View assignAgainButton = view.findViewById(R.id.btn_assign_again);
            assignAgainButton.setVisibility(View.GONE);
            // Each visibility change is also reported through VdsAgent, here and throughout the
            // file.
            VdsAgent.onSetViewVisibility(assignAgainButton, View.GONE);
            View divider = view.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        } else {
            view.findViewById(R.id.btn_assign_again).setOnClickListener(baseClickListener);
        }

        // The accuracy header scrolls with the list because it is added as a list header below,
        // which is why item positions are shifted by one.
        View headerView = View.inflate(getActivity(), R.layout.layout_homework_detail_rightrate_header, null);

        timeView = (TextView) headerView.findViewById(R.id.homework_detail_time);
        endTimeView = (TextView) headerView.findViewById(R.id.homework_detail_end_time);
        descView = (TextView) headerView.findViewById(R.id.homework_detail_desc);
        typeView = (TextView) headerView.findViewById(R.id.homework_detail_type);
        questionTotalView = (TextView) headerView.findViewById(R.id.homework_detail_question_total);
        rightRateView = (TextView) headerView.findViewById(R.id.homework_detail_right_rate);
        submitView = (TextView) headerView.findViewById(R.id.homework_detail_submit);
        totalStudentView = (TextView) headerView.findViewById(R.id.homework_detail_total_student);
        headerOneLayout = (LinearLayout) headerView.findViewById(R.id.homework_detail_header_one);
        accuracyView = (ClassHomeWorkAccuracyView) headerView.findViewById(R.id.iv_homework_detail_right_icon);
        rightIconContainer = headerView.findViewById(R.id.rl_homework_detail_right_icon);
        noSubmitView = headerView.findViewById(R.id.homework_detail_header_no_submit);
        reportRequireView = (TextView) headerView.findViewById(R.id.homework_report_require);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rank_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // Pull-to-refresh reloads with state 2, which onPreAction handles by calling showContent.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(1, 2);
            }
        });
        rankListView = (LoadMoreListView) view.findViewById(R.id.rank_list);
        // The header must be added before setAdapter; on older platform versions a ListView
        // refuses headers added after an adapter is set.
        rankListView.addHeaderView(headerView);
        rankAdapter = new HomeworkRankListAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(rankItemClickListener);

        // Empty view for a class with no students; its button goes to baseClickListener as
        // empty_btn and opens the invite share dialog.
        BoxEmptyView noStudentViews = new BoxEmptyView(getActivity());
        noStudentViews.setEmptyContent(R.drawable.icon_empty_default, "该班级暂无学生加入", null, "邀请学生", baseClickListener);
        noStudentViews.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noStudentViews, View.GONE);
        ((ViewGroup) refreshLayout.getParent()).addView(noStudentViews);
        rankListView.setEmptyView(noStudentViews);

        reportButton = (TextView) view.findViewById(R.id.homework_detail_btn);
        // One button with two roles, chosen by reportShared at click time.
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Map<String, String> map = new HashMap<>();
                map.put("subject", homeworkItem.subject);
                map.put("homeworkType", homeworkItem.homeworkType + "");
                // When the report is not yet shared, this opens the notification screen flagged as
                // a share from the report.
                if (homeworkItem.reportShared == 0) {// 未分享
                    UmengUtils.onEvent(UmengUtils.shareHomeworkReport, map);
                    //点击总量,对应埋点log（新版打点）
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.shareHomeworkReport, map, false);
                    Bundle args = new Bundle();
                    args.putString("homeworkId", homeworkItem.homeworkId);
                    args.putString("subject_type", homeworkItem.subject);
                    args.putBoolean("from_share_homework_notification", true);
                    HomeworkNotificationFragment fragment = newFragment(getActivity(), HomeworkNotificationFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                } else {// 已经分享
                    // When the report is already shared, this sets the subject's invite popup code
                    // and then opens the report URL in a web page.
                    showSubjectShareDialog();
                    UmengUtils.onEvent(UmengUtils.viewHomeworkReport, map);
                    Bundle args = new Bundle();
                    args.putString(WebFragment.TITLE, "练习报告");
                    args.putString(WebFragment.WEBURL, homeworkItem.reportUrl);
                    WebFragment fragment = (WebFragment) WebFragment.class.cast(Fragment.instantiate(getContext(), WebFragment.class.getName(), args));
                    showFragment(fragment);
                }

            }

        });

        // First load at state 1; the header and list stay unfilled until onGet runs.
        loadData(1, 1);
    }

    /**
     * Bottom button bar, hidden by onGet when the rank list comes back empty.
     */
    private View bottomPanel;

    /**
     * Despite the name, this shows nothing: it only records an invite popup code on DialogManager
     * by subject ("0" math, "1" Chinese, "2" English); other subjects leave it unchanged.
     * onDestroyImpl later calls fetchInvitePop.
     */
    private void showSubjectShareDialog() {
        if ("1".equals(homeworkItem.subject)) {
            DialogManager.getInstance().setInvitePopCode("chineseShare");
        } else if ("2".equals(homeworkItem.subject)) {
            DialogManager.getInstance().setInvitePopCode("englishShare");
        } else if ("0".equals(homeworkItem.subject)) {
            DialogManager.getInstance().setInvitePopCode("mathShare");
        }
    }

    /**
     * One-time highlight of the report button, keyed per user id. The flag is written at once
     * rather than when the guide appears, so it is never shown twice even if the fragment closes
     * within the 500 ms delay.
     */
    private void showReportGuide() {
        if (!PreferencesController.getBoolean("has_guide_report" + Utils.getCurrentUserId(), false)) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after 500 ms on the UI thread so the button has been laid out before
                    // the guide measures it.
                    new GuideBuilder(getActivity())
                            .setTargetView(reportButton)
                            .setAlpha(180)
                            .addComponent(new HomeworkDetailGuideComponent()).show(GenericHomeworkDetailFragment.this);

                }
            }, 500);

            PreferencesController.putBoolean("has_guide_report" + Utils.getCurrentUserId(), true);
        }
    }

    /**
     * Fills the header from homeworkItem after onGet has copied in the response; rankInfo must
     * already be set.
     */
    private void refreshHeaderViews() {
        submitView.setText(homeworkItem.submitNum + "");
        totalStudentView.setText("/" + homeworkItem.studentCount);
        // Times are in seconds and are multiplied by 1000 as long values for millisecond
        // formatting.
        timeView.setText(DateUtils.formatDate(homeworkItem.assignTime * 1000l) + "  " + DateUtils.formatTime(homeworkItem.assignTime * 1000l) + " 布置");
        String endTime;
        // An endTime of -1 means no deadline; the report hint below also checks for -1.
        if (homeworkItem.endTime == -1) {
            endTime = "截止时间不限";
        } else {
            endTime = DateUtils.formatDate(homeworkItem.endTime * 1000l) + "  " + DateUtils.formatTime(homeworkItem.endTime * 1000l)
                    + " 截止";
            if (homeworkItem.isExpired == 1) {
                endTime += "(已截止)";
            }
        }

        endTimeView.setText(endTime);
        getUIFragmentHelper().getBoxTitleBar().setSubTitle(homeworkItem.className, getResources().getColor(R.color.color_90969e));
        descView.setText(homeworkItem.description);
        setHomeworkTypeLabel(typeView, homeworkItem);

        questionTotalView.setText(homeworkItem.questionCount + "道");
        // With at least one submission, the accuracy graphic is animated; with none, a hint shows
        // the conditions for viewing the report.
        if (homeworkItem.submitNum > 0) {
            rightIconContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightIconContainer, View.VISIBLE);
            noSubmitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noSubmitView, View.GONE);
            initAccuracyAnimator();
            // start() reruns the same animator on every refresh, counting up from 0 again.
            accuracyAnimator.start();
        } else {
            rightIconContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rightIconContainer, View.GONE);
            noSubmitView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noSubmitView, View.VISIBLE);
            if (homeworkItem.endTime == -1) {
                reportRequireView.setText("提交率达80%或发布一天后可查看练习报告");
            } else {
                reportRequireView.setText("提交率达80%或截止后可查看练习报告");
            }
        }
        //分享报告
        if (homeworkItem.reportShared == 0) {
            reportButton.setText(R.string.share_homework_report);
        } else {
            if (rankInfo.rankList != null && rankInfo.rankList.size() > 0) {
                showReportGuide();
            }
            reportButton.setText(R.string.hw_detail_to_report);
        }
    }

    @Override
    public void onPreAction(int action, int state) {
        super.onPreAction(action, state);
        if (state == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int action, int state, Object... params) {
        switch (action) {
            case 1:
                //排名详情,对应埋点log(新版打点)
                Map<String, String> map = new HashMap<>();
                map.put("subject", homeworkItem.subject);
                map.put("homeworkType", homeworkItem.homeworkType + "");
                UmengUtils.onEvent(UmengUtils.homeworkRankDetail, map);
                //点击总量,对应埋点log（新版打点）
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.homeworkRankDetail, map, false);
                String url = OnlineServices.homeworkRankUrl(homeworkItem.homeworkId);
                // DataAcquirer fills the supplied OnlineHomeworkRankInfo from the rank URL built
                // from the homework id.
                return new DataAcquirer<OnlineHomeworkRankInfo>().get(url, new OnlineHomeworkRankInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int state, BaseObject object, Object... params) {
        super.onGet(action, state, object, params);
        switch (action) {
            case 1:
                // A result of another type is ignored, leaving the previous data on screen.
                if (!(object instanceof OnlineHomeworkRankInfo)) {
                    break;
                }
                rankInfo = (OnlineHomeworkRankInfo) object;
                homeworkItem.averageRightRate = rankInfo.rightRate;
                homeworkItem.submitNum = rankInfo.submitNum;
                homeworkItem.studentCount = rankInfo.studentNum;
                homeworkItem.questionCount = rankInfo.questionNum;
                homeworkItem.questionType = rankInfo.questionType;
                homeworkItem.assignTime = rankInfo.pubTime;
                homeworkItem.endTime = rankInfo.endTime;
                homeworkItem.className = rankInfo.className;
                // The class code stored as shareCode is what the invite share links are built
                // from, so sharing needs a completed load.
                homeworkItem.shareCode = rankInfo.classCode;
                homeworkItem.description = rankInfo.description;
                homeworkItem.reportUrl = rankInfo.reportUrl;
                refreshHeaderViews();
                if (rankInfo.rankList != null) {
                // Sorts by score, highest first: compare(90, 75) returns 75 - 90 = -15, so 90
                // comes first. Non-submitted students, which have negative scores, sink to the
                // bottom.
                Collections.sort(rankInfo.rankList, new Comparator() {
                    @Override
                    public int compare(Object object1_, Object object2_) {
                        return compareRankItems((HomeworkRankItem) object1_, (HomeworkRankItem) object2_);
                    }

                    public int compareRankItems(HomeworkRankItem object1_, HomeworkRankItem object2_) {
                        return (MathUtils.parseInt(object2_.score) - MathUtils.parseInt(object1_.score));
                    }
                });
                }

                rankAdapter.setItems(rankInfo.rankList);
                rankAdapter.setHomeworkType(homeworkItem.homeworkType + "");
                rankAdapter.setSubject(homeworkItem.subject);
                // Stops the spinner started by a pull; after a plain load it is not refreshing, so
                // this does nothing.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
              
                // Only a non-null, empty list hides the bottom panel; a null list leaves it
                // visible.
                if (rankInfo.rankList!=null&&rankInfo.rankList.size()==0){
                    bottomPanel.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(bottomPanel, View.GONE);
                }else{
                    bottomPanel.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(bottomPanel, View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onFail(int action, int state, BaseObject object, Object... params) {
        super.onFail(action, state, object, params);
        showContent();
        String msg = ErrorManager.getInstance().getErrorHint(object.getRawResult(), object.getErrorDescription());
        ToastUtil.showToast(getActivity(), msg);
        if (action == 1 && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Builds invite share content and sends it to the target picked in the dialog; result codes 1
     * and 2 use the "wechat" link, 3 and 4 the "qq" link. Any other code only closes the dialog.
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int resultCode) {
            ShareContent shareContent = new ShareContent();
            shareContent.text = "同学们，赶快加入我的班级吧";

            shareContent.description = GenericHomeworkDetailFragment.this.getResources().getString(R.string.share_desc);
            shareContent.summary = GenericHomeworkDetailFragment.this.getResources().getString(R.string.share_desc);
            shareContent.imageUrl = GenericHomeworkDetailFragment.this.getString(R.string.logo_url);
            shareContent.title = GenericHomeworkDetailFragment.this.getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://ssapp.example";
            if (resultCode == 1) {
                shareContent.targetUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "wechat");
                shareContent.shareUrl = OnlineServices.getShareUrl(
                        homeworkItem.shareCode,
                        "wechat");
                shareService.shareToWechat(
                        GenericHomeworkDetailFragment.this.getActivity(),
                        shareContent, null);
            } else if (resultCode == 2) {
                shareContent.targetUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "wechat");
                shareContent.shareUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "wechat");
                shareService.shareToWechatMoments(GenericHomeworkDetailFragment.this.getActivity(), shareContent, null);
            } else if (resultCode == 3) {
                shareContent.targetUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "qq");
                shareContent.shareUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "qq");
                shareService.shareToQQ(GenericHomeworkDetailFragment.this.getActivity(), shareContent, null);
            } else if (resultCode == 4) {
                shareContent.targetUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "qq");
                shareContent.shareUrl = OnlineServices.getShareUrl(homeworkItem.shareCode, "qq");
                shareService.shareToQZone(GenericHomeworkDetailFragment.this.getActivity(), shareContent, null);
            }
            dialog.dismiss();
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        if (intent.getExtras() != null) {
            loadData(1, 1);
        }
    }

    /**
     * 分享练习群邀请学生
     */
    private void showShareDialog() {
        // A new dialog is created on every call and the listener is attached before it is shown.
        shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(this.shareDialogListener);
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    /**
     * Sets the type label from questionType, checked in order, and then colors it by subject.
     * Codes that match no branch fall back to a subject-based label, and code "14" also varies by
     * subject.
     */
    private void setHomeworkTypeLabel(TextView textView, HomeworkItem item) {
        if ("2002".equals(item.questionType)) {
            textView.setText("24点比赛");
        } else if ("30".equals(item.questionType)) {
            textView.setText("复习巩固");
        } else if ("0".equals(item.questionType)) {
            textView.setText("口算练习");
        } else if ("1".equals(item.questionType)) {
            textView.setText("基础训练");
        } else if ("5".equals(item.questionType)) {
            textView.setText("智能练习");
        } else if ("10".equals(item.questionType)) {
            textView.setText("字词练习");
        } else if ("11".equals(item.questionType)) {
            textView.setText("拼音");
        } else if ("20".equals(item.questionType)) {
            textView.setText("词汇");
        } else if ("21".equals(item.questionType)) {
            textView.setText("听说练习");
        } else if ("22".equals(item.questionType)) {
            textView.setText("句型");
        } else if ("23".equals(item.questionType)) {
            textView.setText("朗读背诵");
        } else if ("24".equals(item.questionType)) {
            textView.setText("朗读背诵");
        } else if ("31".equals(item.questionType)) {
            textView.setText("专题训练");
        } else if ("12".equals(item.questionType)) {
            textView.setText("诗词练习");
        } else if ("3".equals(item.questionType)) {
            textView.setText("分步解题");
        } else if (Utils.isThirteenCode(item.questionType)) {
            textView.setText("阅读练习");
        }else if ("14".equals(item.questionType)) {
            if (TextUtils.equals(item.subject, "2")) {
                textView.setText("随堂练");
            } else {
                textView.setText("精选练习");
            }
        } else if ("35".equals(item.questionType)) {
            textView.setText("课前预习");
        } else if ("39".equals(item.questionType)) {
            textView.setText("课后习题");
        } else if ("36".equals(item.questionType)) {
            textView.setText("听说");
        } else if ("40".equals(item.questionType)) {
            textView.setText("纸质口算");
        } else if ("306".equals(item.questionType)) {
            textView.setText("期中复习");
        } else if ("307".equals(item.questionType)) {
            textView.setText("期末复习");
        } else if ("305".equals(item.questionType)) {
            textView.setText("单元小测");
        } else if ("40".equals(item.questionType)) {
            textView.setText("纸质口算");
        } else if ("18".equals(item.questionType)) {
            textView.setText("视频精练");
        } else if ("34".equals(item.questionType)) {
            textView.setText("猜字谜");
        } else if ("3002".equals(item.questionType)) {
            textView.setText("单元检测");
        } else if ("3003".equals(item.questionType)) {
            textView.setText("期中检测");
        } else if ("3004".equals(item.questionType)) {
            textView.setText("期末检测");
        } else if ("3001".equals(item.questionType)) {
            textView.setText("自然拼读");
        } else if ("3005".equals(item.questionType)) {
            textView.setText("在线听写");
        } else if ("3006".equals(item.questionType)) {
            textView.setText("纸质听写");
        } else if ("3007".equals(item.questionType)) {
            textView.setText("单词英雄");
        }else {
            if (TextUtils.equals(item.subject, "2")) {
                textView.setText("课后巩固");
            } else {
                textView.setText("综合训练");
            }
        }

        // Subject "0" and any unknown subject get the same teal background. The switch needs a
        // non-null subject, since switching on a null string throws.
        switch (item.subject) {
            case "0"://数学
                setRoundedBackground(textView, Color.rgb(0, 204, 191));
                break;
            case "1"://语文
                setRoundedBackground(textView, Color.rgb(255, 130, 91));
                break;
            case "2"://英语
                setRoundedBackground(textView, Color.rgb(210, 123, 213));
                break;
            case "10":
                setRoundedBackground(textView, Color.rgb(124, 117, 251));
                break;
            default:
                setRoundedBackground(textView, Color.rgb(0, 204, 191));
                break;
        }
    }

    private void setRoundedBackground(View view, int color) {
        // 4 dp corners converted to pixels, filled with the subject color.
        GradientDrawable drawable = new GradientDrawableBuilder().start(getContext()).setColor(color)
                .setCornerRadius(UIUtils.dip2px(4.0f)).build();
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Builds the count-up animation once; the duration is 30 ms per percentage point of the rate
     * at first creation. For example, a rate of "80" gives 2400 ms.
     */
    private void initAccuracyAnimator() {
        if (accuracyAnimator == null) {
            accuracyAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            // 动画时长随正确率变化
            float accuracy = MathUtils.parseInt(homeworkItem.averageRightRate);
            accuracyAnimator.setDuration((long) (30 * accuracy));
            accuracyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取update的值，该动画的值会被addUpdateListener所监听
                    Float p = (Float) animation.getAnimatedValue();
                    // 根据百分比计算出当前显示的正确率
                    int curentTime = (int) (p * MathUtils.parseInt(homeworkItem.averageRightRate));
                    // 更新正确率图形和文字
                    accuracyView.setAccuracy(curentTime);
                    rightRateView.setText(String.valueOf(curentTime));
                }
            });
            accuracyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 结束的时候，将正确率设置成准确的值
                    rightRateView.setText(homeworkItem.averageRightRate);

                }
            });
        }

    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        DialogManager.getInstance().fetchInvitePop();
    }
}
