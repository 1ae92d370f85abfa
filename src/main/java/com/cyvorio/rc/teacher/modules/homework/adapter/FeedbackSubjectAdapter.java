/*
 * Shows one checkbox per feedback subject and keeps the checked state on each item's selected
 * field, so recycled rows restore it from data. Toggling a box updates that item and then reports
 * its position to the registered listener. hasCheckedItem and clearChecked read and reset the same
 * field across all items.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;

import java.util.List;

public class FeedbackSubjectAdapter extends SingleTypeAdapter<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo> {
    private OnCheckedChangeListener checkedListener;
    /**
     * The same context given to super, kept separately and used to inflate rows.
     */
    public Context adapterContext;

    public FeedbackSubjectAdapter(Context context) {
        super(context);
        adapterContext = context;
    }

    @Override
    public void setItems(List<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo> items) {
        super.setItems(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(adapterContext, R.layout.layout_feedback_subject_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineFeedbackSubjectInfo.FeedbackSubjectInfo info = getItem(position);
        holder.checkBox.setText(info.typeDesc);
        // The old listener is removed before setChecked so that restoring a recycled box's state
        // does not fire the previous row's callback or overwrite another item's selected flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(info.isSelected());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // The new state is written to the item at this position before the listener is
                // told, so hasCheckedItem already sees it.
                getItem(position).selected = isChecked;
                checkedListener.onCheckedChanged2(position, isChecked);
            }
        });

        return convertView;
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    public boolean hasCheckedItem() {
        boolean has = false;
        for (OnlineFeedbackSubjectInfo.FeedbackSubjectInfo info : getItems()) {
            if (info.isSelected()) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Resets only the data; visible checkboxes keep their state until the rows are bound again,
     * since nothing here refreshes the list.
     */
    public void clearChecked() {
        for (OnlineFeedbackSubjectInfo.FeedbackSubjectInfo info : getItems()) {
            info.selected = false;
        }
    }

    public static class ViewHolder {
        public CheckBox checkBox;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.type_checkbox_item);
        }
    }

    /**
     * Must be set before a box is toggled, because the change handler calls it directly.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

        this.checkedListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged2(int position, boolean isChecked);
    }
}
