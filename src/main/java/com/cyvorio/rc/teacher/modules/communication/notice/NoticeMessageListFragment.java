/*
 * Shows the teacher's published notice messages in a pull-to-refresh RecyclerView. The list has a
 * header with three create buttons, and an empty-state panel appears when the first page comes
 * back empty. Pages are requested with loadData: onProcess builds the request for each action
 * code, and onGet or onFail receive the outcome. Page 1 replaces the list, and page 2 appends the
 * messages that follow the last loaded messageId. The fragment keeps hasMore and the last response
 * mInfo, which the empty-state button and the share dialog read later. Long-pressing an item
 * offers withdraw or copy, and each list change recomputes the parent's unread red dot.
 */
package com.cyvorio.rc.teacher.modules.communication.notice;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeMessageListInfo;
import com.cyvorio.rc.teacher.modules.communication.MainCommunicationFragment;
import com.cyvorio.rc.teacher.modules.communication.notice.adapter.NoticeMessageAdapter;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.BottomShareDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.CyvoRioSimplePopupWindow;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 作用：已发布消息
 */
@Scene("NoticeMessageListFragment")
public class NoticeMessageListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private final static String TAG = NoticeMessageListFragment.class.getSimpleName();

    /**
     * Action codes passed to loadData and switched on in onProcess, onGet and onFail, to tell the
     * list fetch from the withdraw request.
     */
    private final static int ACTION_GET_MESSAGE_LIST = 1001; // 获取已发布的消息列表
    private final static int ACTION_DELETE_MESSAGE = 1002; // 删除消息

    @AttachViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @AttachViewId(R.id.recycleView)
    private RecyclerView mRecycleView;

    @AttachViewId(R.id.view_empty)
    private View mViewEmpty;

    @AttachViewId(R.id.btn_empty_ok)
    private TextView mViewEmptyBtnOk;

    @AttachViewId(R.id.tv_empty_desc)
    private TextView mViewEmptyDesc;


    /**
     * Inflated in initHeadView and set as the adapter header; its three buttons are routed to this
     * fragment's onClick.
     */
    private View mHeadView;
    private NoticeMessageAdapter mAdapter;

    /**
     * Latest list response, replaced on every successful fetch including load-more pages.
     * bindStatus, unbindParentCount and the share fields therefore come from the most recent page
     * fetched.
     */
    private OnlineNoticeMessageListInfo mInfo;

    /**
     * Set false when a fetch returns zero messages, which stops both load-more triggers in
     * initView. It is set true again by initData and by any non-empty page.
     */
    private boolean hasMore = true;

    private ShareService mShareService;
    /**
     * Re-queried from the class table on every click in onClick.
     */
    private List<ClassItem> mClassItems;


    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_notice_message_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxTitleBar titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setVisibility(View.GONE);
        // The share service that mOnShareDialogListener uses for every share target.
        mShareService = (ShareService) getSystemService("service_share");

        // Order matters: initView creates mAdapter, initHeadView attaches the header to it, and
        // initData then loads the first page into it.
        initView();
        initHeadView();
        initData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }


    @Override
    public void onClick(View view) {
        // Every click first looks for class rows with transfer_state "0". If there are none, the
        // parent is asked to show its create-class dialog and no button action runs, not even the
        // empty-state button.
        mClassItems = DataBaseManager.getInstance().getTable(ClassTable.class).query(
                "transfer_state=?", new String[]{"0"}, null);
        if (mClassItems == null || mClassItems.size() <=0) {
            if (getParentFragment() instanceof MainCommunicationFragment) {
                ((MainCommunicationFragment) getParentFragment()).showCreateClassDialog();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.ll_notice:
                BoxLogUtils.logEvent("hzxx039");
                Bundle bundle = new Bundle();
                // Each create screen receives the class info list under the "class_list" key.
                bundle.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateNoticeFragment.class,bundle);
                break;
            case R.id.ll_oral_work:
                BoxLogUtils.logEvent("hzxx040");
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateOralWorkFragment.class, bundle2);
                break;
            case R.id.ll_researce:
                BoxLogUtils.logEvent("hzxx041");
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateResearchFragment.class, bundle3);
                break;
            // The action depends on bindStatus of the last response: 1 opens the share dialog and
            // 2 asks the parent to show its release view. Other values do nothing, which matches
            // showEmptyView setting button text only for 1 and 2.
            case R.id.btn_empty_ok:
                if (mInfo == null) {
                    return;
                }
                switch (mInfo.bindStatus) {
                    case 1:
                        shareMessage();
                        break;
                    case 2:
                        if (getParentFragment() instanceof MainCommunicationFragment) {
                            ((MainCommunicationFragment) getParentFragment()).showReleaseView();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent friends) {
        super.onFriendsDataChange(friends);
        String action = friends.getStringExtra("friend_action");
        // Both broadcast actions trigger the same full reload from the first page, with the
        // refresh spinner shown while it runs.
        if (TextUtils.equals(action, "com.cyvorio.rc.action_back_to_notice_message_list")) {
            mSwipeRefreshLayout.setRefreshing(true);
            initData();
        } else if (TextUtils.equals(action, "com.cyvorio.rc.action_delete_notice_message_success")) {
            mSwipeRefreshLayout.setRefreshing(true);
            initData();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (Utils.getCurrentUser() == null) {
            return;
        }
    }

    @Override
    public BaseObject onProcess(int action, int page, Object... objects) {
        switch (action) {
            case ACTION_GET_MESSAGE_LIST: {
                // lastId stays empty only if no argument is given; callers here pass "0" for the
                // first page or the last loaded messageId for more.
                String lastId = "";
                if(objects!=null && objects.length>0){
                    lastId = (String) objects[0];
                }
                String url = OnlineServices.getNoticeListUrl(lastId);
                DataAcquirer<OnlineNoticeMessageListInfo> acquirer = new DataAcquirer<OnlineNoticeMessageListInfo>();
                return acquirer.get(url, new OnlineNoticeMessageListInfo());
            }
            case ACTION_DELETE_MESSAGE: {
                // The withdraw request carries the message id given to loadData by
                // deleteItemViewMessage.
                String mId = "";
                if (objects != null && objects.length > 0) {
                    mId = (String) objects[0];
                }
                String url = OnlineServices.getDelSurveyUrl();
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                return acquirer.post(url, OnlineServices.buildNoticeParams(mId), new BaseObject());
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, final int page, BaseObject result, Object... objects) {
        super.onGet(action, page, result, objects);
        switch (action) {
            case ACTION_GET_MESSAGE_LIST: {
                // The spinner is stopped for both first-page and load-more results.
                mSwipeRefreshLayout.setRefreshing(false);
                mInfo = (OnlineNoticeMessageListInfo) result;
                refreshData(page);
                break;
            }
            case ACTION_DELETE_MESSAGE: {
                ToastUtil.showToast(getContext(), "撤回成功");
                // objects[0] is read as the withdrawn message id, the argument
                // deleteItemViewMessage passed to loadData.
                String mId = "";
                if (objects.length > 0) {
                    mId = (String) objects[0];
                }
                // Removes every entry with that id. After a removal, i -= 1 makes the loop
                // re-check the index that the next element shifted into. For ids [a,b,b,c],
                // removing b at index 1 gives [a,b,c], and the loop revisits index 1 and removes
                // the second b too.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mId.equals(mAdapter.getData().get(i).messageId)) {
                        mAdapter.getData().remove(i);
                        i -= 1;
                    }
                }
                // If the withdrawal empties the list, the first page is fetched again so
                // showEmptyView can run with a fresh response.
                if (mAdapter.getData().size() > 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    initData();
                }
                break;
            }
        }
    }

    @Override
    public void onFail(int action, int what, BaseObject result, Object... objects) {
        super.onFail(action, what, result, objects);
        // Only list fetches reset the spinner and mark the adapter's load-more as failed; a failed
        // withdraw changes neither.
        if (action == ACTION_GET_MESSAGE_LIST) {
            mSwipeRefreshLayout.setRefreshing(false);
            mAdapter.loadMoreFail();
        }
        // After any failure, tapping the view returned by getEmptyView reloads from the first
        // page.
        getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });
    }

    @Override
    public void onPreAction(int action, int type) {
    }


    private void initView() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // Pull-to-refresh restarts from the first page through initData.
        mSwipeRefreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0), UIUtils.dip2px(20));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        // The adapter starts with null data; its contents come only from replaceData and addData
        // in refreshData.
        mAdapter = new NoticeMessageAdapter(null,new NoticeMessageOnClickListener() {
            @Override
            public void onItemViewLongClick(View view, NoticeMessageBean message, int position) {

                showSimplePopup(view,message,position);
            }

            @Override
            public void onItemViewClick(View view, NoticeMessageBean message, int position) {
                // A tap marks the message read locally and redraws the list. It then recomputes
                // the parent's red dot from the remaining unread items and opens the detail screen
                // by type and id.
                message.isUnread = false;
                mAdapter.notifyDataSetChanged();
                setParentFragmentRedDot(getAdapterDateHaveRedDot());
                getUIFragmentHelper().openMessageDetail(message.messageType, message.messageId);
            }
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(mLinearLayoutManager);

        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles with the last adapter position visible and at least one
                // child shown, the next page is requested, keyed by the last message id. This
                // listener runs alongside the adapter's load-more listener below, and both are
                // gated only by hasMore.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisibleItemPosition == itemCount - 1) {
                        if (childCount > 0) {
                            if (hasMore) {
                                // With no loaded messages, the key falls back to "0", the same key
                                // that initData uses for the first page.
                                String mId = "0";
                                if(mAdapter!=null && mAdapter.getData()!=null && mAdapter.getData().size()>=1){
                                    mId = mAdapter.getData().get(mAdapter.getData().size()-1).messageId;
                                }
                                loadData(ACTION_GET_MESSAGE_LIST,2,mId);
                            }
                        }
                    }
                }
            }
        });


        mAdapter.openLoadAnimation();
        // The adapter's own load-more callback uses the same last-id paging as the scroll listener
        // above.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (hasMore) {
                    String mId = "0";
                    if(mAdapter!=null && mAdapter.getData()!=null && mAdapter.getData().size()>=1){
                        mId = mAdapter.getData().get(mAdapter.getData().size()-1).messageId;
                    }
                    loadData(ACTION_GET_MESSAGE_LIST,2,mId);
                }
            }
        }, mRecycleView);
    }

    /**
     * 初始化头View
     */
    private void initHeadView() {
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_notice_message_head, null);
        mHeadView.findViewById(R.id.ll_notice).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_oral_work).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_researce).setOnClickListener(this);
        mAdapter.setHeaderView(mHeadView);
    }

    private void initData() {
        // Resets hasMore so that a refresh after reaching the end can page again.
        hasMore = true;
        // Page 1 with key "0" fetches the first page, and refreshData then replaces the list
        // instead of appending.
        loadData(ACTION_GET_MESSAGE_LIST, 1,"0");
    }

    /**
     * 刷新数据
     *
     * @param page 1 为首次加载，2 为加载更多
     */
    private void refreshData(int page) {
        // Any non-empty page keeps paging enabled, so the end of the list is recognized only when
        // a fetch returns zero messages.
        if (mInfo.messages.size() > 0) {
            mAdapter.loadMoreComplete();
            mAdapter.openLoadAnimation();
            hasMore = true;
        } else {
            mAdapter.loadMoreEnd();
            hasMore = false;
        }
        if (page == 1) {
            // The empty state is decided only on page 1; an empty load-more page just ends paging
            // and keeps the existing rows.
            showEmptyView(mInfo.messages.size() <= 0, mInfo.bindStatus, mInfo.unbindParentCount);
            mAdapter.replaceData(mInfo.messages);
        } else if (page == 2) {
            mAdapter.addData(mInfo.messages);
        }
        // Runs after every page so the parent's dot reflects unread items across all loaded pages.
        setParentFragmentRedDot(getAdapterDateHaveRedDot());
    }

    /**
     * @param haveMessage   true着显示空显示页面，反之显示列表页面
     * @param parentWhether 1,有家长未绑定  2,显示立即发布
     * @param parentNumber  家长人数
     */
    private void showEmptyView(boolean haveMessage, int parentWhether, String parentNumber) {
        // As the parameter doc states, true means the list is empty. In that case the red dot is
        // cleared and the empty panel is shown.
        if (haveMessage) {
            setParentFragmentRedDot(false);
            mViewEmpty.setVisibility(View.VISIBLE);
            // The button's click goes to onClick, which re-checks classes before acting on
            // bindStatus.
            mViewEmptyBtnOk.setOnClickListener(this);

            switch (parentWhether) {
                case 1:
                    // 有家长未绑定
                    mViewEmptyBtnOk.setText("邀请绑定");
                    // Example: parentNumber "3" gives "3位家长未绑定将无法收到通知". The first span colors
                    // "3位家长" (indices 0 to 4), and the second span colors the rest.
                    String haveParent = parentNumber + "位家长";
                    String textStr = haveParent + "未绑定将无法收到通知";
                    SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF6D6D);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF313851);
                    builder.setSpan(redSpan, 0, haveParent.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(blueSpan, haveParent.length(), textStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                    mViewEmptyDesc.setVisibility(View.VISIBLE);
                    mViewEmptyDesc.setText(builder);
                    break;
                case 2:
                    mViewEmptyBtnOk.setText("立即发布");
                    mViewEmptyDesc.setVisibility(View.GONE);
                    break;
            }

        } else {
            mViewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 判断adapter列表中是否有未读的消息，用于设置父页面的红点
     */
    private boolean getAdapterDateHaveRedDot() {
        // Counts unread items and returns true if there is at least one. It returns false when the
        // adapter or its data is null or empty.
        int value = 0;
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i).isUnread) {
                    value += 1;
                }
            }
            if (value > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void setParentFragmentRedDot(boolean redDot) {
        if (getParentFragment() instanceof MainCommunicationFragment) {
            ((MainCommunicationFragment) getParentFragment()).setNoticeMessageRedDot(redDot);
        }
    }

    private void showSimplePopup(View popupView, NoticeMessageBean message, int position) {
        LogUtil.d(TAG, "onItemViewLongClick --> message.id: " + message.messageId);
        // Messages with messageType 6 get no popup, so they can't be withdrawn or copied from
        // here.
        if (message.messageType == 6) {
            return;
        }
        CyvoRioSimplePopupWindow popupWindow = new CyvoRioSimplePopupWindow(getActivity(), popupView);
        popupWindow.setOnClickItemListener(new CyvoRioSimplePopupWindow.OnClickItemListener() {
            @Override
            public void onLeftClick() {
                // 删除消息
                deleteItemViewMessage(message.messageId);
            }

            @Override
            public void onRightClick() {
                // 复制消息
                copyItemViewMessage(message.content.text);
            }
        });
        // The left button always offers withdraw; the right label is passed as an empty string
        // when the message has no text to copy.
        popupWindow.show("撤回", TextUtils.isEmpty(message.content.text) ? "" : "复制");

    }

    /**
     * 删除消息弹窗
     */
    private void deleteItemViewMessage(String messageId) {

        DialogUtils.showMessageDialog(getActivity(), "确认撤回?", "确认", "取消",
                "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        // Only result 0, the confirm button, sends the withdraw request; the
                        // dialog is dismissed either way.
                        if (result == 0) {
                            // 确认撤回
                            loadData(ACTION_DELETE_MESSAGE, 2, messageId);
                        }
                        dialog.dismiss();
                    }
                }).show(NoticeMessageListFragment.this);
    }

    /**
     * 复制消息文本
     *
     * @param text
     */
    private void copyItemViewMessage(String text) {
        // Puts the message text on the system clipboard through the framework clipboard service.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        ToastUtil.showToast(getContext(), "复制内容成功");
    }


    /**
     * 分享
     */
    private void shareMessage() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "分享到");
        BottomShareDialog dialog = FrameDialog.createBottomDialog(getActivity(), BottomShareDialog.class, 0, bundle);
        dialog.setOnShareDialogListener(mOnShareDialogListener);
        dialog.show(this);
    }

    private BottomShareDialog.OnShareDialogListener mOnShareDialogListener = new BottomShareDialog.OnShareDialogListener() {
        @Override
        public void onShareSelected(FrameDialog dialog, int type) {
            ShareContent content = new ShareContent();
            // The content comes from mInfo of the last fetch. This listener is reached only
            // through shareMessage from the empty-state button, which returns early when mInfo is
            // null.
            content.title = mInfo.shareTitle;
            content.text = mInfo.shareContent;
            content.titleUrl = mInfo.shareUrl;
            content.url = mInfo.shareUrl;
            content.summary = mInfo.shareContent;
            content.imageUrl = getString(R.string.logo_url);
            content.siteName = getResources().getString(R.string.share_title);
            content.siteUrl = "http://app.cyvorio.cn/ss/";

            // Types 1 to 4 select the four ShareService targets; any other type shares nothing but
            // still dismisses the dialog.
            if (type == 1) {
                mShareService.shareToWechat(getActivity(), content, mShareListener);
            } else if (type == 2) {
                mShareService.shareToWechatMoments(getActivity(), content, mShareListener);
            } else if (type == 3) {
                mShareService.shareToQQ(getActivity(), content, mShareListener);
            } else if (type == 4) {
                mShareService.shareToQZone(getActivity(), content, mShareListener);
            }
            dialog.dismiss();
        }
    };


    /**
     * Each share outcome is reported to the user with a short toast.
     */
    private ShareListener mShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.showShortToast(getActivity(), "分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showShortToast(getActivity(), "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.showShortToast(getActivity(), "分享取消");
        }
    };

}
