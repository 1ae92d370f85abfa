/*
 * Hosts the teacher's communication tab: a two-page pager with the notice list first and chats
 * second, with the title bar hidden. An add icon opens an in-layout release panel offering three
 * create screens: oral work, research or notice. Tapping the add icon first queries the class
 * table for rows with transfer_state 0; if any exist the panel opens, otherwise a dialog offers to
 * create a class. The first time the tab becomes visible for a given user, a guide highlighting
 * the add icon is shown after 300 ms, and a per-user preference records that it was shown. A
 * matching friend action can switch the pager back to the notice page, and a red-point node tracks
 * the notice red dot.
 */
package com.cyvorio.rc.teacher.modules.communication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.communication.guide.CommunicationGuideComponent;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog.JoinOrCreateClassDialog;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;
import java.util.List;

@Scene("MainCommunication")
public class MainCommunicationFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener {

    private static final String TAG = "MainCommunicationFragment";

    /**
     * Pager indices; these must match the adapter's positions, where 0 is the notice list and 1
     * the chats.
     */
    private static final int SCENE_TAB1 = 0;
    private static final int SCENE_TAB2 = 1;

    @AttachViewId(R.id.view_release_dialog)
    private View mViewReleaseDialog;
    @AttachViewId(R.id.tv_research)
    private View mViewCreateResearch;
    @AttachViewId(R.id.tv_oral_work)
    private View mViewCreateOralWork;
    @AttachViewId(R.id.tv_notice)
    private View mViewCreateNotice;
    @AttachViewId(R.id.iv_add_icon)
    private View mViewAddIcon;
    @AttachViewId(R.id.pager)
    private ViewPager mPager;
    @AttachViewId(R.id.iv_communication_red_dot)
    private View mViewCommunicationRedDot;

    /**
     * Obtained through the SystemService annotation by this key; it is never assigned in this
     * class, yet setNoticeMessageRedDot uses it directly.
     */
    @SystemService("com.cyvorio.redpoint")
    private RedPointService mRedPointService;

    private CommunicationFragmentAdapter mAdapter;

