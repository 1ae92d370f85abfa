/*
 * Hosts the six main tabs and the start-up work that runs once the home screen's view is ready.
 * The view is built in code as a container above a row of tab labels. selectTab adds each tab
 * fragment on its first selection and afterwards only hides and shows it, keeping currentTab,
 * tabFragments and tabViews in step; local broadcasts can also switch tabs. View creation
 * registers for online config events, whose callbacks build dialogs chained through the
 * DialogManager queue, and starts remark sync, the profile check and the chat login;
 * onDestroyViewImpl undoes the registrations. onProcess serves two requests: accepting a
 * transferred class and agreeing to the privacy terms.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMService;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineInvitePopInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;
import com.cyvorio.rc.teacher.modules.classgroup.settings.SelectTransferClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.AcceptProtocolNewDialog;
import com.cyvorio.rc.teacher.modules.dialog.ClassUpgradeDialog;
import com.cyvorio.rc.teacher.modules.dialog.CreateClassRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.CreateClassTeacherRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.dialog.MathReportPrizeRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.MathReportShareDialog;
import com.cyvorio.rc.teacher.modules.dialog.SummerHolidayDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassProcessDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassResultDialog;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.communication.MainCommunicationFragment;
import com.cyvorio.rc.teacher.modules.homework.MainHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.MainAssignFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.MainProfileFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.remark.OnlineRemarksService;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

/**
 * 首页: 底部标签切换作业、布置、班级、沟通、资源和我的
 */
public class MainFragment extends BaseUIFragment<UIFragmentHelper> {

    public static final String EXAM_ID_KEY = "main_exam_id_key";

    /**
     * Action codes passed to loadData and branched on in onProcess; any action other than
     * ACTION_ACCEPT_CLASS gets the privacy request.
     */
    private static final int ACTION_ACCEPT_CLASS = 1;
    private static final int ACTION_AGREE_PRIVACY = 2;

    /**
     * The three tab arrays are parallel: index i gives the tag, the label and the fragment class
     * of the same tab, so they must keep the same order and length.
     */
    private static final String[] TAB_NAMES = {"homework", "assign", "class", "communication", "resource", "mine"};
    private static final String[] TAB_TITLES = {"作业", "布置", "班级", "沟通", "资源", "我的"};
    private static final Class[] TAB_CLASSES = {MainHomeworkFragment.class, MainAssignFragment.class,
            MainClassesFragment.class, MainCommunicationFragment.class, MainTeachResouceFragment.class,
            MainProfileFragment.class};

