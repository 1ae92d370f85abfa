/*
 * Lists DuplicateNameItem entries in a RecyclerView as checkable rows, each with a name and a
 * bracketed detail. displayMode, fixed at construction, picks the detail: mode 1 shows a formatted
 * count string, any other mode shows displayName. Tapping a row flips the item's selected flag,
 * rebinds the list and reports the item and its new state to the OnItemClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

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
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;

import java.util.ArrayList;

public class DuplicateNameListAdapter extends RecyclerView.Adapter<DuplicateNameListAdapter.ViewHolder> {

    private Context context;

    private ArrayList<DuplicateNameItem> items;

    /**
     * 1 puts the count text in the bracket; any other value puts displayName there.
     */
    private int displayMode;

    public DuplicateNameListAdapter(Context context, int displayMode) {
        items = new ArrayList<>();
        this.context = context;
        this.displayMode = displayMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(context).inflate(R.layout.item_dialog_duplicate_name, parent, false);
        ViewHolder vh = new ViewHolder(holder);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DuplicateNameItem item = items.get(position);
        holder.nameText.setText(item.name);
        if (displayMode == 1) {
            // The count is formatted into a string resource and then wrapped in parentheses, e.g.
            // a count of 3 gives that resource's text for 3 inside "( )".
            holder.numText.setText("(" + context.getResources().getString(R.string.dialog_duplicate_account_number, item.count) + ")");
        } else {
            holder.numText.setText("(" + item.displayName + ")");
        }
        // A new listener is set on every bind so it closes over this position's item and holder.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The icon and item.selected are flipped separately; notifyDataSetChanged then
                // rebinds rows, which sets the icon again from item.selected.
                holder.checkIcon.setSelected(!holder.checkIcon.isSelected());
                item.selected = !item.selected;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // The reported item is read from the clicked view's tag, and the selected flag
                    // from the icon after the flip.
                    itemClickListener.onItemClick((DuplicateNameItem) v.getTag(), holder.checkIcon.isSelected());
                }
            }
        });
        // Reset from the item on each bind so a recycled holder does not keep another item's check
        // state.
        holder.checkIcon.setSelected(item.selected);
        // The bound item is kept as the row view's tag so it can be read back from the view.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setItems(ArrayList<DuplicateNameItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView nameText;
        TextView numText;
        ImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rl_item_dialog_root);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_class_name);
            numText = (TextView) itemView.findViewById(R.id.tv_item_class_num);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    private OnItemClickListener itemClickListener;
    public interface OnItemClickListener {
        void onItemClick(DuplicateNameItem item, boolean selected);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
