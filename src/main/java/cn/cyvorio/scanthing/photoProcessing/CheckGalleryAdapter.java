/*
 * Fills a RecyclerView with thumbnails of CheckItem entries. Each row shows a reverse-ordered
 * number, a status label and a shadow overlay chosen from the item's task status. The RecyclerView
 * calls onCreateViewHolder and onBindViewHolder, which hand off to createItemViewHolder and
 * bindItemViewHolder. The adapter keeps a reference to the list it was given, so the list and the
 * adapter must stay in step. One row at a time is highlighted: setSelectedPosition stores the new
 * index and notifies both the old and the new row so each rebinds with the right look, and clicks
 * go to an optional OnItemClickListener.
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
import cn.cyvorio.scanthing.newalbum.beans.CheckItem;
import cn.cyvorio.scanthing.newalbum.beans.CheckResult;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CheckGalleryAdapter extends RecyclerView.Adapter {

    private List<CheckItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected; no adapter position equals it, so every row binds as unselected
     * until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Previous selection, kept so its row can be redrawn unselected; stays -1 until a second
     * selection is made.
     */
    private int lastSelectedPosition = -1;

    private OnItemClickListener itemClickListener;

    /**
     * Takes effect only for rows bound after this call, because bindItemViewHolder attaches a
     * click handler only when a listener is present.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CheckGalleryAdapter(Context context,List<CheckItem> items) {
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
        bindItemViewHolder((CheckGalleryAdapter.ViewHolder) holder, position);
    }

    /**
     * Inflates one row and caches its five child views in the holder, so binding needs no further
     * findViewById lookups.
     */
    public CheckGalleryAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.check_gallery_item, parent, false);
        CheckGalleryAdapter.ViewHolder holder = new CheckGalleryAdapter.ViewHolder(view);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.check_gallery_item_image_seleted);
        holder.image = (ImageView) view.findViewById(R.id.check_gallery_item_image);
        holder.indexText = (TextView) view.findViewById(R.id.check_gallery_item_index_text);
        holder.stateText = (TextView) view.findViewById(R.id.check_gallery_item_state_text);
        holder.shadowView = (ImageView) view.findViewById(R.id.check_gallery_item_image_shadow);
        return holder;
    }

    public void bindItemViewHolder(final CheckGalleryAdapter.ViewHolder holder, final int position) {
        ImageUtils.displayLocalImage(items.get(position).label, holder.image);
        // Numbers rows in reverse: with 5 items, position 0 shows "5" and position 4 shows "1".
        holder.indexText.setText(items.size() - position + "");
        // Compares with the holder's current adapter position, so a row notified by
        // setSelectedPosition rebinds with the highlighted look.
        if (selectedPosition == holder.getAdapterPosition()) {
            //选中
            holder.indexText.setTextColor(context.getResources().getColor(R.color.color_blue));
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_blue));
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.shadowView.setBackgroundColor(context.getResources().getColor(R.color.color_black_70));
        } else {
            //未选中
            holder.indexText.setTextColor(0xFF333333);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.shadowView.setBackgroundColor(context.getResources().getColor(R.color.color_black_60));
        }
        // The status switch runs after the selection styling, so cases 2 and 4 and the null branch
        // reset the state text to white even on a selected row, while cases 0, 1 and 3 keep it
        // blue. A status outside 0 to 4 matches no case and leaves the state text, drawable and
        // shadow as the reused holder last had them.
        CheckResult.TaskDetail checkResult = items.get(position).taskDetail;
        if (checkResult != null) {
            switch (checkResult.status) {
                case 0:
                    holder.stateText.setText("检查中");
                    holder.shadowView.setVisibility(View.VISIBLE);
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 1:
                    holder.stateText.setText("");
                    holder.shadowView.setVisibility(View.INVISIBLE);
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 2:
                    holder.stateText.setText("请重试");
                    // Shows the retry drawable above the text; the other branches clear the
                    // compound drawables because holders are reused.
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.scanching_retry, 0, 0);
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.color_white));
                    holder.shadowView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.stateText.setText("");
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.shadowView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.stateText.setText("待检查");
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.color_white));
                    holder.shadowView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            holder.stateText.setText("待检查");
            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.shadowView.setVisibility(View.VISIBLE);
        }


        // The listener receives the position captured when this row was bound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Passes the click to the GrowingIO agent before handing it to the app's
                    // listener.
                    VdsAgent.onClick(this, v);
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedIcon;
        ImageView image;
        TextView indexText;
        TextView stateText;
        ImageView shadowView;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Notifies the previous row, if any, and the new one; moving from 2 to 5 rebinds rows 2 and 5.
     * Selecting the same row again notifies that row twice.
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

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
