/*
 * Shows thumbnails from a list of local image paths in a RecyclerView, numbered in reverse, with
 * one row highlighted. As in the check gallery, onCreateViewHolder and onBindViewHolder hand off
 * to createItemViewHolder and bindItemViewHolder, and setSelectedPosition notifies the previous
 * and the new row so both rebind. The unselected text color is white unless setUseBlackText(true)
 * was called. Clicks reach an optional listener together with the row's bound position.
 */
package cn.cyvorio.scanthing.photoProcessing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;

import java.util.List;

public class EditGalleryAdapter extends RecyclerView.Adapter {

    private List<String> items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Does not notify the adapter, so the new color applies only to rows bound afterwards.
     */
    public void setUseBlackText(boolean useBlackText) {
        this.useBlackText = useBlackText;
    }

    private boolean useBlackText;

    /**
     * Keeps the old index in lastSelectedPosition and notifies both rows; moving from 0 to 3
     * rebinds rows 0 and 3. Before the first selection, only the new row is notified.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != -1) {
            lastSelectedPosition = selectedPosition;
        }
        selectedPosition = position;
        if (lastSelectedPosition != -1) {
            notifyItemChanged(lastSelectedPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    /**
     * -1 means no selection; no adapter position matches it.
     */
    private int selectedPosition = -1;
    private int lastSelectedPosition = -1;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EditGalleryAdapter(Context context, List<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((EditGalleryAdapter.ViewHolder) holder, position);
    }

    public EditGalleryAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.edit_gallery_item, parent, false);
        final EditGalleryAdapter.ViewHolder holder = new EditGalleryAdapter.ViewHolder(view);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.horizontal_gallery_item_image_seleted);
        holder.image = (ImageView) view.findViewById(R.id.horizontal_gallery_item_image);
        holder.text = (TextView) view.findViewById(R.id.horizontal_gallery_item_text);
        return holder;
    }

    public void bindItemViewHolder(final EditGalleryAdapter.ViewHolder holder, final int position) {
        ImageUtils.displayLocalImage(items.get(position), holder.image);
        // Reverse numbering: with 4 paths, position 0 shows "4" and position 3 shows "1".
        holder.text.setText(items.size() - position + "");
        LogUtil.d("qifa", "mSelectedPos: " + selectedPosition + ",viewHolder.getAdapterPosition(): " + holder.getAdapterPosition());
        if (selectedPosition == holder.getAdapterPosition()) {
            //选中
            holder.text.setTextColor(context.getResources().getColor(R.color.color_blue));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            //未选中
            holder.text.setTextColor(context.getResources().getColor(useBlackText ? R.color.black : R.color.color_white));
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // A click handler is attached only when a listener was set before this bind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedIcon;
        ImageView image;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