    /**
     * Entries stay null until their tab is first selected.
     */
    private BaseSubFragment[] tabFragments = new BaseSubFragment[TAB_NAMES.length];
    private TextView[] tabViews = new TextView[TAB_NAMES.length];
    private int containerId;
    /**
     * -1 means no tab is selected yet; selectTab(0) in onViewCreatedImpl sets the first one.
     */
    private int currentTab = -1;

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two dedicated actions map to fixed indices: classes is tab 2 and publish is tab
            // 1.
            if ("com.cyvorio.rc.action_main_tab_classes".equals(action)) {
                selectTab(2);
            } else if ("com.cyvorio.rc.action_main_tab_publish".equals(action)) {
                selectTab(1);
            } else {
                // The generic action names the tab by its TAB_NAMES entry; a missing or unknown
                // name selects nothing.
                String tab = intent.getStringExtra("tab");
                for (int i = 0; i < TAB_NAMES.length; i++) {
                    if (TAB_NAMES[i].equals(tab)) {
                        selectTab(i);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(getActivity());
        // The container gets a generated id so that child transactions in selectTab can target it.
        containerId = View.generateViewId();
        container.setId(containerId);
        // Zero height with weight 1 lets the container take all the space above the tab bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout tabBar = new LinearLayout(getActivity());
        tabBar.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // A final copy for the click listener to capture.
            final int index = i;
            TextView tabView = new TextView(getActivity());
            tabView.setText(TAB_TITLES[i]);
            tabView.setGravity(Gravity.CENTER);
            // Padding is given in raw pixels, not dp.
            tabView.setPadding(0, 24, 0, 24);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabViews[i] = tabView;
            // Zero width with weight 1 gives each of the six labels an equal share of the bar.
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("com.cyvorio.rc.action_main_tab");
        filter.addAction("com.cyvorio.rc.action_main_tab_classes");
        filter.addAction("com.cyvorio.rc.action_main_tab_publish");
        // Paired with the unregister call in onDestroyViewImpl.
        MsgCenter.registerLocalReceiver(tabReceiver, filter);
        // 登录后的首页加载在线配置(客服、反馈、直播间等读取其中的settings), 配置下发的弹框由这里弹出
        OnlineConfigService configService = (OnlineConfigService) getSystemService("service_config");
        // The listener is added before loadConfig2, so dialogs triggered by this load reach it.
        configService.getObserver().addListener(configChangeListener);
        configService.loadConfig2();
        // 布置等操作后取到的邀请弹框由这里弹出分享
        DialogManager.getInstance().setInvitePopListener(new DialogManager.OnInvitePopListener() {
            @Override
            public void onInvitePop(OnlineInvitePopInfo invitePopInfo) {
                DialogManager.getInstance().showSharePopDialog(MainFragment.this, invitePopInfo);
            }
        });
        // 同步老师给学生起的备注名, 各结果页用它代替学生名
        ((OnlineRemarksService) getSystemService("service_remark_name_list")).syncRemarks();
        // currentTab is still -1, so nothing is hidden before the first tab is added.
        selectTab(0);
        // 注册后资料未完善的老师先填写个人信息
        if (Utils.getCurrentUser().infoInit == 0) {
            showFragment(newFragment(getActivity(), FillPersonalInfoFragment.class));
        }
        // 登录聊天: 账号为用户id, 密码为登录token
        UserItem user = Utils.getCurrentUser();
        ((IMService) getSystemService("service_im")).login2(user.userId, user.token);
    }

    public void selectTab(int index) {
        // Reselecting the current tab, or calling before the view exists, does nothing; index must
        // be 0 to 5 or the array reads throw.
        if (index == currentTab || getView() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The old tab is hidden, told it is no longer visible and greyed before the new one is
        // handled.
        if (currentTab >= 0) {
            transaction.hide(tabFragments[currentTab]);
            tabFragments[currentTab].setVisibleToUser(false);
            tabViews[currentTab].setTextColor(Color.GRAY);
        }
        if (tabFragments[index] == null) {
            // A tab fragment is created only on its first selection and is then kept for later
            // switches.
            tabFragments[index] = (BaseSubFragment) newFragment(getActivity(), TAB_CLASSES[index]);
            // 标签页在原处切换, 不滑入: 滑入动画停在最后一帧(fillAfter), 隐藏后仍会画出
            tabFragments[index].setAnimationType(AnimType.ANIM_NONE);
            // Added with its TAB_NAMES entry as tag.
            transaction.add(containerId, tabFragments[index], TAB_NAMES[index]);
        } else {
            transaction.show(tabFragments[index]);
        }
        // Runs the transaction at once even after state has been saved, so the new tab is already
        // added when it is told it is visible below.
        transaction.commitNowAllowingStateLoss();
        tabFragments[index].setVisibleToUser(true);
        // The selected label gets the accent colour, and the others are set to grey when left.
        tabViews[index].setTextColor(Color.rgb(0x01, 0xaf, 0xfe));
        currentTab = index;
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Passes the home screen's visibility on to the open tab; tabs whose view is not created
        // yet are skipped.
        if (currentTab >= 0 && tabFragments[currentTab].getView() != null) {
            tabFragments[currentTab].setVisibleToUser(visible);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Tear-down mirrors onViewCreatedImpl: the tab receiver, the config listener and the
        // invite listener are removed.
        MsgCenter.unregisterLocalReceiver(tabReceiver);
        ((OnlineConfigService) getSystemService("service_config")).getObserver().removeListener(configChangeListener);
        DialogManager.getInstance().setInvitePopListener(null);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Both requests parse into a plain BaseObject, and there is no onGet override here.
        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
        if (action == ACTION_ACCEPT_CLASS) {
            // params[0] must be the class id as a String, as passed by the transfer dialog's
            // button.
            return dataAcquirer.post(OnlineServices.acceptClassUrl(),
                    OnlineServices.buildClassIdOnlyParams((String) params[0]), new BaseObject());
        }
        // Any other action sends the privacy agreement for the current user's mobile number.
        return dataAcquirer.get(OnlineServices.getAgreePrivacyUrl(Utils.getCurrentUser().mobile), new BaseObject());
    }

    /**
     * 弹出配置下发的弹框, 弹框关掉后弹队列里的下一个
     */
    private void showConfigDialog(FrameDialog dialog) {
        dialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                DialogManager.getInstance().showNextDialog();
            }
        });
        // The dismiss listener is set before show, so even a quick close continues the queue.
        dialog.show(this);
    }

    /**
     * Used by several dialog buttons to open a web page with the info's title and the given URL.
     */
    private void openWeb(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.TITLE, title);
        bundle.putString(WebFragment.WEBURL, url);
        showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle));
    }

    private OnlineConfigChangeListener configChangeListener = new OnlineConfigChangeListener() {
        @Override
        public void onCreateClassRewardDialog(OnlineDialogInfo.CreateClassTeacherRewardInfo info) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dialog_info", info);
            showConfigDialog(FrameDialog.createCenterDialog(getActivity(), CreateClassTeacherRewardDialog.class, UIUtils.dip2px(10.0F), bundle));
        }

        @Override
        public void onNewUserTaskDialog(OnlineDialogInfo.NewUserTaskRewardInfo info) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dialog_info", info);
            showConfigDialog(FrameDialog.createCenterDialog(getActivity(), CreateClassRewardDialog.class, UIUtils.dip2px(10.0F), bundle));
        }

        @Override
        public void onClassUpgradeDialog(final OnlineDialogInfo.ClassUpgradeDialogInfo info) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UPGRADE_INFO", info);
            // The button's URL comes from the dialog, while the page title comes from the info.
            ClassUpgradeDialog dialog = FrameDialog.createCenterDialog(getActivity(), ClassUpgradeDialog.class, UIUtils.dip2px(10.0F), bundle);
            dialog.setOnBtnClickListener(new ClassUpgradeDialog.OnBtnClickListener() {
                @Override
                public void onBtnClick(String activityUrl) {
                    openWeb(info.title, activityUrl);
                }
            });
            showConfigDialog(dialog);
        }

        @Override
        public void onMathReportShareDialog(final OnlineDialogInfo.MathReportShareDialogInfo info) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("MATH_REPORT_SHARE_INFO", info);
            final MathReportShareDialog dialog = FrameDialog.createCenterDialog(getActivity(), MathReportShareDialog.class, UIUtils.dip2px(10.0F), bundle);
            dialog.setListener(new MathReportShareDialog.OnClickListener() {
                @Override
                public void onShareClick(String jumpUrl) {
                    openWeb(info.title, jumpUrl);
                    // The dialog is closed with finish after the web page has been opened.
                    dialog.finish();
                }
            });
            showConfigDialog(dialog);
            // 记下今天已弹过数学报告分享
            PreferencesController.putInt("HAS_SHOW_MATH_REPORT_DIALOG" + Utils.getCurrentUserId()
                    + DateUtils.getDateString(System.currentTimeMillis() / 1000), 1);
        }

        @Override
        public void onMathReportPrizeDialog(final OnlineDialogInfo.MathReportPrizeRewardInfo info) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("MATH_REPORT_PRIZE_INFO", info);
            final MathReportPrizeRewardDialog dialog = FrameDialog.createCenterDialog(getActivity(), MathReportPrizeRewardDialog.class, UIUtils.dip2px(10.0F), bundle);
            dialog.setListener(new MathReportPrizeRewardDialog.OnClickListener() {
                @Override
                public void onConfirmClick(String jumpUrl) {
                    openWeb(info.title, jumpUrl);
                    dialog.finish();
                }

                @Override
                public void onCloseClick() {
                    // Closing dismisses the dialog without opening any page.
                    dialog.dismiss();
                }
            });
            showConfigDialog(dialog);
        }

        @Override
        public void onSummerHolidayDialog(final OnlineDialogInfo.SummerHolidayDialogInfo info) {
            Bundle bundle = new Bundle();
            // This dialog gets the image and button text as plain strings instead of the whole
            // info object.
            bundle.putString("img_url", info.imgUrl);
            bundle.putString("button_text", info.buttonText);
            SummerHolidayDialog dialog = FrameDialog.createCenterDialog(getActivity(), SummerHolidayDialog.class, UIUtils.dip2px(10.0F), bundle);
            dialog.setDialogBtnListener(new SummerHolidayDialog.OnDialogBtnClickListener() {
                @Override
                public void onDialogBtnClick() {
                    openWeb(info.title, info.activityUrl);
                }
            });
            showConfigDialog(dialog);
            // 记下今天已弹过暑假弹框
            PreferencesController.putInt("has_show_summer_holiday_dialog" + Utils.getCurrentUserId()
                    + DateUtils.getDateString(System.currentTimeMillis() / 1000), 1);
        }

        @Override
        public void onTransferClassDialog(final OnlineDialogInfo.TransferClassInfo info) {
            // 转班通知(类型1)和转班结果(类型2)各自排队, 弹框关掉时自己接着弹下一条
            Bundle bundle = new Bundle();
            bundle.putSerializable("transfer_class_info", info);
            // Type 1 shows the transfer process dialog; any other type shows the result dialog.
            if (info.type == 1) {
                TransferClassProcessDialog dialog = FrameDialog.createCenterDialog(getActivity(), TransferClassProcessDialog.class, UIUtils.dip2px(10.0F), bundle);
                dialog.setListener(new TransferClassProcessDialog.OnBtnClickListener() {
                    @Override
                    public void onButtonClick(int btnNum) {
                        // Button 1 accepts the class through ACTION_ACCEPT_CLASS; other buttons do
                        // nothing here.
                        if (btnNum == 1) {
                            loadData(ACTION_ACCEPT_CLASS, 0, info.classId);
                        }
                    }
                });
                // Shown directly instead of through showConfigDialog, so no dismiss listener is
                // set here.
                dialog.show(MainFragment.this);
            } else {
                TransferClassResultDialog dialog = FrameDialog.createCenterDialog(getActivity(), TransferClassResultDialog.class, UIUtils.dip2px(10.0F), bundle);
                dialog.setListener(new TransferClassResultDialog.OnBtnClickListener() {
                    @Override
                    public void onButtonClick(int btnNum) {
                        // Button 1 opens the page when the transfer was accepted and a URL exists;
                        // accepted without a URL does nothing.
                        if (btnNum == 1 && info.accepted && !TextUtils.isEmpty(info.activityUrl)) {
                            openWeb(info.title, info.activityUrl);
                        } else if (btnNum == 1 && !info.accepted) {
                            // 再次转让
                            showFragment(newFragment(getActivity(), SelectTransferClassFragment.class));
                        }
                    }
                });
                dialog.show(MainFragment.this);
            }
        }

        @Override
        public void onMissionDialog(OnlineDialogInfo.MissionInfo missionInfo) {
            // 新学期询问是否继续带班: 类型3为第一次询问, 类型11为第二次
            if (missionInfo.type == 3 || missionInfo.type == 11) {
                Bundle bundle = new Bundle();
                bundle.putInt("transfer_dialog_type", missionInfo.type);
                // Only the type is passed on; other mission types are ignored.
                showConfigDialog(FrameDialog.createCenterDialog(getActivity(), TransferClassDialog.class, UIUtils.dip2px(10.0F), bundle));
            }
        }

        @Override
        public void onConfigReset() {
            // 配置要求先同意隐私协议(弹框队列只剩-100)
            AcceptProtocolNewDialog dialog = FrameDialog.createCenterDialog(getActivity(), AcceptProtocolNewDialog.class, UIUtils.dip2px(10.0F), null);
            dialog.setOnConfirmListener(new AcceptProtocolNewDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Agreeing sends ACTION_AGREE_PRIVACY, which onProcess handles in its default
                    // branch.
                    loadData(ACTION_AGREE_PRIVACY, 0);
                }
            });
            showConfigDialog(dialog);
        }

        // These remaining callbacks are required by the listener interface and do nothing on this
        // screen.
        @Override
        public void onSettingsChanged(OnlineConfigSettingsInfo info) {
        }

        @Override
        public void onConfigUpdated() {
        }

        @Override
        public void onConfigError() {
        }

        @Override
        public void onMissionDismissed(OnlineDialogInfo.MissionInfo missionInfo) {
        }

        @Override
        public void onOpenScreenListChanged(List<OpenScreenItem> screenInfoList) {
        }

        @Override
        public void onOpenScreenChanged(OpenScreenItem screenInfo) {
        }

        @Override
        public void onCountChanged(int type) {
        }

        @Override
        public void onNationalMatchDialog(OnlineDialogInfo.NationalMatchSchoolDialogInfo info) {
        }

        @Override
        public void onCreateClassInviteShown(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo info, boolean isCreateClassFirst) {
        }

        @Override
        public void onCreateClassInviteDialog(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo info) {
        }

        @Override
        public void onLiveCourseRemindDialog(OnlineDialogInfo.LiveCourseStartRemindInfo info) {
        }

        @Override
        public void onPublicBenefitDialog(OnlineDialogInfo.PublicBenefitInfo info) {
        }

        @Override
        public void onModifySubjectDialog(OnlineDialogInfo.ModifySubjectInfo info) {
        }
    };
}
