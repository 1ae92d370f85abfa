/*
 * Shows a dialog with a title and a list of subject strings, each row displaying
 * SubjectUtil.getSubjectName of its item. onCreateView builds the title view, list and an empty
 * adapter, so showSubjectList can only run after the view exists, because it writes into those
 * fields. Tapping a row hands the raw item string, not the displayed name, to the caller's
 * listener and then closes the dialog.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.SubjectUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

public class SummerHolidaySubjectChooseDialog extends FrameDialog{
    private TextView titleText;

    private ListView listView;
    private DialogListNewAdapter subjectAdapter;

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_holiday_subject_select, null);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        listView = (ListView) view.findViewById(R.id.dialog_common_list);
        // The adapter starts empty; its items are supplied later by showSubjectList.
        subjectAdapter = new DialogListNewAdapter(getActivityIn());
        listView.setAdapter(subjectAdapter);
        return view;
    }

    /**
     * Each call replaces the items and the title and installs a fresh click listener, so only the
     * listener from the latest call receives selections.
     */
    public void showSubjectList(String title, List<String> subjectLists,
                                SummerHolidaySubjectChooseDialog.OnHolidaySubjectSelectListener listener) {
        subjectAdapter.setItems(subjectLists);
        titleText.setText(title);
        final OnHolidaySubjectSelectListener finalListener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The unconverted item at the tapped position is passed on; dismiss runs only
                // after the listener returns.
                finalListener.onSubjectSelected(subjectAdapter.getItem(position));
                dismiss();
            }
        });
    }

    public interface OnHolidaySubjectSelectListener {
        void onSubjectSelected(String subject);
    }

    private static class DialogListNewAdapter extends SingleTypeAdapter<String> {

        public DialogListNewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.dialog_holiday_subject_select_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.dialog_common_list_item_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Only the last row gets the bottom background, e.g. position 2 of 3 items. Both
            // branches set a drawable because a recycled row may still carry the other one.
            if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.holiday_subject_select_bg_bottom_9);
            } else {
                view.setBackgroundResource(R.drawable.holiday_subject_select_bg);
            }
            String item = getItem(position);
            viewHolder.textView.setText(SubjectUtil.getSubjectName(item));
            return view;
        }

        /**
         * Stored in the row's tag so a recycled row can skip findViewById.
         */
        private class ViewHolder {
            public TextView textView;
        }
    }
}
