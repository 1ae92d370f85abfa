/*
 * RecyclerView that appends one footer row through WrapAdapter and triggers loading of the next
 * page. Each time scrolling settles, checkLoadMore asks whether the footer row is visible. If it
 * is, loadingData blocks further triggers until the host calls loadMoreComplete or setNoMore. The
 * footer is either a default TextView that is shown or hidden, or a custom view whose states are
 * left to a CustomFooterViewCallBack. The inner adapter's change notifications are forwarded
 * through an observer registered on it.
 */
package com.cyvorio.rc.teacher.widgets.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 带加载更多底部的 RecyclerView：滑到底部时回调 LoadingListener.onLoadMore，
 * 页加载完后调 loadMoreComplete；可换成自定义底部(setFootView)
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * View type of the footer row; an inner adapter type with the same value would also be created
     * as the footer.
     */
    private static final int TYPE_FOOTER = 10001;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the trigger until loadMoreComplete or setNoMore, which blocks repeat onLoadMore
     * calls.
     */
    private boolean loadingData;
    /**
     * Once true, no load triggers until setNoMore(false).
     */
    private boolean noMore;
    private View footView;
    private CustomFooterViewCallBack footerViewCallBack;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView defaultFoot = new TextView(context);
        defaultFoot.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not density-scaled.
        defaultFoot.setPadding(0, 30, 0, 30);
        defaultFoot.setText("加载中...");
        // Hidden until a load starts.
        defaultFoot.setVisibility(GONE);
        footView = defaultFoot;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checking only on idle fires at most once when a fling or drag settles, not on every
        // frame.
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // Only hides the footer; checkLoadMore stops on the flag itself.
            footView.setVisibility(GONE);
        }
    }

    /**
     * 换成自定义的底部，状态变化时回调 callBack
     */
    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        footView = view;
        footerViewCallBack = callBack;
        if (wrapAdapter != null) {
            // Re-setting the same wrapper through super makes RecyclerView drop its cached
            // holders, so the footer row is recreated with the new view while the observer stays
            // registered.
            super.setAdapter(wrapAdapter);
        }
    }

    /**
     * 本页加载完成
     */
    public void loadMoreComplete() {
        loadingData = false;
        if (footerViewCallBack != null) {
            // With a custom footer the callback decides what is shown; the default footer is
            // simply hidden.
            footerViewCallBack.onLoadMoreComplete(footView);
        } else {
            footView.setVisibility(GONE);
        }
    }

    public void setNoMore(boolean noMore) {
        // Also clears loadingData, so either call ends the current load.
        loadingData = false;
        this.noMore = noMore;
        if (footerViewCallBack != null) {
            footerViewCallBack.onSetNoMore(footView, noMore);
        } else {
            footView.setVisibility(GONE);
        }
    }

    private void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || loadingData || noMore || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // A count above 1 means at least one real item. Example: 10 items give a wrapped count of
        // 11, so the last visible position must be 10, the footer.
        if (wrapAdapter.getItemCount() > 1 && last >= wrapAdapter.getItemCount() - 1) {
            // Set before onLoadMore so a listener that calls loadMoreComplete synchronously clears
            // it again afterwards.
            loadingData = true;
            if (footerViewCallBack != null) {
                footerViewCallBack.onLoadingMore(footView);
            } else {
                footView.setVisibility(VISIBLE);
            }
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // Stops the previous inner adapter from notifying a wrapper that is no longer in use.
            wrapAdapter.adapter.unregisterAdapterDataObserver(wrapAdapter.dataObserver);
        }
        // A null adapter leaves no wrapper, and checkLoadMore then returns early.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * 原适配器的条目之后加一个底部
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;
        private final AdapterDataObserver dataObserver;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // The footer sits after all items, so inner positions map one to one and are forwarded
            // unchanged; moves become a full refresh.
            dataObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            };
            adapter.registerAdapterDataObserver(dataObserver);
        }

        @Override
        public int getItemCount() {
            // The footer row always counts, even when hidden or after setNoMore.
            return adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position equal to the inner count is the slot after the last item, the footer.
            return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // A View can have only one parent, so it is detached first; adding it while still
                // attached throws IllegalStateException.
                if (footView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footView.getParent()).removeView(footView);
                }
                footView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Anonymous subclass because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(footView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer position is skipped since its view has nothing to bind.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, java.util.List<Object> payloads) {
            // Payload variant with the same footer skip, so partial updates reach the inner
            // adapter unchanged.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
