/*
 * Shows the settings screen of one IM group chat: a grid of members, the group name and a switch
 * that silences all members. When the view is created it takes the group id from the "toUserId"
 * argument and requests the group details; onGet picks the group whose groupId matches, fills the
 * grid from buildMemberList and sets the switch. Tapping the switch posts the opposite of the
 * current silent state, and onGet then flips the switch, stores the new state and broadcasts it.
 * Member taps open a parent or teacher detail page, or the full member list for the trailing
 * entry.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupInfoList;
import com.cyvorio.rc.teacher.modules.classgroup.detail.FamilyInformationFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.TeacherInformationFragment;
import com.cyvorio.rc.teacher.modules.im.adapter.GroupManagerMemberAdapter;
import com.cyvorio.rc.teacher.modules.im.chat.GroupManagerMemberItemClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;

import java.util.ArrayList;
import java.util.List;

public class IMChatGroupManagerFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    public static final String TAG = "IMChatGroupManagerFragment";

    @AttachViewId(R.id.rv_group_members)
    private RecyclerView memberList;
    /**
     * Group id taken from the "toUserId" argument. It keys both requests and selects the matching
     * group in the detail result, and it stays empty when the fragment has no arguments.
     */
    private String chatUserId = "";

    @AttachViewId(R.id.tv_group_name)
    private TextView groupName;
    @AttachViewId(R.id.iv_switch_silent_status)
    private ImageView silentSwitch;

    /**
     * Null until a detail result contains a group matching chatUserId; both buildMemberList and
     * the silent request read it.
     */
    private OnLineIMChatGroupInfoList.IMChatGroupInfo groupInfo;
    /**
     * onClick ignores switch taps while this is true. It starts true and turns false once group
     * details load. It is set true again when a silent request runs and false when that request
     * succeeds or fails, so a tap made during the round trip is dropped. A failed detail load
     * leaves it true.
     */
    private boolean ready = true;

    @Override
    public void onPreAction(int actionType, int loadMode) {

    }

    /**
     * Caps the preview at five cells so it fits one row of the five-column grid. A group with
     * fewer than five members shows all of them; a larger group shows only the first four, and the
     * view-all entry always takes the last cell. With 12 members the list is the first 4 plus an
     * entry whose memberCount is 12; with 3 members it is 3 plus the entry.
     */
    private List<OnLineIMChatGroupInfoList.MemberInfo> buildMemberList() {
        List<OnLineIMChatGroupInfoList.MemberInfo> memberInfos = new ArrayList<>();
        OnLineIMChatGroupInfoList.MemberInfo addMember = new OnLineIMChatGroupInfoList.MemberInfo();
        // -21 标记末尾的“查看全部成员”入口
        addMember.itemType = -21;
        addMember.memberCount = groupInfo.members.size();
        if (groupInfo.members.size() < 5) {
            memberInfos.addAll(groupInfo.members);
        } else {
            memberInfos.addAll(groupInfo.members.subList(0, 4));
        }
        memberInfos.add(addMember);
        return memberInfos;
    }

    /**
     * Routes grid taps. The view-all entry opens GroupMembersFragment for this group. memberType 0
     * opens the parent page, flagged as reached from a group chat, and memberType 1 opens the
     * teacher page; any other memberType does nothing.
     */
    private GroupManagerMemberItemClickListener memberClickListener = new GroupManagerMemberItemClickListener() {
        @Override
        public void onMemberClick(OnLineIMChatGroupInfoList.MemberInfo info) {
            if (info.itemType == -21) {
                // 增加的地方
                Bundle bundle = new Bundle();
                bundle.putString("toUserId", chatUserId);
                showFragment(GroupMembersFragment.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                // 点击别人的个人详情页
                if (info.memberType == 0) {
                    // 家长
                    bundle.putString("userId", info.userId);
                    bundle.putBoolean("PARENT_IN_GROUP_CHAT", true);
                    showFragment(FamilyInformationFragment.class, bundle);
                } else if (info.memberType == 1) {
                    // 老师
                    bundle.putString("userId", info.userId);
                    showFragment(TeacherInformationFragment.class, bundle);
                }
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        this.setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_im_chat_group_manager, null);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            chatUserId = getArguments().getString("toUserId");
        }
        getTitleBar().setTitle("群设置");

        // Five columns match the five cells at most that buildMemberList returns.
        memberList.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        // 点击事件
        silentSwitch.setOnClickListener(this);
        // 查询群的详情
        loadData(TASK_GET_GROUP_INFO_DETAIL, 2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    /**
     * Both requests are keyed by chatUserId. The silent toggle sends the state it switches to
     * and needs groupInfo to be already loaded.
     */
    @Override
    public BaseObject onProcess(int actionType, int loadMode, Object... objects) {
        switch (actionType) {
            case TASK_FORBID_GROUP_TALK:
                // Set when the request runs, so onClick drops further taps until onGet or onFail
                // clears it.
                ready = true;
                String url = OnlineServices.getForbidTalkUrl();
                return new DataAcquirer<BaseObject>().post(url, OnlineServices.buildForbidTalkParams(chatUserId, !groupInfo.isSilent), new BaseObject());
            case TASK_GET_GROUP_INFO_DETAIL:
                return new DataAcquirer<OnLineIMChatGroupInfoList>()
                        .post(OnlineServices.getGroupInfoUrl(), OnlineServices.buildGroupIdsParams(chatUserId), new OnLineIMChatGroupInfoList());
        }
        return super.onProcess(actionType, loadMode, objects);
    }

    @Override
    public void onGet(int actionType, int refreshType, BaseObject result, Object... params) {
        super.onGet(actionType, refreshType, result, params);
        switch (actionType) {
            case TASK_FORBID_GROUP_TALK:
                ready = false;
                // The switch is flipped locally instead of being read from the reply, and
                // groupInfo copies it so the next request sends the opposite again. Example:
                // isSilent false, the request sends true, the switch becomes selected, and
                // isSilent becomes true.
                silentSwitch.setSelected(!silentSwitch.isSelected());
                groupInfo.isSilent = silentSwitch.isSelected();
                // 更新群的全员禁言状态
                ActionUtils.notifyGroupSilentStatusChange(this, groupInfo.isSilent);
                break;
            case TASK_GET_GROUP_INFO_DETAIL:
                ready = false;
                OnLineIMChatGroupInfoList groupInfoList = (OnLineIMChatGroupInfoList) result;
                // Scans every group without stopping, so if several share the id the last one
                // wins. When none matches, groupInfo keeps its earlier value and the views are
                // left unchanged.
                for (int i = 0; i < groupInfoList.groups.size(); i++) {
                    if (TextUtils.equals(chatUserId, groupInfoList.groups.get(i).groupId)) {
                        groupInfo = groupInfoList.groups.get(i);
                    }
                }
                if (groupInfo != null) {
                    GroupManagerMemberAdapter adapter = new GroupManagerMemberAdapter(getActivity(), buildMemberList(), memberClickListener);
                    memberList.setAdapter(adapter);
                    groupName.setText(groupInfo.groupName);
                    silentSwitch.setSelected(groupInfo.isSilent);
                }
                break;
        }
    }

    @Override
    public void onFail(int actionType, int refreshType, BaseObject result, Object... objects) {
        super.onFail(actionType, refreshType, result, objects);
        if (actionType == TASK_FORBID_GROUP_TALK) {
            ready = false;
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{IMChatFragment.class};
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.iv_switch_silent_status) {
            // A tap does nothing until a group has been found.
            if (ready || groupInfo == null) return;
            // 禁言/取消禁言
            loadData(TASK_FORBID_GROUP_TALK, 2);
        }
    }

    /**
     * Action ids passed through loadData and dispatched in onProcess, onGet and onFail.
     */
    private static final int TASK_FORBID_GROUP_TALK = 4097;
    private static final int TASK_GET_GROUP_INFO_DETAIL = 4098;
}
