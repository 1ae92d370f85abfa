/*
 * Shows class names as toggleable items. Each tap flips the item's selected flag in place, updates
 * the view's selected state and reports the position and the new state to an optional listener.
 * getSelectedClasses reads those flags back.
 */
package com.cyvorio.fs.teacher.publish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is untyped, and onBindViewHolder casts every holder to ClassHolder, so only holders
 * made by createClassHolder can be bound.
 */
public class FSPublishClassAdapter extends RecyclerView.Adapter {
    private final Context context;

    private List<FSLibClassInfo> classList;

    private OnClickClassListener clickListener;

    public FSPublishClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so toggling selection changes the caller's own objects.
     */
    public void setClassList(List<FSLibClassInfo> classList) {
        this.classList = classList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClassHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClassItem((ClassHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items.
        return classList == null ? 0 : classList.size();
    }

    public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fs_horizontal_ch_clsss_list_item, parent, false);
        return new ClassHolder(view);
    }

    public void bindClassItem(final ClassHolder holder, final int position) {
        // Null entries are skipped, and the holder is not updated for them.
        if (classList == null || classList.get(position) == null) {
            return;
        }
        final FSLibClassInfo classInfo = classList.get(position);
        holder.tvClassName.setText(classInfo.name);
        // The view mirrors the model flag, so a recycled view shows the right state after
        // rebinding.
        holder.tvClassName.setSelected(classInfo.selected);
        holder.tvClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The flag lives in the model rather than the view, so a selection survives
                // recycling.
                classInfo.selected = !classInfo.selected;
                holder.tvClassName.setSelected(classInfo.selected);
                if (clickListener != null) {
                    // Reports the position captured when the item was bound.
                    clickListener.onClassSelected(position, classInfo.selected);
                }
            }
        });
    }

    /**
     * Returns a new list of the flagged items in list order; for example, flags [true, false,
     * true] yield items 0 and 2.
     */
    public List<FSLibClassInfo> getSelectedClasses() {
        List<FSLibClassInfo> result = new ArrayList<>();
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).selected) {
                result.add(classList.get(i));
            }
        }
        return result;
    }

    public void setOnClickClassListener(OnClickClassListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickClassListener {
        void onClassSelected(int position, boolean selected);
    }

    class ClassHolder extends RecyclerView.ViewHolder {

        TextView tvClassName;

        public ClassHolder(View itemView) {
            super(itemView);
            tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
            // The tag lets the holder be recovered from its item view.
            itemView.setTag(this);
        }
    }
}
