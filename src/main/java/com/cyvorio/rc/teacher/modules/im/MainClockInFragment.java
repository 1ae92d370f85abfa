/*
 * Lists clock-in entries with pull-to-refresh and paging. loadFirstPage requests the list from
 * cursor "0" in mode 1, and loadMore requests from the last shown messageId in mode 2. onGet hands
 * each page to onMessagesLoaded, which replaces or appends it and sets hasMore from whether the
 * page had items. hasMore and lastMoreCursor are shared by the scroll listener, the adapter's
 * load-more callback and the failure handler, so each end-of-list cursor is fetched once until a
 * refresh or a failure clears it. A delete result removes the matching entries and reloads when
 * the list becomes empty.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeMessageListInfo;
import com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageOnClickListener;
import com.cyvorio.rc.teacher.modules.communication.notice.adapter.NoticeMessageAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

public class MainClockInFragment extends BaseUIFragment<UIFragmentHelper> {


    @AttachViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    private OnlineNoticeMessageListInfo messageListInfo;
    private NoticeMessageAdapter adapter;
    /**
     * Becomes false once a page comes back empty; loadMore then does nothing until loadFirstPage
     * resets it.
     */
    private boolean hasMore = true;
    /**
     * Cursor of the last load-more request. While it is null, the next loadMore always sends a
     * request.
     */
    private String lastMoreCursor;

    @Override
    public void onPreAction(int actionType, int loadMode) {

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_clockin, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("打卡");
        initView();
        loadFirstPage();
    }

    @Override
    public BaseObject onProcess(int actionType, int loadMode, Object... objects) {

        String url = "";
        switch (actionType) {
            case ACTION_LOAD_NOTICE_LIST:
                // The first extra argument is the page cursor; without one, an empty string goes
                // to the URL builder.
                String timeStamp = (objects != null && objects.length > 0) ? (String) objects[0] : "";
                url = OnlineServices.getClockInListUrl(timeStamp);
                return new DataAcquirer<OnlineNoticeMessageListInfo>().get(url, new OnlineNoticeMessageListInfo());
            case ACTION_DEL_SURVEY:
                // Same convention: the first extra argument is the id to delete, or an empty
                // string if there is none.
                String id = (objects != null && objects.length > 0) ? (String) objects[0] : "";
                url = OnlineServices.getDelSurveyUrl();
                return new DataAcquirer<BaseObject>().post(url, OnlineServices.buildNoticeParams(id), new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int loadMode, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadMode, baseObject, objects);
        switch (actionType) {
            case ACTION_LOAD_NOTICE_LIST:
                // Stops the pull-to-refresh spinner for both refresh and load-more results.
                swipeRefreshLayout.setRefreshing(false);
                messageListInfo = (OnlineNoticeMessageListInfo) baseObject;
                onMessagesLoaded(loadMode);
                break;
            case ACTION_DEL_SURVEY:
                ToastUtil.showToast(getContext(), "撤回成功");
                String id = "";
                if (objects.length > 0) {
                    id = (String) objects[0];
                }
                // Removes every entry with that id. Stepping i back means the entry that shifts
                // into slot i is checked instead of skipped. With ids a,b,b,c and id b, the loop
                // removes index 1, checks index 1 again, removes the second b and leaves a,c.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (id.equals(adapter.getData().get(i).messageId)) {
                        adapter.getData().remove(i);
                        i -= 1;
                    }
                }
                // If the list becomes empty, a fresh first page is requested instead of showing an
                // empty adapter.
                if (adapter.getData().size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    loadFirstPage();
                }
                break;
        }
    }

    @Override
    public void onFail(int actionType, int loadMode, BaseObject baseObject, Object... objects) {
        super.onFail(actionType, loadMode, baseObject, objects);
        // A page that failed may be requested again with the same cursor.
        if (actionType == ACTION_LOAD_NOTICE_LIST) {
            lastMoreCursor = null;
        }
    }

    private void initView() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        swipeRefreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0), UIUtils.dip2px(20));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        adapter = new NoticeMessageAdapter(null, new NoticeMessageOnClickListener() {
            @Override
            public void onItemViewClick(View view, NoticeMessageBean messageBean, int postion) {
                // Marks the item read locally before opening its link page, so the row redraws
                // without a reload.
                messageBean.unread = false;
                adapter.notifyDataSetChanged();
                getUIFragmentHelper().openWebPage(messageBean.linkUrl, messageBean.messageId);
            }

            @Override
            public void onItemViewLongClick(View view, NoticeMessageBean messageBean, int postion) {

            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem;

                int totalItemCount = recyclerView.getAdapter().getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Fires only when scrolling has settled, the very last position is visible and the
                // list has children; for example, 20 items with position 19 on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && ((lastVisibleItem) == totalItemCount - 1)
                        && visibleItemCount > 0) {
                    loadMore();
                }
            }
        });

        adapter.openLoadAnimation();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
    }

    /**
     * Does nothing after an empty page. With an empty list the cursor falls back to "0", the same
     * value loadFirstPage sends.
     */
    private void loadMore() {
        if (!hasMore) {
            return;
        }
        // 以最后一条的 id 作为下一页的起点
        String timeStamp = "0";
        if (adapter != null && adapter.getData() != null && adapter.getData().size() >= 1) {
            timeStamp = adapter.getData().get(adapter.getData().size() - 1).messageId;
        }
        // Both load-more triggers can fire for the same end of list; each cursor is requested once.
        if (lastMoreCursor == null || !lastMoreCursor.equals(timeStamp)) {
            lastMoreCursor = timeStamp;
            loadData(ACTION_LOAD_NOTICE_LIST, 2, timeStamp);
        }
    }

    /**
     * Clearing hasMore and lastMoreCursor lets paging start over after a pull-to-refresh or after
     * a delete empties the list.
     */
    private void loadFirstPage() {
        hasMore = true;
        lastMoreCursor = null;
        loadData(ACTION_LOAD_NOTICE_LIST, 1, "0");
    }

    private void onMessagesLoaded(int loadMode) {
        // An empty page ends paging: the adapter shows its end state and hasMore blocks further
        // loadMore calls. A non-empty page turns both back on.
        if (messageListInfo.messages.size() > 0) {
            adapter.loadMoreComplete();
            adapter.openLoadAnimation();
            hasMore = true;
        } else {
            adapter.loadMoreEnd();
            hasMore = false;
        }
        // 1 为刷新首页，2 为加载更多
        if (loadMode == 1) {
            // A refresh replaces everything, so an empty first page clears the list.
            adapter.replaceData(messageListInfo.messages);
        } else if (loadMode == 2) {
            adapter.addData(messageListInfo.messages);
        }
    }

    /**
     * Action ids passed through loadData and dispatched in onProcess, onGet and onFail.
     */
    private static final int ACTION_LOAD_NOTICE_LIST = 1001;
    private static final int ACTION_DEL_SURVEY = 1002;
}
