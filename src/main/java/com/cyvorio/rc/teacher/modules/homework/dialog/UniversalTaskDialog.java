/*
 * Shows a task pop-up built from a serialized MissionInfo and sends its buttons to logging, share
 * sheets, web pages or homework-assignment screens. onCreateView reads the mission from the
 * arguments bundle, and onViewCreatedImpl then styles the header, button and step list from
 * missionInfo.type and schoolTask, so the bundle must carry the mission before the view is built.
 * All clicks go through one shared listener. The main button passes missionInfo.action.url to
 * handleTaskUrl, which splits it into a route name and a decoded parameter table and hands both to
 * dispatchTaskAction. Each route may open another fragment, report step progress through
 * TaskProcessManager and close the dialog. The teacher share route stores a ClassItem in a field
 * that the share listener reads later, when a channel is picked.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.MainHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.TaskProcessManager;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.share.OnShareListener;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Random;

/**
 * 通用任务弹框
 * <p>
 * * 支持多种类型的任务弹框样式
 */
public class UniversalTaskDialog extends FrameDialog {

    private View taskTopView;
    private View taskBottomView;
    /**
     * Mission that drives the whole dialog. It is set in onCreateView and read by the view setup,
     * every click branch and the route dispatch, so those paths expect it to be non-null.
     */
    private OnlineDialogInfo.MissionInfo missionInfo;
    private ImageView closeButton;
    private RecyclerView contentList;
    private TextView actionButton;
    private TextView actionDetailText;
    private TextView actionDescText;
    private TextView schoolNameText;
    private TextView endTimeText;
    private ImageView taskTagImage;
    private TextView taskTitleText;
    /**
     * Class whose share link the teacher share listener reads. Only the teacher-invite route
     * assigns it, and only its shareUrl is filled, from the URL parameters.
     */
    private ClassItem classItem;
    /**
     * Fetched in onCreateImpl, before any share action can run, and used by both share flows.
     */
    private ShareService shareService;
    private ImageView topImage;
    private ImageView limitedWelfareIcon;
    /**
     * Receiver for requests to jump to the assignment tab. It may stay null, and then
     * notifyAssignTab does nothing.
     */
    public OnToNewAssignTabListener assignTabListener;
    private RelativeLayout contentLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The share service is looked up on the hosting activity by a custom service name and
        // cast. It is only needed once a share channel is picked.
        shareService = (ShareService) getActivity().getSystemService("service_share");
    }

    @Override
    public View onCreateView(Bundle bundle) {
        // The mission must be stored as a Serializable under this key. onViewCreatedImpl reads it
        // right after, so it has to be set here first.
        missionInfo = (OnlineDialogInfo.MissionInfo) bundle.getSerializable("universal");
        return View.inflate(getActivityIn(), R.layout.dialog_universal_task, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        taskTopView = view.findViewById(R.id.rv_task_top);
        taskBottomView = view.findViewById(R.id.ll_task_bottom);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        contentList = (RecyclerView) view.findViewById(R.id.rv_content);
        actionButton = (TextView) view.findViewById(R.id.tv_action);
        actionDetailText = (TextView) view.findViewById(R.id.tv_action_detail);
        actionDescText = (TextView) view.findViewById(R.id.tv_action_desc);
        schoolNameText = (TextView) view.findViewById(R.id.tv_school_name);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        taskTagImage = (ImageView) view.findViewById(R.id.iv_task_tag);
        taskTitleText = (TextView) view.findViewById(R.id.tv_task_title);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content);
        topImage = (ImageView) view.findViewById(R.id.iv_task_top_img);
        limitedWelfareIcon = (ImageView) view.findViewById(R.id.iv_limited_welfare_icon);

        // Both views share one listener that branches on the clicked view's id. actionDetailText
        // joins it below, and so does taskTopView for types 21 and 22.
        closeButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        // 设置按钮文字
        actionButton.setText(missionInfo.action.text);

        taskTitleText.setText(missionInfo.title);

        // 设置顶部图片
        actionDetailText.setOnClickListener(clickListener);
        // Types 5, 4, 9, 10 and 16 only swap the header drawable, and type 5 picks one of two by
        // schoolTask. A type not listed keeps the layout's default header and the texts set above.
        if (missionInfo.type == 5) {
            if (missionInfo.schoolTask == 1) {
                taskTopView.setBackgroundResource(R.drawable.icon_task_top_newtask);
            } else {
                taskTopView.setBackgroundResource(R.drawable.icon_task_top_newtask2);
            }
        } else if (missionInfo.type == 7 || missionInfo.type == 12) {
            // The null check lets the dialog work with a layout that lacks this icon. The icon
            // shows only when limitedWelfare is 1.
            if (limitedWelfareIcon != null) {
                limitedWelfareIcon.setVisibility(missionInfo.limitedWelfare == 1 ? View.VISIBLE : View.GONE);
            }
            // Stores a shown flag keyed by the current user's id, so each account on the device
            // keeps its own flag. Types 21 and 22 follow the same pattern with other keys.
            PreferencesController.putInt("hasShowInviteDialog" + Utils.getCurrentUserId(), 1);
            taskTopView.setBackgroundResource(R.drawable.icon_task_top_share);
            actionDetailText.setVisibility(View.GONE);
            actionDescText.setVisibility(View.VISIBLE);
            // For these types the mission's content text takes the place of the detail link.
            actionDescText.setText(missionInfo.content);
        } else if (missionInfo.type == 50 || missionInfo.type == 51) {
            taskTopView.setBackgroundResource(R.drawable.standard_task_new_top);
            actionButton.setBackgroundResource(R.drawable.standard_task_btn_bg);
            actionDetailText.setVisibility(View.GONE);
            // This replaces the button text set from missionInfo.action.text above, so for these
            // two types the server text is never shown. The same opaque ARGB colour is applied to
            // both title and button.
            actionButton.setText("查看详情");
            taskTitleText.setTextColor(0xFF7F3900);
            actionButton.setTextColor(0xFF7F3900);
        } else if (missionInfo.type == 9) {
            taskTopView.setBackgroundResource(R.drawable.icon_task_top_newhome);
        } else if (missionInfo.type == 10 || missionInfo.type == 16) {
            taskTopView.setBackgroundResource(R.drawable.icon_task_top_oldhome);
        } else if (missionInfo.type == 4) {
            taskTopView.setBackgroundResource(R.drawable.transfer_class_head_icon);
        } else if (missionInfo.type == 21) {
            // Types 21 and 22 replace the title and step list with a remotely loaded top image,
            // passing a bundled drawable to the loader as well.
            topImage.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(missionInfo.topImageUrl, topImage, R.drawable.icon_invite_task_chain_top);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
            layoutParams.width = UIUtils.dip2px(295f);
            // The image is fixed at 295 dp wide, and its height keeps a 590:539 ratio. Multiplying
            // before dividing avoids integer truncation: at 2x density the width is 590 px, so the
            // height is 590 * 539 / 590 = 539 px.
            layoutParams.height = layoutParams.width * 539 / 590;
            topImage.setLayoutParams(layoutParams);
            PreferencesController.putInt("hasShowInviteChainDialog" + Utils.getCurrentUserId(), 1);
            taskTopView.setBackgroundResource(R.drawable.icon_invite_task_chain_top);
            actionButton.setBackgroundResource(R.drawable.invite_task_chain_btn);
            actionButton.setText("立即邀请");
            actionDetailText.setVisibility(View.GONE);
            taskTitleText.setVisibility(View.GONE);
            contentList.setVisibility(View.GONE);
            // Only these two types make the header clickable, and onClick opens the detail page
            // for it.
            taskTopView.setOnClickListener(clickListener);
        } else if (missionInfo.type == 22) {
            topImage.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(missionInfo.topImageUrl, topImage, R.drawable.icon_invite_task_stair_top);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
            layoutParams.width = UIUtils.dip2px(295f);
            // Same sizing with a 590:631 ratio, so a 590 px width gives a 631 px height.
            layoutParams.height = layoutParams.width * 631 / 590;
            topImage.setLayoutParams(layoutParams);
            PreferencesController.putInt("hasShowInviteStairDialog" + Utils.getCurrentUserId(), 1);
            topImage.setVisibility(View.VISIBLE);
            taskTopView.setBackgroundResource(R.drawable.icon_invite_task_stair_top);
            actionButton.setBackgroundResource(R.drawable.invite_task_stair_btn);
            actionButton.setText("立即邀请");
            actionDetailText.setVisibility(View.GONE);
            taskTitleText.setVisibility(View.GONE);
            contentList.setVisibility(View.GONE);
            taskTopView.setOnClickListener(clickListener);
        }

        // Each step gets a fixed 60 dp row, so the list is sized up front to show every step.
        // Three steps give 180 dp, converted to pixels. Without a steps list, the RecyclerView
        // keeps its layout height and gets no adapter.
        if (missionInfo != null && missionInfo.steps != null) {
            int itemHeight = 60;
            int contentListHeight = missionInfo.steps.size() * itemHeight;
            ViewGroup.LayoutParams layoutParams = contentList.getLayoutParams();
            layoutParams.height = UIUtils.dip2px(contentListHeight);
            contentList.setLayoutParams(layoutParams);
            // The adapter is handed the same row height used for the total computed here.
            setupContentList(missionInfo, itemHeight);
        }

        // School tasks show the school name, end date and tag. They also inset the header and
        // footer by 6 dp on each side, and the header by 5 dp on top.
        if (missionInfo.schoolTask == 1) {
            schoolNameText.setText("· " + missionInfo.schoolName + " ·");
            // endTime is passed unscaled here, whereas the type 5 block below multiplies it by
            // 1000.
            endTimeText.setText("截止时间：" + DateUtils.formatMonthDayTime(missionInfo.endTime));
            schoolNameText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            taskTagImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) taskTopView.getLayoutParams();
            layoutParams1.leftMargin = com.solsabex.framework.utils.UIUtils.dip2px(6.0F);
            layoutParams1.rightMargin = com.solsabex.framework.utils.UIUtils.dip2px(6.0F);
            layoutParams1.topMargin = com.solsabex.framework.utils.UIUtils.dip2px(5.0F);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) taskBottomView.getLayoutParams();
            layoutParams2.leftMargin = com.solsabex.framework.utils.UIUtils.dip2px(6.0F);
            layoutParams2.rightMargin = com.solsabex.framework.utils.UIUtils.dip2px(6.0F);
        } else {
            schoolNameText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            taskTagImage.setVisibility(View.GONE);
        }

        // This runs after the school block, so for type 5 it wins. The end time view is shown even
        // when schoolTask is not 1, and its text becomes a start-to-end date range.
        if (missionInfo.type == 5) {
            endTimeText.setVisibility(View.VISIBLE);
            // 这里新人任务接口时间以秒为单位，需要以毫秒为单位
            endTimeText.setText(DateUtils.format(missionInfo.startTime * 1000L, "yyyy.MM.dd") + " - "
                    + DateUtils.format(missionInfo.endTime * 1000L, "yyyy.MM.dd"));
        }
    }

    private void setupContentList(OnlineDialogInfo.MissionInfo missionInfo, int itemHeight) {

        UniversalTaskAdapter adapter = new UniversalTaskAdapter(missionInfo, itemHeight);
        // A vertical, non-reversed linear list, bound to a new adapter each time the view is
        // created.
        contentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        contentList.setAdapter(adapter);
    }

    /**
     * Opens the mission's detailUrl in a web page titled task details. The header click of types
     * 21 and 22 uses it, while the detail link builds the same page inline.
     */
    private void showDetailWebPage() {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.TITLE, "任务详情");
        bundle.putString(WebFragment.WEBURL, missionInfo.detailUrl);
        WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(),
                WebFragment.class.getName(), bundle);
        showFragment(webFragment);
    }

    /**
     * Single click handler for close, detail link, main button and header, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Close logs an event for the listed types, and types with no case log nothing.
            if (i == R.id.iv_close) {
                switch (missionInfo.type) {
                    case 5:
                        BoxLogUtils.logEvent("xsrw02");
                        UmengUtils.onEvent(UmengUtils.bAlertNewuserClose);
                        break;
                    case 7:
                    case 12:
                        UmengUtils.onEvent(UmengUtils.bAlertInvitationClose);
                        break;
                    case 9:
                        UmengUtils.onEvent(UmengUtils.bAlertNewHomeworkClose);
                        break;
                    case 10:
                        UmengUtils.onEvent(UmengUtils.bAlertHomeworkClose);
                        break;
                    case 4:
                        UmengUtils.onEvent(UmengUtils.bAlertClasstransferClose);
                        break;
                }
                // Every close click finishes the dialog, whatever the type.
                finish();
            } else if (i == R.id.tv_action_detail) {
                switch (missionInfo.type) {
                    case 5:
                        BoxLogUtils.logEvent("xsrw03");
                        UmengUtils.onEvent(UmengUtils.bAlertNewuserDetail);
                        break;
                    case 7:
                        UmengUtils.onEvent(UmengUtils.bAlertInvitationDetail);
                        BoxLogUtils.logEvent("JCL5");
                        break;
                    case 9:
                        UmengUtils.onEvent(UmengUtils.bAlertNewHomeworkDetail);
                        break;
                    case 10:
                        UmengUtils.onEvent(UmengUtils.bAlertHomeworkDetail);
                        break;
                    case 4:
                        UmengUtils.onEvent(UmengUtils.bAlertClasstransferDetail);
                        break;
                    case 21:
                        BoxLogUtils.logEvent("LSL5");
                        break;
                    case 22:
                        BoxLogUtils.logEvent("SCL5");
                        break;
                }

                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.TITLE, "任务详情");
                bundle.putString(WebFragment.WEBURL, missionInfo.detailUrl);
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(),
                        WebFragment.class.getName(), bundle);
                showFragment(webFragment);
                finish();
            } else if (i == R.id.tv_action) {
                switch (missionInfo.type) {
                    case 5:
                        BoxLogUtils.logEvent("xsrw03");
                        break;
                    case 7:
                        BoxLogUtils.logEvent("JCL5");
                        break;
                    case 21:
                        BoxLogUtils.logEvent("LSL5");
                        break;
                    case 22:
                        BoxLogUtils.logEvent("SCL5");
                        break;
                    case 50:
                        BoxLogUtils.logEvent("dbrw08");
                        break;
                    case 51:
                        BoxLogUtils.logEvent("dbrw20");
                        break;
                }
                handleTaskUrl(missionInfo.action.url);
            } else if (i == R.id.rv_task_top) {
                if (missionInfo.type == 21 || missionInfo.type == 22) {
                    showDetailWebPage();
                    finish();
                }
            }
        }
    };

    /**
     * 处理任务操作链接：拆出路径和参数后分发
     */
    public void handleTaskUrl(String actionUrl) {
        // Any exception during parsing or dispatch is caught here and a short error toast is
        // shown, while the dialog stays open.
        try {
            // Stays null when the URL has no query, which tells dispatchTaskAction that no
            // parameters were given.
            Hashtable<String, String> param = null;
            if (actionUrl.indexOf("?") != -1) {
                // For sstTask_assignHomework?subject=0&homeworkType=1, the path is
                // sstTask_assignHomework and the pairs are subject=0 and homeworkType=1.
                String path = actionUrl.substring(0, actionUrl.indexOf("?"));
                // Removes the path and its '?' to leave only the query string.
                String paramStr = actionUrl.replace(path + "?", "");
                String[] paramArr = paramStr.split("&");
                param = new Hashtable<>();
                for (int i = 0; i < paramArr.length; i++) {
                    String[] pair = paramArr[i].split("=");
                    // Each pair is split on '=' and both sides are URL-decoded as UTF-8. A pair
                    // with no '=' maps to an empty string, and only the text up to a second '=' is
                    // kept as the value. A repeated key keeps its last value, because put
                    // overwrites.
                    param.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                }
                dispatchTaskAction(path, param);
            } else {
                dispatchTaskAction(actionUrl, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), "操作失败");
        }
    }

    /**
     * 第一层路由分发
     */
    private void dispatchTaskAction(String host, Hashtable<String, String> param) {
        // assignHomework with no parameters only asks the listener for the assignment tab.
        // Otherwise it picks a screen from homeworkType and subject, then reports set_work and
        // closes.
        if (host.equals("sstTask_assignHomework")) {
            if (missionInfo.type == 5) {
                BoxLogUtils.logEvent("xsrw05");
            }
            if (param == null) {
                notifyAssignTab();
            } else {

                // subject falls back to the logged-in user's subject when the URL omits it. It is
                // passed on to every screen as subject_type.
                String subject = "";
                if (param.get("subject") != null) {
                    subject = param.get("subject");
                } else {
                    subject = Utils.getCurrentUser().subject;
                }

                Bundle bundle = new Bundle();
                bundle.putString("subject_type", subject);

                String homeworkType = param.get("homeworkType");
                if (homeworkType != null) {
                    // When assigning is limited, only homeworkType 3 and 5 may proceed. Any other
                    // type redirects to the assignment tab and returns early, so set_work is not
                    // reported in that case.
                    if (Utils.isAssignLimited() && !TextUtils.equals(homeworkType, "3") && !TextUtils.equals(homeworkType, "5")) {
                        notifyAssignTab();
                        finish();
                        return;
                    }
                    // Codes 1 and 2 and code 3 also persist homework_type to preferences, and
                    // codes with no case fall back to the assignment tab. Subjects are compared as
                    // the strings 0, 1 and 2; any other subject gives an unknown-subject toast for
                    // codes 1 and 3.
                    switch (homeworkType) {
                        case "1":
                            PreferencesController.putInt("homework_type", 1);
                            bundle.putInt("homework_type", 1);
                            if ("0".equals(subject)) {
                                showFragment(MathDailySelectSectionFragment.class, bundle);
                            } else if ("1".equals(subject) || "2".equals(subject)) {
                                SelectSectionFragment selectHwFragment = newFragment(
                                        getActivity(), SelectSectionFragment.class);
                                selectHwFragment.setArguments(bundle);
                                showFragment(selectHwFragment);
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "15":
                            bundle.putInt("homework_type", 15);
                            EnSelectMatchFragment selectMatchFragment = newFragment(getActivity
                                    (), EnSelectMatchFragment.class);
                            selectMatchFragment.setArguments(bundle);
                            showFragment(selectMatchFragment);
                            break;
                        case "18":
                            showFragment(ChMatchSelectFragment.class, bundle);
                            break;
                        case "9":
                            showFragment(SusuanSelectMatchFragment.class, bundle);
                            break;
                        case "2":
                            PreferencesController.putInt("homework_type", 2);
                            SelectGatherSectionFragment selectGatherSectionFragment = (SelectGatherSectionFragment)
                                    Fragment.instantiate(getActivity(), SelectGatherSectionFragment.class.getName(),
                                            bundle);
                            showFragment(selectGatherSectionFragment);
                            break;
                        case "3":
                            PreferencesController.putInt("homework_type", 3);
                            if ("0".equals(subject)) {
                                bundle.putString("practice_title", "单元复习");
                                SelectClassForPracticeFragment selectClassForPracticeFragment
                                        = (SelectClassForPracticeFragment) Fragment.instantiate(getActivity(),
                                        SelectClassForPracticeFragment.class.getName(), bundle);
                                showFragment(selectClassForPracticeFragment);
                            } else if ("1".equals(subject) || "2".equals(subject)) {
                                bundle.putString("practice_title", "复习巩固");
                                HomeworkReviewFragment selectReviewPracticeFragment =
                                        (HomeworkReviewFragment) Fragment.instantiate(getActivity(),
                                                HomeworkReviewFragment.class.getName(), bundle);
                                showFragment(selectReviewPracticeFragment);
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "4":
                        case "20":
                        case "21": {
                            bundle.putString("title", "假期练习");
                            // Here the code string can only be 4, 20 or 21, so parseInt cannot
                            // fail, and the screen receives it as homework_assign_type.
                            bundle.putInt("homework_assign_type", Integer.parseInt(homeworkType));
                            SummerHolidayInnerCoursePreviewFragment holidayFragment =
                                    newFragment(getActivity(),
                                            SummerHolidayInnerCoursePreviewFragment.class);
                            holidayFragment.setArguments(bundle);
                            showFragment(holidayFragment);
                        }
                        break;
                        case "5":
                            // Code 5 hands the screen homework_type 3 in its bundle and writes
                            // nothing to preferences.
                            bundle.putInt("homework_type", 3);
                            SelectMatchesSectionFragment selectUnitBenchMatchFragment = (SelectMatchesSectionFragment)
                                    Fragment.instantiate(getActivity(), SelectMatchesSectionFragment.class.getName(),
                                            bundle);
                            showFragment(selectUnitBenchMatchFragment);
                            break;
                        case "6":
                        case "19":
                            // Subject 1 gets its own paper screen, and every other subject uses
                            // the generic one. Both codes then clear the EXAM_ID_KEY flag.
                            if ("1".equals(subject)) {
                                ChExamPaperFragment chExamPaperFragment = (ChExamPaperFragment) Fragment.instantiate
                                        (getActivity(), ChExamPaperFragment.class.getName(), bundle);
                                showFragment(chExamPaperFragment);
                            } else {
                                PaperFragment paperFragment = (PaperFragment) Fragment.instantiate(getActivity(),
                                        PaperFragment.class.getName(), bundle);
                                showFragment(paperFragment);
                            }
                            PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false );
                            break;
                        default:
                            notifyAssignTab();
                            break;
                    }
                }

                // 如果有复习类型，则进入单元复习
                String reviewType = (String) param.get("reviewType");
                // This is checked separately from homeworkType, so a URL carrying both may open a
                // second screen after the one chosen above. It opens only when assigning is
                // limited or subject is 0.
                if (reviewType != null) {
                    if (Utils.isAssignLimited() || TextUtils.equals(subject, "0")) {
                        bundle.putString("practice_title", "单元复习");
                        SelectClassForPracticeFragment selectClassForPracticeFragment =
                                (SelectClassForPracticeFragment) Fragment.instantiate(
                                        getActivity(), SelectClassForPracticeFragment.class.getName(), bundle);
                        showFragment(selectClassForPracticeFragment);
                    }
                }
            }
            // Reached by every assignHomework call except the limited early return, even when no
            // screen was opened.
            TaskProcessManager.reportStepFinish(missionInfo, "set_work");
            finish();
        } else if (host.equals("sstTask_creatGroup")) {
            // Switches the main screen to its class tab, reports create_class and closes.
            ActionUtils.sendMainTab("class", "");
            TaskProcessManager.reportStepFinish(missionInfo, "create_class");
            finish();
        } else if (host.equals("sstTask_homeworkDetail")) {
            // Builds a minimal homework item holding only the id and subject from the URL. This
            // route needs a query string: param is read without a null check, and the resulting
            // exception is caught by handleTaskUrl, which shows the failure toast.
            OnlineHomeworkInfo.HomeworkItem homeworkItem = new OnlineHomeworkInfo.HomeworkItem();
            homeworkItem.homeworkId = param.get("homeworkId");
            homeworkItem.subject = param.get("subject");
            Bundle realBundle = new Bundle();
            realBundle.putSerializable("homework_detail", homeworkItem);
            GenericHomeworkDetailFragment detailDialog = BaseUIFragment.newFragment(
                    getActivity(), GenericHomeworkDetailFragment.class);
            detailDialog.setArguments(realBundle);
            showFragment(detailDialog);
            TaskProcessManager.reportStepFinish(missionInfo, "check_work");
            finish();
        } else if (host.equals("sstTask_inviteStudent")) {
            String classCode = param.get("classCode");
            // Looks up the class by code in the local class table. This local variable hides the
            // classItem field, which this route leaves untouched.
            ClassItem classItem = (ClassItem) DataBaseManager.getInstance().getTable(ClassTable.class).queryFirst("classcode= ?",
                    new String[]{classCode}, null);
            // Start and finish are both reported whether or not the class was found. This route
            // leaves the dialog open under the share sheet.
            TaskProcessManager.reportStepStart(missionInfo, "invite_stu");
            if (classItem != null) {
                showInviteShareDialog(classItem);
            }
            TaskProcessManager.reportStepFinish(missionInfo, "invite_stu");
        } else if (host.equals("sstTask_inviteTeacher")) {
            // Sets the field that the teacher share listener reads. With no parameters, shareUrl
            // stays unset.
            classItem = new ClassItem();
            if (param != null) {
                classItem.shareUrl = param.get("shareUrlStr");
            }
            showShareDialog();
            // Reports a step for each step whose status is 1 and whose description exactly matches
            // one of the two texts. The dialog closes later, when a share channel is picked.
            if (missionInfo.steps != null)
            for (OnlineDialogInfo.StepInfo stepInfo : missionInfo.steps) {
                if (stepInfo.status == 1 && "开始邀请".equals(stepInfo.desc)) {
                    TaskProcessManager.reportStepFinish(missionInfo, "begin_invite");
                } else if (stepInfo.status == 1 && "继续邀请".equals(stepInfo.desc)) {
                    TaskProcessManager.reportStepFinish(missionInfo, "continue_invite");
                }
            }
        } else if (host.equals("sstTask_html5Url")) {
            Bundle realBundle = new Bundle();
            // Opens the url parameter in a web page without a title. Like the detail route, this
            // needs a query string.
            realBundle.putString(WebFragment.WEBURL, param.get("url"));
            WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(),
                    realBundle);
            showFragment(webFragment);
            if (missionInfo.steps != null)
            for (OnlineDialogInfo.StepInfo stepInfo : missionInfo.steps) {
                // Matching here uses contains. Each step with status 1 reports at most one of the
                // three step names, checked in this order.
                if (stepInfo.status == 1 && stepInfo.desc.contains("观看新手指南")) {
                    TaskProcessManager.reportStepFinish(missionInfo, "watch_the_new_user_task");
                } else if (stepInfo.status == 1 && stepInfo.desc.contains("布置练习")) {
                    TaskProcessManager.reportStepFinish(missionInfo, "set_work");
                } else if (stepInfo.status == 1 && stepInfo.desc.contains("查看练习")) {
                    TaskProcessManager.reportStepFinish(missionInfo, "watch_work");
                }
            }
            // The extra event fires only for type 5, and only when the button text equals this
            // label.
            if (missionInfo.type == 5 && TextUtils.equals("查看练习", missionInfo.action.text)) {
                BoxLogUtils.logEvent("xsrw06");
            }
            finish();
        }
    }

    /**
     * Null-safe hand-off. The dispatch branches decide whether the dialog also closes.
     */
    private void notifyAssignTab() {
        if (assignTabListener != null) {
            assignTabListener.onAssignTabRequested();
        }
    }

    // 邀请学生分享
    private void showInviteShareDialog(final ClassItem classItem) {
        // One content object is shared by all channel callbacks. Each callback overwrites its
        // titleUrl and url with a link built for its channel tag, then shares.
        final ShareContent content = new ShareContent();
        content.title = "同学们，赶快加入我的班级吧";
        content.text = getResources().getString(R.string.share_desc);
        content.description = getResources().getString(R.string.share_desc);
        content.imageUrl = getString(R.string.logo_url);
        content.site = getResources().getString(R.string.share_title);
        content.siteUrl = "http://share.example";

        NewShareDialog statusDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        statusDialog.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareWechat() {
                // The first two callbacks pass one channel tag to inviteStudentUrl, and the last
                // three, including onShareOther, pass the other.
                content.titleUrl = OnlineServices.inviteStudentUrl(classItem.shareUrl, "wechat");
                content.url = OnlineServices.inviteStudentUrl(classItem.shareUrl, "wechat");
                shareService.shareToWechat(getActivity(), content, null);
            }

            @Override
            public void onShareWechatMoments() {
                content.titleUrl = OnlineServices.inviteStudentUrl(classItem.shareUrl, "wechat");
                content.url = OnlineServices.inviteStudentUrl(classItem.shareUrl, "wechat");
                shareService.shareToWechatMoments(getActivity(), content, null);
            }

            @Override
            public void onShareQQ() {
                content.titleUrl = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                content.url = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                shareService.shareToQQ(getActivity(), content, null);
            }

            @Override
            public void onShareQZone() {
                content.titleUrl = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                content.url = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                shareService.shareToQZone(getActivity(), content, null);
            }

            @Override
            public void onShareOther() {
                content.titleUrl = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                content.url = OnlineServices.inviteStudentUrl(classItem.shareUrl, "qq");
                shareService.shareToOther(getActivity(), content, null);
            }
        });
        // The sheet is shown with this dialog as parent, and this dialog is not finished here.
        statusDialog.show(this);
    }


    // 老师分享dialog
    private NewShareDialog shareDialog;
    /**
     * Shares a teacher invitation through the channel the sheet reports. Values 1 to 4 map to the
     * four share methods in order, and any other value shares nothing. Either way, the sheet is
     * dismissed and this dialog closed.
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int type) {
            ShareContent shareContent = new ShareContent();
            Random r = new Random();
            // nextInt(10) gives 0 to 9, and % 3 folds that to 0 to 2, so SHARE_TEXTS needs at
            // least three entries. For example, key 7 picks index 1.
            int key = r.nextInt(10);
            shareContent.title = MainHomeworkFragment.SHARE_TEXTS[key % 3];
            shareContent.text = "加入星光课堂，和学生成为好朋友";
            // Reads the field set by the teacher-invite route, so that route must run before a
            // channel is picked.
            shareContent.titleUrl = classItem.shareUrl;
            shareContent.description = "加入星光课堂，和学生成为好朋友";
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.url = classItem.shareUrl;
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://share.example";
            if (type == 1) {
                shareService.shareToWechat(getActivity(), shareContent, null);
            } else if (type == 2) {
                shareService.shareToWechatMoments(getActivity(), shareContent, null);
            } else if (type == 3) {
                shareService.shareToQQ(getActivity(), shareContent, null);
            } else if (type == 4) {
                shareService.shareToQZone(getActivity(), shareContent, null);
            }
            dialog.dismiss();
            finish();
        }
    };

    private void showShareDialog() {
        // A new sheet is created on each call and replaces the previous reference before it is
        // shown.
        shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareDialogListener);
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    /**
     * Lets the host switch to the assignment tab when a route cannot or should not open a screen
     * itself.
     */
    public interface OnToNewAssignTabListener {
        void onAssignTabRequested();
    }

    /**
     * Same effect as assigning the public field directly. Set it before the action button can be
     * pressed.
     */
    public void setAssignTabListener(OnToNewAssignTabListener listener) {
        this.assignTabListener = listener;
    }
}
