/*
 * Shows a class's feed of posts in a pull-to-refresh, load-more list: pending local uploads come
 * first, then server pages, with sample posts shown when the first page fails or comes back empty.
 * The class record read from the arguments keys every request and the local-upload lookup.
 * onProcess runs the network work for three action codes: 0 loads the list, 1 toggles a like and 2
 * deletes a post. onGet and onFail apply the results, and each result that can leave the list
 * empty or filled switches the boot view in the list header on or off. A local broadcast and
 * friend-group notifications from other screens trigger reloads, like-state updates or a campaign
 * progress dialog.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineActivityProgressInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDynamicsList;
import com.cyvorio.rc.teacher.modules.beans.OnlineFavInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.database.tables.DynamicUploadTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.video.VideoPlayerFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapping a row ignores header rows, sample rows and unpublished rows. The row buttons go through
 * itemClickListener, and the quick panel in the header goes through onClick.
 */
public class DynamicsFragment extends ListFragment<UIFragmentHelper, DynamicItem> implements View.OnClickListener {
    /**
     * Set in onCreateViewImpl; getRefreshLayout and getLoadMoreListView look their views up inside
     * it.
     */
    private RelativeLayout rootView;
    private RelativeLayout quickPanel;

    private DynamicsAdapter adapter;

    /**
     * Read from the "class_info" argument; its classId keys both the list URL and the
     * pending-upload query.
     */
    private ClassItem classItem;

    /**
     * Inflated afresh by each showBootView that finds it detached; it counts as showing only while
     * its parent is headerLayout.
     */
    private View bootView;

    private LinearLayout headerLayout;

    private View divideLine;

    /**
     * Holds the most recent delete-confirmation dialog, so a second tap on "more" does not show it
     * twice while it is open.
     */
    private CommonDialog dialog = null;

    /**
     * Lives in the list header; its visibility follows the unreadCount of each parsed list result.
     */
    private View newMsgPanel;

    private TextView newMsgText;


    /**
     * Reloads the first page whenever the dynamics-change local broadcast arrives; registered in
     * onViewCreatedImpl and unregistered in onDestroyViewImpl.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent); // 此行代码由 VdsAgent 自动插入
            // A null intent or any other action is ignored.
            if (intent != null && TextUtils.equals("com.cyvorio.rc.action_dynamicschange", intent.getAction())) {
                loadDefaultData(1);
            }
        }
    };

    /**
     * Runs before the view exists, so classItem is set before onViewCreatedImpl uses it in
     * loadLocalUploads and the first load.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        classItem = (ClassItem) getArguments().getSerializable("class_info");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // rootView is assigned before super runs, so anything the base class calls that reaches
        // getRefreshLayout or getLoadMoreListView can already find its views.
        rootView = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_dynamics, null);
        super.onCreateViewImpl(bundle);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("班级动态");
        // The title-bar add button opens the publish screen and passes the same class record on to
        // it.
        getUIFragmentHelper().getBoxTitleBar().setRightImage(R.drawable.icon_add, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                UmengUtils.onEvent(UmengUtils.storySendEntrySend);
                Bundle bundle = new Bundle();
                bundle.putSerializable("class_info", classItem);
                PublishDynamicFragment fragment = (PublishDynamicFragment) Fragment.instantiate(getActivity(), PublishDynamicFragment.class.getName(), bundle);
                showFragment(fragment);
            }
        });
        // The header holds the quick-publish panel, the new-message panel and the divider, and the
        // boot view is later inserted into it at index 1.
        headerLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_dynamics_top, null);
        divideLine = headerLayout.findViewById(R.id.v_divide_line);
        quickPanel = (RelativeLayout) headerLayout.findViewById(R.id.rl_dynamics_quick_panel);
        quickPanel.setOnClickListener(this);
        newMsgPanel = headerLayout.findViewById(R.id.rl_dynamics_new_msg_panel);
        newMsgText = (TextView) headerLayout.findViewById(R.id.tv_dynamics_new_msg);
        // Hidden until a parsed list result reports unread messages.
        newMsgPanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(newMsgPanel, View.GONE);
        listView.addHeaderView(headerLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // ListView positions include header rows, so taps on them return here. The header
                // count is then subtracted to reach the adapter index; for example, with one
                // header, position 3 maps to item 2.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                DynamicItem dynamicItem = listAdapter.getItem(position - listView.getHeaderViewsCount());
                if (dynamicItem.isSample) {
                    // 示例数据不响应点击
                    return;
                }
                // Published items pass every check and the handler then does nothing more.
                if (!dynamicItem.isPublished) {
                    ToastUtil.showToast(getActivity(), "动态发布中，请稍后再试");
                    return;
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.rc.action_dynamicschange");
        // Registered once per view; onDestroyViewImpl unregisters it, so the two calls stay paired
        // with the view's lifetime.
        MsgCenter.registerLocalReceiver(mReceiver, intentFilter);
        // Pending uploads go into the adapter before the first server page is requested.
        loadLocalUploads();
        loadDefaultData(1);
    }

    /**
     * With a count of 4 the panel shows "班级中有4条新消息"; zero or a negative count hides it.
     */
    private void showNewMsgPanel(int unReadFragmentNum) {
        if (unReadFragmentNum > 0) {
            newMsgPanel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(newMsgPanel, View.VISIBLE);
            newMsgText.setText("班级中有" + unReadFragmentNum + "条新消息");
        } else {
            newMsgPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(newMsgPanel, View.GONE);
        }
        // The listener is set again on every call, even when the panel is hidden, so it always
        // opens the reply screen with this fragment's own arguments.
        newMsgPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                UmengUtils.onEvent(UmengUtils.storyFeedNewMessage);
                BaseUIFragment fragment = BaseUIFragment.newFragment(getActivity(), NewsReplyFragment.class);
                fragment.setArguments(getArguments());
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                    }

