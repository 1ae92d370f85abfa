/*
 * Shows a list of photos as MediaGrid cells in a grid RecyclerView and lets the user pick some of
 * them. The picks live in the SelectedItemCollection passed in, which other code can also read. A
 * tap on a cell's check mark goes to onCheckClick. That method adds the photo, removes it or
 * rejects the tap with a toast, tells the CheckStateListener, and then redraws the check state of
 * every visible cell. A tap on a thumbnail is only passed on to the OnMediaClickListener. The
 * RecyclerView must use a GridLayoutManager, because both the width calculation and the refresh
 * cast its layout manager to that type.
 */
package cn.cyvorio.scanthing.newalbum.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.SelectedItemCollection;
import cn.cyvorio.scanthing.newalbum.SelectionSpec;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.widget.MediaGrid;

import com.solsabex.framework.utils.ToastUtils;

import java.util.ArrayList;

public class AlbumMediaAdapter extends RecyclerView.Adapter implements MediaGrid.OnMediaGridClickListener {

    private final Context context;
    private CheckStateListener checkStateListener;
    private SelectionSpec selectionSpec;
    private final SelectedItemCollection selectedItems;
    /**
     * Pixel width of one cell. It stays 0 until getItemWidth first runs, and after that the cached
     * value is kept for the adapter's lifetime.
     */
    private int itemWidth;

    /**
     * Only changes which limit toast is shown. It can be turned on through setUploadMode but never
     * turned off.
     */
    private boolean uploadMode = false;

    /**
     * Only read in single-selection upload mode, where it picks the nine-image toast over the
     * one-photo toast.
     */
    private boolean limitReached = false;

