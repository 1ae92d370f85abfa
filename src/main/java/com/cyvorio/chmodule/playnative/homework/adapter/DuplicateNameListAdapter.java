/*
 * Shows a list of DuplicateNameItem rows in a RecyclerView and lets the user pick one of them. In
 * display mode 1 each row shows a check icon, plus a "current" marker for items already flagged
 * checked. In any other mode the row shows a join-time line instead. Clicking a row stores its
 * position as the selection, rebinds every row so only that row's check icon is selected, and then
 * reports the click to the registered listener. The whole item list is replaced through setItems.
 */
package com.cyvorio.chmodule.playnative.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;

import java.util.ArrayList;

public class DuplicateNameListAdapter extends RecyclerView.Adapter<DuplicateNameListAdapter.ViewHolder> {

    private Context context;
    private int displayMode; // 1 展示勾选框   其他展示日期
    private ArrayList<DuplicateNameItem> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Adapter position of the row last clicked, or -1 until the first click. While it is -1, the
     * check icons follow each item's own checked flag. setItems does not reset it, so after a new
     * list arrives the same index stays selected.
     */
    private int selectedPosition = -1;

    public DuplicateNameListAdapter(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
    }

    @Override
    public DuplicateNameListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_duplicate_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DuplicateNameItem item = items.get(position);

        // Both branches are needed because holders are recycled: an icon left selected by another
        // row must be cleared here.
        if (position == selectedPosition) {
            holder.checkIcon.setSelected(true);
        } else {
            holder.checkIcon.setSelected(false);
        }

        // Example: before any click, items at positions 0 and 2 with checked true both show
        // selected. After row 1 is clicked, only row 1 does, because this check no longer applies.
        if (selectedPosition == -1 && item.checked) {
            holder.checkIcon.setSelected(true);
        }

        holder.classNameText.setText(item.name);
        holder.classNumText.setText(item.alias);
        if (displayMode == 1) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.classDateText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.classDateText,View.GONE);
            holder.currentIcon.setVisibility(item.checked ? View.VISIBLE:View.GONE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.classDateText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.classDateText,View.VISIBLE);
            holder.currentIcon.setVisibility(View.GONE);
            // Only this mode writes the date text; in mode 1 the view is hidden and its previous
            // text is left in place.
            holder.classDateText.setText("加入时间:" + ChDateUtil.formatTimestamp(item.timestamp));
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The selected state is read back below as the reported state, and the full rebind
                // then sets the icon from selectedPosition, so a second click on the same row still
                // shows and reports selected.
                holder.checkIcon.setSelected(true);
                selectedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick((DuplicateNameItem) v.getTag(), true);
                }
            }
        });

        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list reference rather than a copy and rebinds all rows. A null list would
     * make getItemCount throw when items.size() is called.
     */
    public void setItems(ArrayList<DuplicateNameItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * From this adapter isSelected is always true, since the click handler passes a constant.
         */
        public void onItemClick(DuplicateNameItem item, boolean isSelected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView classNameText;
        TextView classNumText;
        TextView classDateText;
        ImageView checkIcon;
        ImageView currentIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rl_item_dialog_root);
            classNameText = (TextView) itemView.findViewById(R.id.tv_item_class_name);
            classNumText = (TextView) itemView.findViewById(R.id.tv_item_class_num);
            classDateText = (TextView) itemView.findViewById(R.id.tv_item_class_date);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            currentIcon = (ImageView) itemView.findViewById(R.id.tv_item_current);
        }
    }
}
