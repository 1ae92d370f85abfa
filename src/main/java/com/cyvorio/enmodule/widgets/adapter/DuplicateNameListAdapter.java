/*
 * Binds DuplicateNameItem rows for the duplicate-account dialog and tracks a single tapped
 * selection. Until a row is tapped, selectedPosition stays -1, and every row whose item is checked
 * shows its check icon as selected. After a tap, only the tapped position does. The type passed to
 * the constructor switches rows between a check-icon layout (type 1) and a join-date layout (any
 * other value). A tap updates the selection, rebinds every row and then reports to the listener
 * set through setOnItemClickListener.
 */
package com.cyvorio.enmodule.widgets.adapter;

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
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnDateUtils;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;

import java.util.ArrayList;

/**
 * 班级列表弹窗Adapter
 */
public class DuplicateNameListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * setItems replaces this reference without copying, so the adapter shares the caller's list.
     */
    private ArrayList<DuplicateNameItem> items = new ArrayList<>();
    //点击的列表索引
    private int selectedPosition = -1;
    //弹窗类型
    private int type;
    //选中班级监听器
    private OnItemClickListener itemClickListener;

    public DuplicateNameListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored, so every row uses the same layout and ViewHolder.
        return createItemViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((ViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.en_item_dialog_duplicate_name, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView nameText;
        TextView numText;
        TextView dateText;
        ImageView checkIcon;
        ImageView currentIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rl_item_dialog_root);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_class_name);
            numText = (TextView) itemView.findViewById(R.id.tv_item_class_num);
            dateText = (TextView) itemView.findViewById(R.id.tv_item_class_date);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            currentIcon = (ImageView) itemView.findViewById(R.id.tv_item_current);
        }
    }

    public void bindItemView(final ViewHolder holder, final int position) {
        DuplicateNameItem item = items.get(position);
        // The icon is reset on every bind because holders are recycled and could still show an
        // earlier row's selection.
        if (position == selectedPosition) {
            holder.checkIcon.setSelected(true);
        } else {
            holder.checkIcon.setSelected(false);
        }
        //自动选中
        if(selectedPosition == -1 && item.checked){
            // This applies only before the first tap. With several checked items and no tap, all
            // of them appear selected.
            holder.checkIcon.setSelected(true);
        }
        holder.nameText.setText(item.name);
        holder.numText.setText(item.alias);
        // Type 1 shows the check icon and hides the date. Any other type hides the icon and shows
        // the join time.
        if (type == 1) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.dateText, View.GONE);
            // currentIcon follows the item's checked flag, not the tapped selection.
            holder.currentIcon.setVisibility(item.checked ? View.VISIBLE : View.GONE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.dateText, View.VISIBLE);
            holder.currentIcon.setVisibility(View.GONE);
            holder.dateText.setText("加入时间:" + EnDateUtils.formatTimestamp(item.timestamp));
        }
        // A new listener is attached on each bind and captures the position as it was when the row
        // was bound.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                holder.checkIcon.setSelected(true);
                selectedPosition = position;
                // Rebinding every row clears the old selection. For example, tapping row 2 after
                // row 0 sets selectedPosition to 2, and row 0 then rebinds as unselected.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // The listener receives the clicked view's tag, and isSelected is always true
                    // from here.
                    itemClickListener.onItemClick((DuplicateNameItem) v.getTag(), true);
                }
            }
        });
        // Stores the bound item as the row view's tag.
        holder.itemView.setTag(item);
    }

    public void setItems(ArrayList<DuplicateNameItem> items) {
        // selectedPosition is not reset, so an earlier tap index carries over into the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DuplicateNameItem item, boolean isSelected);
    }
}
