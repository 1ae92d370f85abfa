/*
 * Shows the members of one group chat, whose id arrives in the "toUserId" argument. loadData(1, 1)
 * starts the load. onProcess hands off to loadMemberInfo, which POSTs the group-id parameters to
 * the group info URL. onGet refills the shared members list, shows the invite bar when the server
 * sent invite text and the dismissal flag for this user and group is not set, and writes a header
 * of teacher and parent counts with the numbers enlarged. Tapping a member opens a parent or
 * teacher detail page. The invite bar opens a share dialog for WeChat or QQ, built from the share
 * info in the last result.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupInfoList;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupMemberInfo;
import com.cyvorio.rc.teacher.modules.classgroup.detail.FamilyInformationFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.TeacherInformationFragment;
import com.cyvorio.rc.teacher.modules.im.adapter.GroupMemberAdapter;
import com.cyvorio.rc.teacher.modules.im.beans.GroupMembersBean;
import com.cyvorio.rc.teacher.modules.im.dialog.InviteParentShareDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.sectionview.SectionPinListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群成员页面
 */
public class GroupMembersFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private SectionPinListView listView;
    private GroupMemberAdapter memberAdapter;
    /**
     * The adapter is built on this same list, so onGet clears and refills it in place and then
     * notifies the adapter instead of making a new one.
     */
    public ArrayList<GroupMembersBean> members = new ArrayList<GroupMembersBean>();
    /**
     * Holds the group id; starts as "" and is replaced by the argument value when arguments exist.
     */
    private String toUserId = "";
    private TextView headerText;
    /**
     * Made visible only in onGet; nothing in this class hides it again.
     */
    @AttachViewId(R.id.rl_invite_parent)
    private LinearLayout inviteLayout;

    @SystemService("service_share")
    private ShareService shareService;
    /**
     * Null until the first result; the share callbacks check it so taps made before loading do
     * nothing.
     */
    private OnLineIMChatGroupMemberInfo memberInfo;

    @Override
    public BaseObject onProcess(int loadType, int firstPosition, Object... args) {
        return loadMemberInfo(loadType, firstPosition, args);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if(getArguments() != null){
            toUserId = getArguments().getString("toUserId");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_contact_group_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("群成员");
        listView = (SectionPinListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        memberAdapter = new GroupMemberAdapter(getActivity(), members);
        // The header is added to the list before the adapter is set, and it moves every member row
        // down by one position, which the item click handler undoes.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_contact_group_header, null);
        listView.addHeaderView(headerView);
        headerText = (TextView) headerView.findViewById(R.id.text_header);
        listView.setAdapter(memberAdapter);
        memberAdapter.notifyDataSetChanged();
        inviteLayout.setOnClickListener(this);
        loadData(1, 1);
    }

    public OnLineIMChatGroupMemberInfo loadMemberInfo(int loadType, int firstPosition, Object... args){
        String url = OnlineServices.getGroupInfoUrl();
        // The group-id parameters are built from toUserId, so an empty id still produces a
        // request.
        ArrayList params = OnlineServices.buildGroupIdsParams(toUserId);
        DataAcquirer<OnLineIMChatGroupMemberInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(url, params, new OnLineIMChatGroupMemberInfo());
    }

    @Override
    public void onGet(int loadType, int firstPosition, BaseObject result, Object... args) {
        super.onGet(loadType, firstPosition, result, args);

        memberInfo = (OnLineIMChatGroupMemberInfo) result;
        members.clear();
        // The server's member order is kept, and the result replaces earlier entries rather than
        // adding to them.
        members.addAll(memberInfo.members);
        memberAdapter.notifyDataSetChanged();
        // The dismissal flag key joins a fixed prefix with the current user id and the group id,
        // so hiding the bar applies per user and per group; the bar also needs non-empty invite
        // text.
        if(!AppPreferences.getBoolean("NO_MORE_SHOW_INVITE_LAYOUT" + Utils.getCurrentUserId() + toUserId, false)
                && (!TextUtils.isEmpty(memberInfo.inviteText))){
            inviteLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(inviteLayout, View.VISIBLE);
        }

        // Example: teacherCount 3 and memberCount 12 give "3老师，12家长". countDigits(3) is 1, and
        // indexOf("12", 1) finds 4, so characters 0 to 1 and 4 to 6 are set to 24dp. Searching
        // from after the teacher digits makes equal counts work: with 5 and 5 the second "5" is
        // found at 4.
        String text = "" + memberInfo.teacherCount
                + "老师，"
                + memberInfo.memberCount
                + "家长";
        int parentIndex = text.indexOf("" + memberInfo.memberCount, countDigits(memberInfo.teacherCount));
        Spannable span = new SpannableString(text);
        // AbsoluteSizeSpan with a single int takes pixels, so the 24dp size is converted with
        // dip2px first.
        span.setSpan((new AbsoluteSizeSpan(UIUtils.dip2px(24))), 0, countDigits(memberInfo.teacherCount), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan((new AbsoluteSizeSpan(UIUtils.dip2px(24))), parentIndex, parentIndex + countDigits(memberInfo.memberCount), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headerText.setText(span);

    }

    /**
     * 获取数字的位数
     */
    private int countDigits(int number){
        // Counts the characters of the decimal string, e.g. 120 gives 3; a negative number's minus
        // sign would count as one.
        return (""+number).length();
    }


    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener(){

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // Undoes the header offset; position 0 is the header itself, which becomes -1 and is
            // ignored.
            position = position - 1;
            if(position < 0){
                return;
            }
            GroupMembersBean bean = members.get(position);
            // Rows with itemType 0 open nothing; only other rows lead to a detail page.
            if(bean.itemType != 0){
                Bundle bundle = new Bundle();
                // roleType 0 opens the family page, keyed by the student's user id and flagged as
                // coming from a group chat. roleType 1 opens the teacher page with the member's
                // own userId. Any other role opens nothing.
                if(bean.roleType == 0){
                    // 家长，显示家长详情
                    bundle.putString("userId", bean.studentUserId);
                    bundle.putBoolean("PARENT_IN_GROUP_CHAT", true);
                    showFragment(FamilyInformationFragment.class, bundle);
                }else if(bean.roleType == 1){
                    // 老师，显示老师详情
                    bundle.putString("userId", bean.userId);
                    showFragment(TeacherInformationFragment.class, bundle);
                }
            }
        }
    };

    /**
     * Every outcome is only logged; no result is shown to the user.
     */
    private ShareListener shareListener =  new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
            Log.e("Robin", "IMChatFragment onComplete() : _  ");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e("Robin", "IMChatFragment onError() : _  " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.e("Robin", "IMChatFragment onCancel() :  _  ");
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The fragment is the listener only for the invite bar, so any other view is ignored.
        if(v == inviteLayout){
            // Builds the invite dialog centered, then sets listeners on it before showing it.
            InviteParentShareDialog dialog = FrameDialog.createCenterDialog(getActivity(), InviteParentShareDialog.class, 0, null);
            dialog.setShareListener(new InviteParentShareDialog.OnParentShareListener() {
                @Override
                public void onWechatShare() {
                    if(memberInfo != null){
                        // buildShareContent returns null when the WeChat share info is missing or
                        // has an empty URL, and that null is passed on as is.
                        ShareContent content = buildShareContent(memberInfo.wxShareInfo);
                        shareService.shareToWechat(getActivity(), content, shareListener);
                    }
                }

                @Override
                public void onQqShare() {
                    if(memberInfo != null){
                        // Same flow as WeChat, but with the QQ share info.
                        ShareContent content = buildShareContent(memberInfo.qqShareInfo);
                        shareService.shareToQQ(getActivity(), content, shareListener);
                    }
                }
            });
            dialog.show(this);
        }
    }

    /**
     * Fills a ShareContent from the group share info: the URL goes to both url and titleUrl, and
     * the text to both text and comment. The logo URL and site name come from string resources,
     * and the site URL is fixed. Returns null when the info or its URL is missing.
     */
    private ShareContent buildShareContent(OnLineIMChatGroupInfoList.ShareGroupInfo shareGroupInfo){
        if(shareGroupInfo != null && !TextUtils.isEmpty(shareGroupInfo.url)){
            ShareContent shareContent = new ShareContent();
            shareContent.url = shareGroupInfo.url;
            shareContent.titleUrl = shareGroupInfo.url;
            shareContent.text = shareGroupInfo.text;
            shareContent.title = shareGroupInfo.title;
            shareContent.comment = shareContent.text;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example";
            return shareContent;
        }
        return null;
    }
}
