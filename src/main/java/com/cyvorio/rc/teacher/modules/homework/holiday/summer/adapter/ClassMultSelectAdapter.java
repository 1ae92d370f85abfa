/*
 * RecyclerView adapter over ClassSelectBean items in which each tap flips the tapped item's
 * selected flag on its own, so several items can be selected at once. Rows are ClassViewHolders
 * bound with this adapter as their click listener. onClick reads the row index from the clicked
 * view's tag, which must hold an Integer, and then refreshes every row.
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

public class ClassMultSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<ClassSelectBean> classList;

    /**
     * The caller's list is kept by reference, so toggles here change the caller's beans directly.
     */
    public ClassMultSelectAdapter(List<ClassSelectBean> classList) {
        this.classList = classList;

    }


    @NonNull
    public ClassViewHolder createClassViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_outer_class_select, null);
        return new ClassViewHolder(view);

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


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The tag must be an Integer index into classList; a missing tag fails when it is unboxed.
        Integer position = (Integer) v.getTag();
        // Only the tapped item changes, e.g. item 2 goes from true to false while the others keep
        // their flags.
        classList.get(position).selected = !classList.get(position).selected;
        // Every row is rebound, not just the tapped one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }


}