    private final ArrayList<PhotoInfos> photos;
    private RecyclerView recyclerView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a MediaViewHolder for every viewType.
        bindMediaViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }


    /**
     * Called after each successful add or remove in onCheckClick. It is not called when a tap is
     * rejected with a toast.
     */
    public interface CheckStateListener {
        void onCheckStateChanged();
    }

    /**
     * Receives the tapped photo and the holder's adapter position at the moment of the tap.
     */
    public interface OnMediaClickListener {
        void onMediaClick(PhotoInfos photo, int adapterPosition);
    }

    private OnMediaClickListener mediaClickListener;


    /**
     * The photo list and the selection collection are stored by reference, not copied. Later
     * changes by the caller are seen on the next bind or refresh.
     */
    public AlbumMediaAdapter(Context context, ArrayList<PhotoInfos> photos, SelectedItemCollection selectedItems, RecyclerView recyclerView) {
        this.context = context;
        this.photos = photos;
        selectionSpec = SelectionSpec.getInstance();
        this.selectedItems = selectedItems;
        this.recyclerView = recyclerView;
    }


    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.media_grid_item_new, parent, false);
        return new MediaViewHolder(itemView);
    }

    /**
     * A recycled holder still carries the previous photo's size info, listener and check state, so
     * each bind resets all of them before showing this photo.
     */
    public void bindMediaViewHolder(MediaViewHolder holder, int position) {
        PhotoInfos photo = photos.get(position);
        MediaGrid.PreBindInfo preBindInfo = new MediaGrid.PreBindInfo(getItemWidth(context),
                selectionSpec.countable, holder);
        holder.grid.setPreBindInfo(preBindInfo);
        holder.grid.bindMedia(photo);
        holder.grid.setOnMediaGridClickListener(this);
        updateGridState(photo, holder.grid);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * When the spec is countable, a checkedNum above 0 shows that number. An unpicked photo is
     * disabled and given Integer.MIN_VALUE once the collection is full. For example, with three
     * allowed and three picked, every other cell is greyed out. Without countable, the same three
     * cases use a plain checked flag instead of a number.
     */
    private void updateGridState(PhotoInfos photo, MediaGrid grid) {
        if (selectionSpec.countable) {
            int checkedNum = selectedItems.checkedNumOf(photo);
            if (checkedNum > 0) {
                grid.setCheckEnabled(true);
                grid.setCheckedNum(checkedNum);
            } else {
                if (selectedItems.isFull()) {
                    grid.setCheckEnabled(false);
                    grid.setCheckedNum(Integer.MIN_VALUE);
                } else {
                    grid.setCheckEnabled(true);
                    grid.setCheckedNum(checkedNum);
                }
            }
        } else {
            if (selectedItems.isSelected(photo)) {
                grid.setCheckEnabled(true);
                grid.setChecked(true);
            } else if (selectedItems.isFull()) {
                grid.setCheckEnabled(false);
                grid.setChecked(false);
            } else {
                grid.setCheckEnabled(true);
                grid.setChecked(false);
            }
        }
    }


    private void notifyCheckStateChanged() {
        if (checkStateListener != null) {
            checkStateListener.onCheckStateChanged();
        }
    }

    public void setCheckStateListener(CheckStateListener checkStateListener) {
        this.checkStateListener = checkStateListener;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    /**
     * Adding or removing one photo can change the numbers and the full or not-full state of other
     * cells, so on-screen cells are redrawn in place. The layout manager reports -1 when nothing
     * is visible, for example with an empty list, and then nothing is done.
     */
    public void refreshVisibleItems() {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) return;
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            MediaViewHolder holder = (MediaViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            updateGridState(photos.get(i), holder.grid);
        }
    }

    /**
     * The root view of the inflated item layout must be a MediaGrid, because the constructor casts
     * it.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        MediaGrid grid;

        MediaViewHolder(View itemView) {
            super(itemView);
            grid = (MediaGrid) itemView;
        }
    }

    /**
     * Screen width minus the gaps between columns, divided by the span count. For example, 1080 px
     * wide, 4 spans and 8 px spacing give (1080 - 8*3) / 4 = 264.
     */
    private int getItemWidth(Context context) {
        if (itemWidth == 0) {
            RecyclerView rv = recyclerView;
            int spanCount = ((GridLayoutManager) rv.getLayoutManager()).getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int availableWidth = screenWidth - context.getResources().getDimensionPixelSize(
                    R.dimen.media_grid_spacing) * (spanCount - 1);
            itemWidth = availableWidth / spanCount;
        }
        return itemWidth;
    }

    @Override
    public void onThumbnailClick(ImageView thumbnail, PhotoInfos item, RecyclerView.ViewHolder holder) {
        if (mediaClickListener != null) {
            mediaClickListener.onMediaClick(item, holder.getAdapterPosition());
        }
    }

    /**
     * With maxSelectable above 1, a new photo is refused once the count equals the limit.
     * Otherwise, a checkedNumOf of Integer.MIN_VALUE means not picked, so the photo is added, and
     * any other value removes it. In single mode, an empty collection takes the photo and tapping
     * the picked photo again removes it. Tapping a different photo only shows a toast.
     */
    @Override
    public void onCheckClick(MediaGrid grid, PhotoInfos item, RecyclerView.ViewHolder holder) {
        if (selectionSpec.maxSelectable > 1) {
            if (!selectedItems.isSelected(item) && selectedItems.getCount() == selectionSpec.maxSelectable) {
                if (uploadMode) {
                    ToastUtils.showLongToast(context, "图片总数不能超过9张");
                } else {
                    ToastUtils.showLongToast(context, "多张模式最多选择" + selectionSpec.maxSelectable + "张");
                }
                // This early return skips refreshVisibleItems, because nothing changed. Every
                // other path ends with the refresh.
                return;
            }
            if (selectedItems.checkedNumOf(item) == Integer.MIN_VALUE) {
                selectedItems.add(item);
                notifyCheckStateChanged();
            } else {
                selectedItems.remove(item);
                notifyCheckStateChanged();
            }
        } else {//单张图片
            if (selectedItems.isEmpty()) {
                selectedItems.add(item);
                notifyCheckStateChanged();
            } else {
                int index = selectedItems.checkedNumOf(item);
                if (index == Integer.MIN_VALUE) {
                    if (uploadMode) {
                        if (limitReached) {
                            ToastUtils.showLongToast(context, "图片总数不能超过9张");
                        } else {
                            ToastUtils.showLongToast(context, "当前仅支持上传一张");
                        }
                    } else {
                        ToastUtils.showLongToast(context, "单张模式只能选择一张");
                    }
                } else {
                    selectedItems.remove(item);
                    notifyCheckStateChanged();
                }
            }
        }
        refreshVisibleItems();
    }


    public void setLimitReached() {
        limitReached = true;
    }

    public void setUploadMode() {
        uploadMode = true;
    }
}
