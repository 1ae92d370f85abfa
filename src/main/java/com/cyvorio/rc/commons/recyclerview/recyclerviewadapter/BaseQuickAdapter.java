/*
 * Maps adapter positions onto an optional header row, the data rows in mData, an optional footer
 * row and an optional load-more row, in that order. When mData is empty and an empty view is set,
 * only the empty row shows, preceded by the header row after setHeaderAndEmpty(true).
 * getItemCount, getItemViewType and every notify offset derive from the same counters, so a data
 * index is the adapter position minus getHeaderLayoutCount. Binding the last row asks the listener
 * for more, and the caller answers with loadMoreComplete, loadMoreFail or loadMoreEnd.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.animation.BaseAnimation;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity.IExpandable;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.loadmore.LoadMoreView;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.loadmore.SimpleLoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用 RecyclerView 适配器：数据行、头部、尾部、空布局、加载更多和可展开条目。
 * 子类只需实现 convert 绑定一行数据。
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Reserved view types for the fixed rows. Types from getDefItemViewType must differ from all
     * four, or data rows would be built as fixed rows.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /** 加载更多的状态，与 LoadMoreView 的取值一致 */
    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /**
     * Never null, because the constructors and setNewData swap null for a new ArrayList. A
     * non-null list is kept by reference, so the adapter's edits, expansion included, change the
     * caller's list too.
     */
    protected List<T> mData;

    private RecyclerView mRecyclerView;
    /**
     * Header and footer are each one vertical LinearLayout holding every added view, and each
     * counts as a single adapter row while it has children.
     */
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    /**
     * Wrapper around the current empty view; swapping its child keeps the same row.
     */
    private FrameLayout mEmptyLayout;
    /** 空布局显示时是否仍显示头部 */
    private boolean mHeadAndEmptyEnable;

    private OnItemClickListener mOnItemClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    /**
     * Holds the load-more status that autoLoadMore and the loadMore methods read and write.
     */
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    /**
     * mLoadMoreEnable gates the row, mNextLoadEnable turns false after loadMoreEnd, and mLoading
     * is true from a request until the caller reports back.
     */
    private boolean mLoadMoreEnable = false;
    private boolean mNextLoadEnable = false;
    private boolean mLoading = false;

    private boolean mOpenAnimationEnable = false;
    /**
     * Highest layout position already faded in. -1 lets row 0 animate, and setNewData resets it.
     */
    private int mLastPosition = -1;
    /**
     * Fades from alpha 0 to 1; addAnimation runs it for 300 ms.
     */
    private final BaseAnimation mSelectAnimation = new BaseAnimation() {
        @Override
        public Animator[] createAnimators(View view) {
            return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
        }
    };

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /** 绑定一行数据 */
    protected abstract void convert(K helper, T item);

    // ---------------- 数据 ----------------

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        // Load-more state is reset only when a listener is set, so the new list starts in the
        // default status with more pages allowed.
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadMoreView.setLoadMoreStatus(STATUS_DEFAULT);
        }
        mLastPosition = -1;
        notifyDataSetChanged();
    }

    /** 用新数据替换原列表的内容（保留同一个列表对象） */
    public void replaceData(@Nullable Collection<? extends T> data) {
        // Skipped when passed mData itself, since clearing first would empty the source before
        // addAll. Unlike setNewData, this keeps the list object and load-more state.
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        // The adapter position is the data index plus the header row: with a header and 2 items,
        // the new item lands at index 2 and adapter position 3.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        // Start of the inserted range: 3 old items plus 2 new gives size 5, and 5 - 2 = 3, plus 1
        // for a header row, is 4.
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
    }

    public void addData(int position, Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), newData.size());
    }

    public void remove(int position) {
        mData.remove(position);
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        // Rows after the removed one are rebound so their positions stay current. Removing data
        // index 1 from 5 items leaves 4, so 3 rows from the removed spot are refreshed.
        notifyItemRangeChanged(internalPosition, mData.size() - position);
    }

    // ---------------- RecyclerView ----------------

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // Rebinding the same view does nothing; setAdapter leads to onAttachedToRecyclerView.
        if (mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        mRecyclerView.setAdapter(this);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Nullable
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        // position is a layout position, header row included; the holder is null when that row
        // isn't laid out.
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return null;
        }
        return holder.getView(viewId);
    }

    // ---------------- 头部、尾部、空布局 ----------------

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int index = mHeaderLayout.getChildCount();
        mHeaderLayout.addView(header, index);
        // Only the first header adds a row; later headers go inside the existing row, which needs
        // no insert notice.
        if (mHeaderLayout.getChildCount() == 1) {
            int position = getHeaderViewPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    /** 替换第一个头部，没有时添加 */
    public int setHeaderView(View header) {
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() == 0) {
            return addHeaderView(header);
        }
        // Replacing the child keeps the row count, so no notice is sent.
        mHeaderLayout.removeViewAt(0);
        mHeaderLayout.addView(header, 0);
        return 0;
    }

    public int addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int index = mFooterLayout.getChildCount();
        mFooterLayout.addView(footer, index);
        // As with headers, only the first footer creates a row, and no row is inserted while the
        // empty view shows.
        if (mFooterLayout.getChildCount() == 1) {
            int position = getFooterViewPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getHeaderViewPosition() {
        // The header row sits at 0, unless the empty view shows without setHeaderAndEmpty(true),
        // when there is no header row.
        return getEmptyViewCount() == 1 && !mHeadAndEmptyEnable ? -1 : 0;
    }

    private int getFooterViewPosition() {
        // The footer row follows the header row and all data rows, and it never shows with the
        // empty view.
        return getEmptyViewCount() == 1 ? -1 : getHeaderLayoutCount() + mData.size();
    }

    /** 需先 bindToRecyclerView，布局以 RecyclerView 为父布局加载 */
    public void setEmptyView(@LayoutRes int layoutResId) {
        // Needs mRecyclerView set by bindToRecyclerView or attachment first, since the layout is
        // inflated against it.
        View view = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutResId, mRecyclerView, false);
        setEmptyView(view);
    }

    public void setEmptyView(View emptyView) {
        // Only the first call builds the wrapper and may insert a row; later calls swap its child
        // in place.
        boolean insert = false;
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            // The empty view's own width and height override the match-parent defaults.
            if (lp != null) {
                params.width = lp.width;
                params.height = lp.height;
            }
            mEmptyLayout.setLayoutParams(params);
            insert = true;
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        if (insert && getEmptyViewCount() == 1) {
            // The empty row sits after the header row when both show, otherwise at 0.
            notifyItemInserted(mHeadAndEmptyEnable ? getHeaderLayoutCount() : 0);
        }
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        // Only sets the flag; rows already laid out change on the next notify.
        mHeadAndEmptyEnable = isHeadAndEmpty;
    }

    private int getEmptyViewCount() {
        // The empty row counts only while mData is empty and the wrapper has a child.
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0 || mData.size() != 0) {
            return 0;
        }
        return 1;
    }

    // ---------------- 加载更多 ----------------

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        // Enables load more without touching the status held by mLoadMoreView.
        mLoading = false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
            return 0;
        }
        // After loadMoreEnd, the row disappears only if the view hides its end state.
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        // An empty list shows no load-more row.
        return mData.size() == 0 ? 0 : 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    /** 本页加载完成，还有下一页 */
    public void loadMoreComplete() {
        // These three methods return early when no load-more row exists, leaving state unchanged.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** 本页加载失败，不再自动加载，直到下一次加载成功 */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        // mNextLoadEnable is left as is; the FAIL status alone keeps autoLoadMore from firing
        // again.
        mLoading = false;
        mLoadMoreView.setLoadMoreStatus(STATUS_FAIL);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** 没有更多数据了 */
    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreStatus(STATUS_END);
        // The row count is now 0 when the end state hides, so the row is removed at the position
        // it had.
        if (mLoadMoreView.isLoadEndGone()) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    private void autoLoadMore(int position) {
        // Fires only while binding the last row: a header, 10 items and the load-more row make 12
        // rows, so only position 11 triggers.
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1) {
            return;
        }
        // LOADING, FAIL and END all block a new request; in this class only loadMoreComplete and
        // setNewData set DEFAULT again.
        if (mLoadMoreView.getLoadMoreStatus() != STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(STATUS_LOADING);
        if (!mLoading) {
            mLoading = true;
            if (mRecyclerView != null) {
                // Posting runs the listener after the current bind instead of inside it.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestLoadMoreListener.onLoadMoreRequested();
                    }
                });
            } else {
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    // ---------------- 动画 ----------------

    /** 条目第一次出现时淡入 */
    public void openLoadAnimation() {
        this.mOpenAnimationEnable = true;
    }

    private void addAnimation(RecyclerView.ViewHolder holder) {
        // Only rows past the highest animated position fade in, so scrolling back doesn't replay
        // it.
        if (mOpenAnimationEnable && holder.getLayoutPosition() > mLastPosition) {
            for (Animator anim : mSelectAnimation.createAnimators(holder.itemView)) {
                anim.setDuration(300).start();
            }
            mLastPosition = holder.getLayoutPosition();
        }
    }

    // ---------------- 展开、收起 ----------------

    @SuppressWarnings("unchecked")
    private int expandItem(int itemPosition) {
        // Works on data indices and returns the number of rows inserted, nested ones included.
        T item = getItem(itemPosition);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        List<T> subItems = expandable.getSubItems();
        // An item that is already expanded, or has no sub items, is just flagged expanded and
        // inserts nothing.
        if (expandable.isExpanded() || subItems == null || subItems.isEmpty()) {
            expandable.setExpanded(true);
            return 0;
        }
        expandable.setExpanded(true);
        mData.addAll(itemPosition + 1, subItems);
        int count = subItems.size();
        // 子条目里的可展开条目一并展开
        for (int i = itemPosition + count; i > itemPosition; i--) {
            // The loop walks the inserted items from last to first, so a nested insertion only
            // shifts items already visited. A sub item still flagged expanded, as collapseItem
            // leaves it, is cleared first so the recursive call inserts its children instead of
            // stopping early.
            if (mData.get(i) instanceof IExpandable && ((IExpandable) mData.get(i)).isExpanded()) {
                ((IExpandable) mData.get(i)).setExpanded(false);
                count += expandItem(i);
            }
        }
        return count;
    }

    public int expand(int position) {
        // Converts the adapter position to a data index; the parent row is redrawn and its new
        // rows are inserted right after it.
        int itemPosition = position - getHeaderLayoutCount();
        int count = expandItem(itemPosition);
        if (count > 0) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, count);
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private int collapseItem(int itemPosition) {
        T item = getItem(itemPosition);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        if (!expandable.isExpanded()) {
            return 0;
        }
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        if (subItems != null) {
            // Sub items are handled from last to first and found with indexOf, so equals decides
            // which row matches.
            for (int i = subItems.size() - 1; i >= 0; i--) {
                int pos = mData.indexOf(subItems.get(i));
                if (pos < 0) {
                    continue;
                }
                // Nested rows were inserted after their parent, so collapsing them first leaves
                // pos pointing at the sub item.
                int removed = collapseItem(pos);
                // 子条目收起后仍保持展开标记，再次展开时一并展开
                if (removed > 0) {
                    ((IExpandable) mData.get(pos)).setExpanded(true);
                }
                mData.remove(pos);
                // Counts the sub item plus everything its own collapse removed.
                count += removed + 1;
            }
        }
        expandable.setExpanded(false);
        return count;
    }

    public int collapse(int position) {
        int count = collapseItem(position - getHeaderLayoutCount());
        if (count > 0) {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    public void expandAll() {
        // Runs from the end so insertions never shift parents still to be visited. A single full
        // refresh follows, since many ranges may have changed.
        for (int i = mData.size() - 1; i >= 0; i--) {
            expandItem(i);
        }
        notifyDataSetChanged();
    }

    // ---------------- 点击 ----------------

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    // ---------------- RecyclerView.Adapter ----------------

    @Override
    public int getItemCount() {
        // In the empty state there is 1 row, or 2 with a header row and setHeaderAndEmpty(true).
        if (getEmptyViewCount() == 1) {
            return mHeadAndEmptyEnable ? getHeaderLayoutCount() + 1 : 1;
        }
        // For example, a header, 10 items, no footer and a shown load-more row give 12.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) {
            // Only the header row can come before the empty row.
            return mHeadAndEmptyEnable && position < getHeaderLayoutCount() ? HEADER_VIEW : EMPTY_VIEW;
        }
        int numHeaders = getHeaderLayoutCount();
        if (position < numHeaders) {
            return HEADER_VIEW;
        }
        int adjPosition = position - numHeaders;
        if (adjPosition < mData.size()) {
            return getDefItemViewType(adjPosition);
        }
        // Past the data rows, the footer comes first, then the load-more row.
        return adjPosition - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /**
     * The base type is 0 for every data row, so all of them share mLayoutResId.
     */
    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        this.mContext = parent.getContext();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case LOADING_VIEW:
                return createBaseViewHolder(parent, mLoadMoreView.getLoadMoreLayoutId());
            case HEADER_VIEW:
                // Each fixed row reuses one view. detach removes it from any earlier parent, since
                // a view can be added to only one parent.
                return createBaseViewHolder(detach(mHeaderLayout));
            case EMPTY_VIEW:
                return createBaseViewHolder(detach(mEmptyLayout));
            case FOOTER_VIEW:
                return createBaseViewHolder(detach(mFooterLayout));
            default:
                final K holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The data index is worked out at click time, so later inserts are
                        // respected; header clicks give a negative index and are ignored.
                        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                        if (mOnItemClickListener != null && position >= 0) {
                            mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                        }
                    }
                });
                return holder;
        }
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        // Inflated against parent without attaching, so the root gets the parent's layout params.
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /** 按子类声明的 ViewHolder 类型创建，未声明时用 BaseViewHolder */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // The holder class is found by reflection on every call.
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                // The holder class needs a constructor taking just a View; a non-static inner
                // class takes its outer instance first, so its constructor isn't found. Any
                // failure becomes an IllegalStateException.
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + holderClass.getName(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private static Class<?> findHolderClass(Class<?> clazz) {
        // Walks up from the concrete adapter class, and the first BaseViewHolder type among its
        // superclass type arguments wins. For MyAdapter extends BaseQuickAdapter<Item, MyHolder>,
        // Item is skipped and MyHolder is returned.
        while (clazz != null && clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    // 未给出类型实参的子类：按类型变量的上界 (如 K extends 本模块的 BaseViewHolder)
                    if (arg instanceof TypeVariable) {
                        arg = ((TypeVariable<?>) arg).getBounds()[0];
                    }
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        Type raw = ((ParameterizedType) arg).getRawType();
                        if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                            return (Class<?>) raw;
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Runs for every bound row but acts only on the last one.
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case LOADING_VIEW:
                mLoadMoreView.convert(holder);
                break;
            case HEADER_VIEW:
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            default:
                // Data rows get their item by subtracting the header row.
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    private boolean isFixedViewType(int type) {
        return type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Fixed rows span the full width in a staggered grid; only data rows fade in.
        if (isFixedViewType(holder.getItemViewType())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            addAnimation(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The first RecyclerView, or the one from bindToRecyclerView, is kept.
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already set when the adapter attaches is adjusted. Its old
        // lookup is wrapped, so data rows keep their sizes.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup defLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 头部、尾部、空布局和加载更多占满一行
                    return isFixedViewType(getItemViewType(position)) ? gridManager.getSpanCount() : defLookup.getSpanSize(position);
                }
            });
        }
    }
}
