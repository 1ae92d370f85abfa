/*
 * Feeds a RecyclerView with one entry per subject; each entry shows a title and the subject's
 * assign types laid out four to a row. Every bind clears the entry's container and inflates fresh
 * AssignTypeSearchRowLayout rows. It fills their slots in order and hands each row the stored
 * click listener, so a tap on a slot reaches that listener with the matching AssignTypeData.
 * setSubjects copies the caller's list into the adapter's own list.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;

import java.util.ArrayList;
import java.util.List;

public class AssignTypeSearchAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; setSubjects replaces its contents rather than the reference, so it is
     * never null.
     */
    private List<OnlineMainAssignInfo.SubjectData> subjects = new ArrayList<OnlineMainAssignInfo.SubjectData>();
    /**
     * Read at bind time: rows already bound keep whichever listener was set when they were built.
     */
    private AssignTypeSearchRowLayout.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made here.
        bindHolder((AssignSearchViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 创建Holder
     */
    @NonNull
    public AssignSearchViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_assign_type_search_item_layout,
                parent, false);
        return new AssignSearchViewHolder(view);
    }

    /**
     * 绑定holder，每行最多显示4个题型
     */
    public void bindHolder(@NonNull AssignSearchViewHolder holder, int position) {
        OnlineMainAssignInfo.SubjectData subjectData = subjects.get(position);
        if (subjectData != null) {
            holder.titleView.setText(subjectData.title);
            // Holders are recycled, so rows left over from an earlier subject must be removed
            // before new ones are added.
            holder.container.removeAllViews();
            // Only the last entry hides its divider. The others must set VISIBLE again, because a
            // recycled holder may come from the last position.
            if (position == getItemCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            if (subjectData.items != null && subjectData.items.size() > 0) {
                int line = subjectData.items.size() / 4;
                int remainder = subjectData.items.size() % 4;
                // Fewer than four items produce a single short row, filled from index 0.
                if (line == 0) {
                    if (remainder > 0) {
                        AssignTypeSearchRowLayout searchRowLayout = (AssignTypeSearchRowLayout) LayoutInflater.from(BaseApp.getAppContext())
                                .inflate(R.layout.assign_type_search_row_layout, null);
                        // Hides the unused trailing slots; the slots filled below stay visible.
                        searchRowLayout.setItemLayoutVisible(remainder);
                        if (remainder == 1) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(0));
                        } else if (remainder == 2) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(0));
                            searchRowLayout.setItemLayout2Info(subjectData.items.get(1));
                        } else if (remainder == 3) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(0));
                            searchRowLayout.setItemLayout2Info(subjectData.items.get(1));
                            searchRowLayout.setItemLayout3Info(subjectData.items.get(2));
                        }

                        searchRowLayout.setOnItemClickListener(itemClickListener);
                        holder.container.addView(searchRowLayout);
                    }
                } else {
                    // Row i takes items 4i to 4i+3. Full rows do not call setItemLayoutVisible, so
                    // they keep the slot visibility of the inflated layout.
                    for (int i = 0; i < line; i++) {
                        AssignTypeSearchRowLayout searchRowLayout = (AssignTypeSearchRowLayout) LayoutInflater.from(BaseApp.getAppContext())
                                .inflate(R.layout.assign_type_search_row_layout, null);
                        searchRowLayout.setItemLayout1Info(subjectData.items.get(4 * i + 0));
                        searchRowLayout.setItemLayout2Info(subjectData.items.get(4 * i + 1));
                        searchRowLayout.setItemLayout3Info(subjectData.items.get(4 * i + 2));
                        searchRowLayout.setItemLayout4Info(subjectData.items.get(4 * i + 3));
                        searchRowLayout.setOnItemClickListener(itemClickListener);
                        holder.container.addView(searchRowLayout);
                    }
                    // Leftover items start at index 4*line, right after the last full row.
                    if (remainder > 0) {
                        AssignTypeSearchRowLayout searchRowLayout = (AssignTypeSearchRowLayout) LayoutInflater.from(BaseApp.getAppContext())
                                .inflate(R.layout.assign_type_search_row_layout, null);
                        searchRowLayout.setItemLayoutVisible(remainder);

                        if (remainder == 1) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(4 * line + 0));
                        } else if (remainder == 2) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(4 * line + 0));
                            searchRowLayout.setItemLayout2Info(subjectData.items.get(4 * line + 1));
                        } else if (remainder == 3) {
                            searchRowLayout.setItemLayout1Info(subjectData.items.get(4 * line + 0));
                            searchRowLayout.setItemLayout2Info(subjectData.items.get(4 * line + 1));
                            searchRowLayout.setItemLayout3Info(subjectData.items.get(4 * line + 2));
                        }
                        searchRowLayout.setOnItemClickListener(itemClickListener);
                        holder.container.addView(searchRowLayout);
                    }

                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, otherwise the list size.
        if (subjects != null && subjects.size() > 0) {
            return subjects.size();
        }
        return 0;
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen here. The argument
     * must be non-null, since addAll throws on null. This method does not notify the RecyclerView;
     * callers must call notifyDataSetChanged or a similar method afterwards.
     */
    public void setSubjects(List<OnlineMainAssignInfo.SubjectData> subjects) {
        this.subjects.clear();
        this.subjects.addAll(subjects);
    }

    public void setItemClickListener(AssignTypeSearchRowLayout.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up the container, title and divider views once for each inflated item view.
     */
    static class AssignSearchViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView titleView;
        public View dividerView;

        public AssignSearchViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.subject_titie);
            dividerView = itemView.findViewById(R.id.assign_result_divider);
        }
    }
}
