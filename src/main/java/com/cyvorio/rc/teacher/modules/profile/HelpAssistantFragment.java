package com.cyvorio.rc.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineProblemInfo;
import com.cyvorio.rc.teacher.modules.callcenter.EMCallCenterPreferences;
import com.cyvorio.rc.teacher.modules.callcenter.ui.ChatFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.HelpTypeDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.adapter.CommonProblemAdapter;
import com.cyvorio.rc.teacher.modules.services.callcenter.EMCallCenterService;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * Help screen: a grid of problem categories, a list of hot questions loaded from the help index,
 * and an entry point to the online customer-service chat with an unread-message badge.
 */
public class HelpAssistantFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.problem_classification_grid)
    private GridView problemClassificationGrid;
    @AttachViewId(R.id.common_problem_ll)
    private LinearLayout commonProblemLayout;
    @AttachViewId(R.id.contact)
    private TextView contactView;
    @AttachViewId(R.id.chat_message)
    private ImageView chatMessageIcon;
    private CommonProblemAdapter problemAdapter;
    private EMCallCenterService callCenterService;
    private UnReadCountReceiver unReadCountReceiver;

    @Override
    public void onCreateImpl(Bundle bundle) {

        super.onCreateImpl(bundle);
        setSlideable(true);
        // Fetched once per creation; onViewCreatedImpl and startKefuChat rely on this being
        // non-null.
        callCenterService = (EMCallCenterService) getSystemService("service_call_center");

    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {

        return View.inflate(getActivity(), R.layout.fragment_help_assistant, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("常见问题");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setRightText("建议", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                UmengUtils.onEvent(UmengUtils.bServiceFeedback);
                SuggestionFragment fragment = (SuggestionFragment) Fragment.instantiate(getActivity(),
                        SuggestionFragment.class.getName());
                showFragment(fragment);
            }
        });

        // The grid starts with an empty adapter; items arrive later in showHotspotProblems after
        // the request in loadDefaultData completes.
        problemAdapter = new CommonProblemAdapter(getActivity());
        problemClassificationGrid.setAdapter(problemAdapter);
        // Keeps the grid from taking focus, so touching it does not pull the surrounding layout's
        // focus or scroll position toward the grid.
        problemClassificationGrid.setFocusable(false);
        problemClassificationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                UmengUtils.onEvent(UmengUtils.bServiceCategory);
                // Position indexes straight into the adapter's current items, so the list must not
                // be replaced between the layout pass and the click.
                OnlineProblemInfo.ProblemItem item = (OnlineProblemInfo.ProblemItem) problemAdapter.getItems().get(position);
                Bundle bundle = new Bundle();
                String title;
                // A URL title, when present, wins over the item title as the web page title; an
                // empty URL title falls back to title.
                if (!TextUtils.isEmpty(item.urlTitle)) {
                    title = item.urlTitle;
                } else {
                    title = item.title;
                }
                bundle.putString(WebFragment.TITLE, title);
                bundle.putString(WebFragment.WEBURL, item.url);
                WebFragment fragment =
                        BaseUIFragment.newFragment(getActivity(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });

        contactView.setOnClickListener(this);

        //初始化客服服务
        callCenterService.login3(BaseApp.getAppContext(), null);

        //注册未读消息广播状态
        unReadCountReceiver = new UnReadCountReceiver();
        // The receiver is registered on the local message center here and unregistered only in
        // onDestroyImpl, so each view creation adds one registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_kefu_unread_count");
        MsgCenter.registerLocalReceiver(unReadCountReceiver, intentFilter);
        //有客服通知时显示消息提示
        if (UIProvider.getInstance().getNotifier().hasNotification()) {
            chatMessageIcon.setVisibility(View.VISIBLE);
        } else {
            chatMessageIcon.setVisibility(View.GONE);
        }
        // Starts the help index request; the result is handled in onProcess and then onGet.
        loadDefaultData(1);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Must match the registration in onViewCreatedImpl so the receiver does not outlive this
        // fragment or touch chatMessageIcon afterwards.
        MsgCenter.unregisterLocalReceiver(unReadCountReceiver);
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        DataAcquirer<OnlineProblemInfo> httpHandler = new DataAcquirer<OnlineProblemInfo>();
        String url = OnlineServices.getHelpIndexUrl();
        OnlineProblemInfo onlineProblemInfo = httpHandler.get(url, new OnlineProblemInfo());
        return onlineProblemInfo;
    }

    @Override
    public void onGet(int what, int type, BaseObject result, Object... params) {
        super.onGet(what, type, result, params);
        // The cast assumes onProcess is the only producer of results for this fragment.
        showHotspotProblems((OnlineProblemInfo) result);
    }

    /**
     * Rebuilds the hot-question rows from scratch each time; removeAllViews prevents duplicates
     * when data reloads.
     */
    private void showHotspotProblems(final OnlineProblemInfo problemInfo) {
        problemAdapter.setItems(problemInfo.problemList);
        commonProblemLayout.removeAllViews();
        for (int i = 0; i < problemInfo.hotspotList.size(); i++) {
            OnlineProblemInfo.HotspotProblemItem hotproblemItem = problemInfo.hotspotList.get(i);
            View contactLayoutView = View.inflate(getActivity(), R.layout.hotspot_issues_item, null);
            View hotProblemView = contactLayoutView.findViewById(R.id.problem_item_self);
            TextView problemTitleText = (TextView) contactLayoutView.findViewById(R.id.self_title_text);
            // A null entry still gets an untitled row, and its click handler below looks up the
            // same index again.
            if (hotproblemItem != null) {
                problemTitleText.setText(hotproblemItem.content);
            }
            // The row index is stored as the tag so the shared click logic can find the matching
            // entry in problemInfo.hotspotList.
            hotProblemView.setTag(i);
            hotProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UmengUtils.onEvent(UmengUtils.bServiceHotQuestionList);
                    // Unboxes the Integer tag set at row creation; rows built elsewhere without a
                    // tag would fail here.
                    int currentIndex = (int) v.getTag();
                    OnlineProblemInfo.HotspotProblemItem hotproblemItem = problemInfo.hotspotList.get(currentIndex);
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.TITLE, "问题详情");
                    bundle.putString(WebFragment.WEBURL, hotproblemItem.url);
                    WebFragment fragment =
                            BaseUIFragment.newFragment(getActivity(), WebFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            commonProblemLayout.addView(contactLayoutView, param);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.contact:
                UmengUtils.onEvent(UmengUtils.bServiceIntelligence);
                startKefuChat();
                break;
        }
    }

    /**
     * 进入在线客服聊天界面
     */
    private void startKefuChat() {

        OnlineConfigService onLineService = (OnlineConfigService) getSystemService("service_config");
        // Chat needs both an app key and a tenant id from the online configuration; if either is
        // missing, the user only sees a toast.
        if (onLineService.getNoticeInfo() == null || onLineService.getNoticeInfo().settings == null
                || TextUtils.isEmpty(onLineService.getNoticeInfo().settings.kefuAppKey)
                || TextUtils.isEmpty(onLineService.getNoticeInfo().settings.kefuTenantId)) {
            ToastUtil.showToast(getActivity(), "客服小助手功能暂未注册");
            return;
        }

        // Refreshes the conversation state before the "conversation over" flag below is read.
        UIProvider.getInstance().checkConversationState();

        // When the previous session has ended, the user must pick a help type before a new chat
        // opens; otherwise the chat resumes directly.
        boolean isOver = EMCallCenterPreferences.getInstance().getFlag("kefu_info_conversation_over");
        final Bundle bundle = new Bundle();
        if (isOver) {
            // 会话已结束
            HelpTypeDialog typeDialog = FrameDialog.create(getActivity(),
                    HelpTypeDialog.class, 35, null);
            // Only a type choice closes this dialog, so an outside tap cannot skip the selection.
            typeDialog.setCanceledOnTouchOutside(false);
            typeDialog.setHelpTypeListener(new HelpTypeDialog.OnHelpTypeListener() {
                @Override
                public void onHelpTypeSelected(int resId) {
                    switch (resId) {
                        case R.id.product_type:
                            // An unmatched resId leaves "type" unset, and the chat still opens.
                            bundle.putString("type", "产品功能");
                            break;
                        case R.id.operate_type:
                            bundle.putString("type", "运营活动");
                            break;
                        case R.id.questions_type:
                            bundle.putString("type", "题库建设");
                            break;
                    }
                    chatMessageIcon.setVisibility(View.GONE);
                    //提供访客信息
                    fillVisitorInfo(bundle);
                    // isOver is always true on this path; ChatFragment receives it so it can tell
                    // a new session from a resumed one.
                    bundle.putBoolean("isOver", isOver);
                    ChatFragment chatFragment = BaseUIFragment.newFragment(getActivity(), ChatFragment.class);
                    chatFragment.setArguments(bundle);
                    showFragment(chatFragment);
                    typeDialog.dismiss();

                }
            });

            typeDialog.show(this);
        } else {
            // 会话未结束
            chatMessageIcon.setVisibility(View.GONE);
            //提供访客信息
            fillVisitorInfo(bundle);
            bundle.putBoolean("isOver", isOver);
            ChatFragment chatFragment = BaseUIFragment.newFragment(getActivity(), ChatFragment.class);
            chatFragment.setArguments(bundle);
            showFragment(chatFragment);
        }

    }

    /**
     * 提供访客信息
     */
    private void fillVisitorInfo(Bundle bundle) {
        // Fixed keys and values read by ChatFragment; changing them means changing both sides.
        bundle.putString("extra_service_im_number", "helpdesk_account");

        bundle.putBoolean("extra_show_nick", false);

        //访客信息
        UserItem user = Utils.getCurrentUser();
        // With no logged-in user, the chat opens without visitor details.
        if (user != null) {
            VisitorInfo info = new VisitorInfo();
            info.name(user.userName);
            info.phone(user.mobile);
            bundle.putParcelable("extra_visitor_info", info);
        }

    }

    /**
     * 用来处理未读消息
     */
    private class UnReadCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Any intent other than the unread-count action hides the badge rather than leaving it
            // as it was.
            if (intent == null || !"action_kefu_unread_count".equals(intent.getAction())) {
                chatMessageIcon.setVisibility(View.GONE);
                return;
            }
            // A missing extra counts as 0, which hides the badge.
            int count = intent.getIntExtra("unreadCount", 0);
            if (count > 0) {
                chatMessageIcon.setVisibility(View.VISIBLE);
            } else {
                chatMessageIcon.setVisibility(View.GONE);
            }
        }
    }

}