    /**
     * Classes read on the latest add-icon tap; re-queried on every tap rather than reused.
     */
    private List<ClassItem> mClassItems;
    /**
     * Kept so showReleaseDialog can close a guide that is still showing before opening the panel.
     */
    private GuideBuilder mGuideBuilder;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_communication_main, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxTitleBar titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setVisibility(View.GONE);
        // Reports the visibility change to the analytics agent; every setVisibility call in this
        // class is paired with one of these.
        VdsAgent.onSetViewVisibility((View) titleBar, View.GONE);
        initView();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Shared parameter map; only the three create options fill in a type, with 1 for oral
        // work, 2 for research and 3 for notice.
        HashMap<String, String> param = BoxLogUtils.createParams();
        switch (v.getId()) {
            case R.id.tv_oral_work:
                param.put("type", "1");
                BoxLogUtils.logEventWithParams("jxgt03", param, false);
                BoxLogUtils.logEvent("hzxx037");
                Bundle oralWorkBundle = new Bundle();
                // All three create screens receive the class list under the same key, class_list.
                oralWorkBundle.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateOralWorkFragment.class, oralWorkBundle);
                mViewReleaseDialog.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.GONE);
                break;
            case R.id.tv_research:
                param.put("type", "2");
                BoxLogUtils.logEventWithParams("jxgt03", param, false);
                BoxLogUtils.logEvent("hzxx038");
                Bundle researchBundle = new Bundle();
                researchBundle.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateResearchFragment.class, researchBundle);
                mViewReleaseDialog.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.GONE);
                break;
            case R.id.tv_notice:
                param.put("type", "3");
                BoxLogUtils.logEventWithParams("jxgt03", param, false);
                BoxLogUtils.logEvent("hzxx036");
                Bundle noticeBundle = new Bundle();
                noticeBundle.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateNoticeFragment.class, noticeBundle);
                mViewReleaseDialog.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.GONE);
                break;
            case R.id.iv_add_icon:
                BoxLogUtils.logEventWithParams("jxgt02", BoxLogUtils.createParams(), false);
                // Only rows whose transfer_state is 0 count; a null or empty result sends the user
                // to the create-class dialog instead of the panel.
                mClassItems = DataBaseManager.getInstance().getTable(ClassTable.class)
                        .query("transfer_state=?", new String[]{"0"}, null);
                if (null != mClassItems && mClassItems.size() > 0) {
                    showReleaseDialog();
                } else {
                    showCreateClassDialog();
                }
                break;
            // A tap on the panel itself, outside its option views, closes it.
            case R.id.view_release_dialog:
                mViewReleaseDialog.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.GONE);
                break;
        }
    }

    /**
     * 显示创建班级dialog
     */
    public void showCreateClassDialog() {
        DialogUtils.showMessageDialog(getActivity(), "您还没有创建班级，请先创建班级", "创建班级", "取消",
                "", new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int clickType) {
                        if (clickType == 0) {
                            dialog.dismiss();
                            JoinOrCreateClassDialog createClassDialog =
                                    FrameDialog.createBottomDialog(getActivity(), JoinOrCreateClassDialog.class, 0, null);
                            createClassDialog.show(dialog);
                        }
                        dialog.dismiss();
                    }
                }).show(MainCommunicationFragment.this);
    }

    /**
     * 显示准备页面页面
     */
    public void showReleaseDialog() {
        // Does nothing before the view is bound; an open guide is closed first so the guide and
        // the panel are not shown together.
        if (mViewReleaseDialog != null) {
            if (mGuideBuilder != null && mGuideBuilder.isShowing()) {
                mGuideBuilder.dismiss();
            }
            mViewReleaseDialog.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.VISIBLE);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only this action moves the pager; any other friend action is left to the base class.
        if (TextUtils.equals(intent.getStringExtra("friend_action"), "com.cyvorio.rc.action_back_to_notice_message_list")) {
            mPager.setCurrentItem(SCENE_TAB1);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // With no logged-in user nothing is logged and no guide is shown, which also keeps the
        // userId reads below from running on a null user.
        if (Utils.getCurrentUser() == null) {
            return;
        }
        if (isVisibleToUser) {
            BoxLogUtils.logEventWithParams("jxgt01", BoxLogUtils.createParams(), false);
            // The guide flag is per user: the key is isGuideCommunicationCreate followed by the
            // userId, so each account sees the guide once.
            if (AppPreferences.getBoolean("isGuideCommunicationCreate" + Utils.getCurrentUser().userId, false)) {
                return;
            }
            // The delayed task reads the current user again when it fires rather than capturing it
            // now.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 300 ms内多次显示本页时只弹一次
                    if (AppPreferences.getBoolean("isGuideCommunicationCreate" + Utils.getCurrentUser().userId, false)) {
                        return;
                    }
                    mGuideBuilder = new GuideBuilder(getActivity());
                    // Highlights the add icon with zero padding around it and attaches the
                    // communication guide component.
                    mGuideBuilder.setTargetView(mViewAddIcon).setHighTargetPadding(0).addComponent(new CommunicationGuideComponent())
                            .show(MainCommunicationFragment.this.getActivity());
                    // Setting the flag right after showing is what makes the check at the top of
                    // any later posted run return early.
                    AppPreferences.setValue("isGuideCommunicationCreate" + Utils.getCurrentUser().userId, true);
                }
            }, 300);
        }
    }

    private void initView() {
        mViewAddIcon.setOnClickListener(this);
        mViewReleaseDialog.setOnClickListener(this);
        mViewCreateResearch.setOnClickListener(this);
        mViewCreateOralWork.setOnClickListener(this);
        mViewCreateNotice.setOnClickListener(this);

        // The child fragment manager places the pages under this fragment rather than directly
        // under the activity.
        mAdapter = new CommunicationFragmentAdapter(getChildFragmentManager(), this);
        // With the limit equal to the page count of 2, neither page is destroyed when it goes off
        // screen.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(SCENE_TAB1);
        // Every callback is empty; page changes trigger nothing here.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * True adds red-point node 201 with a second argument of 2; false removes node 201.
     */
    public void setNoticeMessageRedDot(boolean useRedDot) {
        if (useRedDot) {
            mRedPointService.addNode(201, 2);
        } else {
            mRedPointService.removeNode(201);
        }
    }

    /**
     * Opens the panel directly, skipping the class query and guide dismissal done on the add-icon
     * path, and without a null check on the view.
     */
    public void showReleaseView() {
        mViewReleaseDialog.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mViewReleaseDialog, View.VISIBLE);
    }

}
