/*
 * RecyclerView adapter over ClassSelectBean items that enforces a single selection. It uses the
 * same row layout and ClassViewHolder as the multi-select variant, with this adapter passed in as
 * the click listener. A tap reads the row index from the view's Integer tag, sets that item's
 * selected flag, clears the flag on every other item and refreshes the list.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.viewholder.ClassViewHolder;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.ClassSelectBean;

import java.util.List;

public class ClassSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<ClassSelectBean> classList;

    /**
     * Keeps the caller's list itself, so selection changes are visible to the caller.
     */
    public ClassSelectAdapter(List<ClassSelectBean> classList) {
        this.classList = classList;
    }

    public void bindClassViewHolder(@NonNull ClassViewHolder holder, int position) {
        holder.bind(this, classList.get(position), position);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindClassViewHolder((ClassViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createClassViewHolder(parent, viewType);
    }


    @NonNull
    public ClassViewHolder createClassViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_outer_class_select, null);
        return new ClassViewHolder(view);

    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Integer position = (Integer) v.getTag();
        // With 4 items, tapping position 1 gives [false, true, false, false]. Tapping a row that
        // is already selected keeps it selected; it never toggles off.
        for (int i = 0; i < getItemCount(); i++) {
            // position is an Integer, so this comparison unboxes it.
            if (i == position) {
                classList.get(i).selected = true;
            } else {
                classList.get(i).selected = false;
            }
        }

        // Rebinds all rows so the previously selected row also drops its mark.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }


}