                    // Once the reply screen has fully slid open, the messages count as seen: the
                    // panel is hidden and the "ClassContent" friend group gets an "unread_num"
                    // notice.
                    @Override
                    public void onPanelOpened(View panel) {
                        newMsgPanel.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(newMsgPanel, View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_arg", "unread_num");
                        notifyFriendsDataChange(bundle);
                    }

                    @Override
                    public void onPanelClosed(View panel) {
                    }

                });
                showFragment(fragment);
            }
        });
    }

    /**
     * Names the friend group that notifyFriendsDataChange and onFriendsDataChange exchange
     * messages through.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"ClassContent"};
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        return (SwipeRefreshLayout) rootView.findViewById(R.id.srl_dynamics_refresh);
    }

    @Override
    protected LoadMoreListView getLoadMoreListView() {
        return (LoadMoreListView) rootView.findViewById(R.id.lml_dynamics_list);
    }

    /**
     * The item listener is attached here, so every row button reaches itemClickListener.
     */
    @Override
    protected SingleTypeAdapter<DynamicItem> buildListAdapter() {
        adapter = new DynamicsAdapter(getActivity());
        adapter.setItemClickListener(itemClickListener);
        return adapter;
    }

    /**
     * Any result that is not an OnlineDynamicsList yields null, meaning no items. The panel is
     * updated here from unreadCount, on the main thread.
     */
    @Override
    public List<DynamicItem> parseListItems(BaseObject baseObject) {
        if (baseObject instanceof OnlineDynamicsList) {
            OnlineDynamicsList onlineDynamicsList = (OnlineDynamicsList) baseObject;
            showNewMsgPanel(onlineDynamicsList.unreadCount);
            return onlineDynamicsList.dynamicItems;
        }
        return null;
    }

    /**
     * Runs the request for an action code and returns the raw result that onGet or onFail later
     * receives. It returns null for unknown actions and for like or delete calls without a
     * DynamicItem as the first param.
     */
    @Override
    public BaseObject onProcess(int action, int resultType, Object... params) {
        String url;
        switch (action) {
            case 0:
                // Result type 2 pages onward: the cursor is the row id of the last item in the
                // list. For example, if the last row id is 57, the request asks for posts after
                // "57". A first load, or an empty list, uses "0".
                String id = "0";
                if (resultType == 2) {
                    List<DynamicItem> datas = listAdapter.getItems();
                    if (datas != null && !datas.isEmpty()) {
                        id = datas.get(datas.size() - 1).getRowId() + "";
                    }
                }
                url = OnlineServices.fragmentListUrl(classItem.classId, id);
                DataAcquirer<OnlineDynamicsList> dataAcquirer = new DataAcquirer<OnlineDynamicsList>();
                return dataAcquirer.acquire(url, new OnlineDynamicsList(), -1L);
            // Toggles the like: an item that is already liked sends "0" and any other item sends
            // "1". The server's reply holds the new state and count.
            case 1:
                if (params != null && params.length > 0 && params[0] instanceof DynamicItem) {
                    DynamicItem item = (DynamicItem) params[0];
                    url = OnlineServices.modifyLikeUrl();
                    DataAcquirer<OnlineFavInfo> favAcquirer = new DataAcquirer<OnlineFavInfo>();
                    return favAcquirer.post(url, OnlineServices.buildModifyStatusParams(item.getRowId() + "", item.isFav ? "0" : "1"),
                            new OnlineFavInfo());
                }
                break;
            // Deletes the post by its row id; the local list changes only after onGet confirms.
            case 2:
                if (params != null && params.length > 0 && params[0] instanceof DynamicItem) {
                    DynamicItem item = (DynamicItem) params[0];
                    url = OnlineServices.delFragmentUrl();
                    DataAcquirer<BaseObject> favAcquirer = new DataAcquirer<BaseObject>();
                    return favAcquirer.post(url, OnlineServices.buildFragmentIdParams(item.getRowId() + ""), new BaseObject());
                }
                break;
        }
        return null;
    }

    /**
     * Only the first-page list load (action 0, result type 1) gets the base class's URL-model
     * pair. Later pages, likes and deletes get null.
     */
    @Override
    public UrlModelPair getRequestUrlModelPair(int action, int resultType, Object... params) {
        if (action == 0 && resultType == 1) {
            return super.getRequestUrlModelPair(action, resultType, params);
        }
        return null;
    }

    /**
     * Passes null to setItems instead of clearing the list element by element.
     */
    @Override
    protected void clearListData() {
        listAdapter.setItems(null);
    }

    /**
     * Only a failed first page swaps in the sample posts; other failures fall through to the base
     * class's handling.
     */
    @Override
    public void onFail(int action, int resultType, BaseObject result, Object... errParams) {
        if (action == 0 && resultType == 1) {
            showContent();
            loadSampleData();
        } else {
            super.onFail(action, resultType, result, errParams);
        }
    }

    /**
     * The base class handles the result first, so the checks below see the adapter after it has
     * been updated.
     */
    @Override
    public void onGet(final int action, final int resultType, BaseObject result, Object... resultParams) {
        super.onGet(action, resultType, result, resultParams);
        switch (action) {
            case 0:
                // Posted to the UI thread because it changes header views and may replace the
                // adapter's items.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == 1 && listAdapter.getCount() == 0) {
                            // The samples replace the empty layer, as when the first page fails.
                            showContent();
                            loadSampleData();
                        } else {
                            hideBootView();
                        }
                    }
                });
                break;
            // Copies the like state and count from the server reply into the same item object,
            // then redraws the rows.
            case 1:
                if (resultParams != null && resultParams.length > 0 && resultParams[0] instanceof DynamicItem) {
                    DynamicItem item = (DynamicItem) resultParams[0];
                    OnlineFavInfo onlineFavInfo = (OnlineFavInfo) result;
                    item.isFav = onlineFavInfo.isFav;
                    item.favCount = onlineFavInfo.favCount;
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // The item is removed first; if that empties the list, the sample posts come back as
            // they do after an empty first page.
            case 2:
                if (resultParams != null && resultParams.length > 0 && resultParams[0] instanceof DynamicItem) {
                    DynamicItem item = (DynamicItem) resultParams[0];
                    listAdapter.removeItem(item);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listAdapter.getCount() == 0) {
                                loadSampleData();
                            } else {
                                hideBootView();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Unregisters the receiver that onViewCreatedImpl registered, so a broadcast after the view is
     * gone does not start a reload.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterLocalReceiver(mReceiver);
    }

    /**
     * Gets its callbacks from the adapter rows; like and delete go through loadData with result
     * type 2 and so reach onProcess with the item as their only param.
     */
    private DynamicsAdapter.DynamicsItemClickListener itemClickListener = new DynamicsAdapter.DynamicsItemClickListener() {

        @Override
        public void onFavClick(View v, DynamicItem item) {
            loadData(1, 2, item);
        }

        // The dynamic id is passed as a String here, while onFavCountClick passes a long under the
        // same key.
        @Override
        public void onReplyClick(View v, DynamicItem item, ReplyItem replyItem) {
            Bundle bundle = new Bundle();
            bundle.putString("dynamic_id", item.getRowId() + "");
            bundle.putSerializable("dynamic_reply", replyItem);
            DynamicsCommentFragment fragment = BaseUIFragment.newFragment(getActivity(), DynamicsCommentFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        // Asks for confirmation first; result 0 starts the delete, and every result dismisses the
        // dialog.
        @Override
        public void onMoreClick(View v, final DynamicItem item) {
            dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确认", "取消", "确定要删除动态吗?",
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int which) {
                            if (which == 0) {
                                loadData(2, 2, item);
                            }
                            dialog.dismiss();
                        }
                    });
            // The new dialog is shown only if it is not already on screen.
            if (dialog != null && !dialog.isShown()) {
                dialog.show(DynamicsFragment.this);
            }
        }

        @Override
        public void onFavCountClick(View v, DynamicItem item) {
            if (item != null) {
                Bundle bundle = new Bundle();
                // Stored as a long under "dynamic_id".
                bundle.putLong("dynamic_id", item.getRowId());
                PraiseUserFragment praiseUserFragment = BaseUIFragment.newFragment(getActivity(), PraiseUserFragment.class);
                praiseUserFragment.setArguments(bundle);
                showFragment(praiseUserFragment);
            }
        }

        @Override
        public void onPhotoClick(View v, DynamicItem item) {
            String imagePath;

            // A local file is preferred, which covers items not uploaded yet. Otherwise the remote
            // image is requested with a width limit equal to the screen width in pixels, for
            // example 1080 on a 1080-pixel-wide screen. These are the photo fields the row shows.
            if (!TextUtils.isEmpty(item.localPhotoPath)) {
                imagePath = "file://" + item.localPhotoPath;
            } else
                imagePath = item.photoUrl + "?imageView2/2/w/" + getResources().getDisplayMetrics().widthPixels;
            Bundle bundle = new Bundle();
            bundle.putString("path", imagePath);
            PreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), PreviewFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        // Opens the player forced to landscape; the bundle is filled before setArguments, so
        // adding the flag after creating the fragment still takes effect.
        @Override
        public void onVideoClick(View v, final DynamicItem item) {
            Bundle bundle = new Bundle();
            bundle.putString(VideoPlayerFragment.pathUriKey, item.videoUrl);
            VideoPlayerFragment fragment = BaseUIFragment.newFragment(getActivity(), VideoPlayerFragment.class);
            bundle.putBoolean(VideoPlayerFragment.landscapeExtraKey, true);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };


    /**
     * 加载示例数据
     */
    private void loadSampleData() {
        // The boot view is shown first, and then the three sample posts replace whatever the
        // adapter held. Each is marked isSample and unpublished, so the row click handler ignores
        // them; the third has no image and keeps the default like count.
        showBootView();
        List<DynamicItem> items = new ArrayList<DynamicItem>();

        DynamicItem item1 = new DynamicItem();
        item1.content = "孩子们在课堂上积极的讨论，通过讨论和思考更容易掌握新的知识点。";
        item1.favCount = 5;
        item1.timeText = "2小时前";
        item1.userName = "李老师";
        item1.avatarUrl = "https://images.example/avatar.png";
        item1.imageUrl = "https://images.example/dynamic_default_image1.png";
        item1.isFav = false;
        item1.isPublished = false;
        item1.isSample = true;
        items.add(item1);

        DynamicItem item2 = new DynamicItem();
        item2.avatarUrl = "https://images.example/avatar.png";
        item2.imageUrl = "https://images.example/dynamic_default_image2.png";
        item2.content = "恭喜各位同学在九九速算挑战赛中获得优异成绩！";
        item2.favCount = 20;
        item2.timeText = "5小时前";
        item2.userName = "李老师";
        item2.isFav = false;
        item2.isPublished = false;
        item2.isSample = true;
        items.add(item2);

        DynamicItem item3 = new DynamicItem();
        item3.content = "各位家长，九九速算比赛马上就要到来了，如果您的孩子已经报名，请抓紧时间练习吧，如果还有要报名的同学，请于本周五之前联系我报名。";
        item3.timeText = "1天前";
        item3.userName = "李老师";
        item3.avatarUrl = "https://images.example/avatar.png";
        item3.isFav = false;
        item3.isPublished = false;
        item3.isSample = true;
        items.add(item3);

        listAdapter.setItems(items);
    }

    /**
     * Returns at once if the boot view is already in the header, so repeated calls never stack
     * copies.
     */
    private void showBootView() {
        if (bootView != null && bootView.getParent() != null && headerLayout != null && bootView.getParent() == headerLayout)
            return;
        divideLine.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(divideLine, View.GONE);
        bootView = View.inflate(getActivity(), R.layout.layout_dynamic_boot, null);
        ImageView arrowView = (ImageView) bootView.findViewById(R.id.iv_dynamics_arrow);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // The 36 is added after dip2px, so that part of the arrow's right margin stays in raw
        // pixels whatever the screen density.
        lp.rightMargin = UIUtils.dip2px(15) + 36;
        lp.bottomMargin = UIUtils.dip2px(25);
        arrowView.setLayoutParams(lp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(85));
        // Index 1 places the boot view right after the header's first child, at a fixed height of
        // 85 dp.
        headerLayout.addView(bootView, 1, layoutParams);
    }

    /**
     * The divider comes back on every call, and the boot view is removed only when headerLayout is
     * its current parent.
     */
    private void hideBootView() {
        divideLine.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(divideLine, View.VISIBLE);
        if (bootView != null && bootView.getParent() != null && headerLayout != null && bootView.getParent() == headerLayout) {
            headerLayout.removeView(bootView);
        }
    }

    /**
     * 加载本地待上传的动态
     */
    private void loadLocalUploads() {
        // Only a DynamicsAdapter can take the pending uploads, through setItems2; any other
        // adapter, or none, makes this do nothing.
        if (listAdapter != null && listAdapter instanceof DynamicsAdapter) {
            DynamicUploadTable uploadTable = DataBaseManager.getInstance().getTable(DynamicUploadTable.class);
            List<DynamicItem> results = uploadTable.findByClassId(classItem.classId);
            ((DynamicsAdapter) listAdapter).setItems2(results);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles notices to the "ClassContent" group: "friend_action_fav" updates one item's like
     * state, and "refresh_attach" or "refresh_dynamics" reloads everything.
     */
    @Override
    public void onFriendsDataChange(Intent dataChangeIntent) {
        super.onFriendsDataChange(dataChangeIntent);
        String friendAction = dataChangeIntent.getStringExtra("friend_action");
        if ("friend_action_fav".equals(friendAction)) {
            long dynamicsId = dataChangeIntent.getLongExtra("dynamicId", -1);
            // Missing extras fall back to -1 for the id and count and to false for isFav; an id of
            // -1 can match only an item whose row id is also -1.
            int doFavCnt = dataChangeIntent.getIntExtra("doFavCnt", -1);
            boolean isFav = dataChangeIntent.getBooleanExtra("isFav", false);
            if (listAdapter != null) {
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    DynamicItem item = listAdapter.getItem(i);
                    // Only the first item with the matching row id is updated, and the redraw is
                    // posted to the UI thread.
                    if (item.getRowId() == dynamicsId) {
                        item.favCount = doFavCnt;
                        item.isFav = isFav;
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                }
            }
        } else if ("refresh_attach".equals(friendAction)
                || "refresh_dynamics".equals(friendAction)) {
            // Pending uploads are reloaded before the server refresh so that newly queued posts
            // show up at once.
            loadLocalUploads();
            refreshData();
            OnlineActivityProgressInfo progressInfo = (OnlineActivityProgressInfo) dataChangeIntent.getSerializableExtra("progressInfo");
            if (progressInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("icon", progressInfo.icon);
                bundle.putString("title", "已完成" + progressInfo.finishedCount + "/" + progressInfo.totalCount);
                // With 3 of 5 done, the title reads "已完成3/5" and the content reads "<name> 完成3
                // 金币数<coins>"; when finished equals total, the content says the activity is
                // complete.
                if (progressInfo.finishedCount == progressInfo.totalCount) {
                    bundle.putString("content", progressInfo.activityName + " 已完成 金币数" + progressInfo.coinCount);
                } else {
                    bundle.putString("content", progressInfo.activityName + " 完成" + progressInfo.finishedCount + " 金币数" + progressInfo.coinCount);
                }
                bundle.putInt("type", progressInfo.type);
                bundle.putString("activityId", progressInfo.activityId);
                bundle.putString("dialog_type", "type_look_up");
                getUIFragmentHelper().showCampaignMissionProgressDialog(bundle);
            }
        }
    }

    /**
     * Handles taps on the header's quick panel; it opens picture selection and marks the source as
     * "dynamics".
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view); // 此行代码由 VdsAgent 自动插入

        if (view.getId() == R.id.rl_dynamics_quick_panel) {
            UmengUtils.onEvent(UmengUtils.storySendQuickentry);
            Bundle bundle = new Bundle();
            bundle.putString("from", "dynamics");
            bundle.putSerializable("class_info", classItem);
            PictureSelectFragment pictureSelectFragment = BaseUIFragment.newFragment(getActivity(), PictureSelectFragment.class);
            pictureSelectFragment.setArguments(bundle);
            showFragment(pictureSelectFragment);
        }
    }

    /**
     * Turns on the refresh indicator, then reloads the first page, passing false as the second
     * loadDefaultData argument.
     */
    public void refreshData() {
        setRefreshing(true);
        loadDefaultData(1, false);
    }
}
