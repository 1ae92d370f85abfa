/*
 * Shows class upgrade entries in a RecyclerView, one row per ClassUpgradeInfo with its class name,
 * before and after values and student count. Rows come only from setItems, which swaps in the
 * whole list and redraws; until it is called the list is empty.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;

import java.util.ArrayList;

/**
 * 升班弹窗内recyclerview的Adapter
 */
public class ClassUpgradeAdapter extends RecyclerView.Adapter<ClassUpgradeAdapter.ViewHolder> {

    private Context context;

    /**
     * Starts empty so getItemCount is 0 before setItems. setItems keeps the caller's list
     * reference, so later edits to that list appear on the next redraw.
     */
    private ArrayList<OnlineDialogInfo.ClassUpgradeInfo> items;

    public ClassUpgradeAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(context).inflate(R.layout.item_dialog_class_upgrade, parent, false);
        ViewHolder vh = new ViewHolder(holder);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OnlineDialogInfo.ClassUpgradeInfo classInfo = items.get(position);
        holder.className.setText(classInfo.className);
        holder.beforeText.setText(classInfo.before);
        holder.afterText.setText(classInfo.after);
        // The student count is shown with a suffix appended to the number.
        holder.classNum.setText(classInfo.studentNum + "人");
        // The row view carries its bound ClassUpgradeInfo as a tag, so the item can be read back
        // from the view.
        holder.itemView.setTag(classInfo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<OnlineDialogInfo.ClassUpgradeInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView classNum;
        TextView beforeText;
        TextView afterText;

        public ViewHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.tv_item_class_name);
            classNum = (TextView) itemView.findViewById(R.id.tv_item_class_num);
            beforeText = (TextView) itemView.findViewById(R.id.tv_item_class_before);
            afterText = (TextView) itemView.findViewById(R.id.tv_item_class_after);
        }
    }
}
