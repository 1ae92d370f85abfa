/*
 * Lists classes for sharing and lets at most one of them be marked. selectedPosition holds the
 * marked row, with -1 meaning none, and bindItem shows the green dot only on that row. A row tap
 * stores its position, rebinds every row so the old dot disappears, and then passes the class to
 * the OnItemClickListener. setClassItems replaces the data and redraws, and the mark is kept as a
 * plain index.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;

import java.util.ArrayList;

public class ShareClassListAdapter extends RecyclerView.Adapter {
    private Context context;

    private ArrayList<ClassItem> classItems = new ArrayList<>();

    /**
     * -1 matches no position, so no dot shows until a row is tapped. setClassItems leaves the
     * value unchanged: if index 2 is marked, the third class of the new list shows the dot.
     */
    private int selectedPosition = -1;

    public ShareClassListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder, position);
    }

    /**
     * Inflates with the parent so the row gets its layout params, but without attaching it, as
     * RecyclerView requires.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_share_class, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void bindItem(final ViewHolder viewHolder, final int position) {
        ClassItem classItem = classItems.get(position);
        if (position == selectedPosition) {
            viewHolder.greenDotView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.greenDotView.setVisibility(View.GONE);
        }

        viewHolder.classNameView.setText(classItem.className);
        // Counts are shown as text with a suffix: studentCount 42 gives "42人".
        viewHolder.classNumView.setText(classItem.studentCount + "人");
        viewHolder.groupNameView.setText(ClassNameUtils.getDisplayName(classItem.groupName) + " 群号");
        viewHolder.groupIdView.setText(classItem.groupId + "");
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The position was captured when the row was bound. notifyDataSetChanged rebinds
                // all rows, so the listeners capture current positions again after each change.
                selectedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    // The class handed to the listener is read from the clicked view's tag, not
                    // looked up in the list.
                    onItemClickListener.onItemClick(view, (ClassItem)view.getTag());
                }
            }
        });
        viewHolder.itemView.setTag(classItem);
    }

    @Override
    public int getItemCount() {
        return classItems.size();
    }

    /**
     * The given list is stored as is and becomes the adapter's data; getItemCount and bindItem
     * read it directly.
     */
    public void setClassItems(ArrayList<ClassItem> classItems) {
        this.classItems = classItems;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        ImageView greenDotView;
        TextView classNameView;
        TextView classNumView;
        TextView groupNameView;
        TextView groupIdView;
        public ViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout)view.findViewById(R.id.rl_item_dialog_root);
            classNameView = (TextView)view.findViewById(R.id.tv_item_class_name);
            classNumView = (TextView)view.findViewById(R.id.tv_item_class_num);
            groupNameView = (TextView)view.findViewById(R.id.tv_item_class_group_name);
            groupIdView = (TextView)view.findViewById(R.id.tv_item_class_group_id);
            greenDotView = (ImageView)view.findViewById(R.id.item_dialog_share_green_dot);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ClassItem classItem);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
