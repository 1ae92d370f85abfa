package com.cyvorio.rc.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.im.IMService;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.communication.MainCommunicationFragment;
import com.cyvorio.rc.teacher.modules.homework.MainHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.MainAssignFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.MainProfileFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.remark.OnlineRemarksService;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;

/**
 * 首页: 底部标签切换作业、布置、班级、沟通、资源和我的
 */
public class MainFragment extends BaseUIFragment<UIFragmentHelper> {

    public static final String EXAM_ID_KEY = "main_exam_id_key";

    private static final String[] TAB_NAMES = {"homework", "assign", "class", "communication", "resource", "mine"};
    private static final String[] TAB_TITLES = {"作业", "布置", "班级", "沟通", "资源", "我的"};
    private static final Class[] TAB_CLASSES = {MainHomeworkFragment.class, MainAssignFragment.class,
            MainClassesFragment.class, MainCommunicationFragment.class, MainTeachResouceFragment.class,
            MainProfileFragment.class};

    private BaseSubFragment[] tabFragments = new BaseSubFragment[TAB_NAMES.length];
    private TextView[] tabViews = new TextView[TAB_NAMES.length];
    private int containerId;
    private int currentTab = -1;

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvorio.rc.action_main_tab_classes".equals(action)) {
                selectTab(2);
            } else if ("com.cyvorio.rc.action_main_tab_publish".equals(action)) {
                selectTab(1);
            } else {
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
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout tabBar = new LinearLayout(getActivity());
        tabBar.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            TextView tabView = new TextView(getActivity());
            tabView.setText(TAB_TITLES[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(0, 24, 0, 24);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabViews[i] = tabView;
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
        MsgCenter.registerLocalReceiver(tabReceiver, filter);
        // 登录后的首页加载在线配置(客服、反馈、直播间等读取其中的settings)
        ((OnlineConfigService) getSystemService("service_config")).loadConfig2();
        // 同步老师给学生起的备注名, 各结果页用它代替学生名
        ((OnlineRemarksService) getSystemService("service_remark_name_list")).syncRemarks();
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
        if (index == currentTab || getView() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments[currentTab]);
            tabFragments[currentTab].setVisibleToUser(false);
            tabViews[currentTab].setTextColor(Color.GRAY);
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = (BaseSubFragment) newFragment(getActivity(), TAB_CLASSES[index]);
            // 标签页在原处切换, 不滑入: 滑入动画停在最后一帧(fillAfter), 隐藏后仍会画出
            tabFragments[index].setAnimationType(AnimType.ANIM_NONE);
            transaction.add(containerId, tabFragments[index], TAB_NAMES[index]);
        } else {
            transaction.show(tabFragments[index]);
        }
        transaction.commitNowAllowingStateLoss();
        tabFragments[index].setVisibleToUser(true);
        tabViews[index].setTextColor(Color.rgb(0x01, 0xaf, 0xfe));
        currentTab = index;
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (currentTab >= 0 && tabFragments[currentTab].getView() != null) {
            tabFragments[currentTab].setVisibleToUser(visible);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterLocalReceiver(tabReceiver);
    }
}
