/*
 * Single-choice list dialog with a title, a confirm button and a close area. onCreateView builds
 * the views and the adapter, so setupDialog must be called only after the view exists. setupDialog
 * fills the list and connects item taps, confirm and close to the caller's listeners. The adapter
 * marks one row as selected, starting with row 0, and a tap moves the mark to the tapped row.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

/**
 * 公用对话框框-列表类型
 *
 */
public class SummerHolidayShareClassChooseDialog extends FrameDialog {

    private FrameLayout closeLayout;
    private TextView titleText;
    private TextView confirmText;
    private ListView listView;

    private DialogListNewAdapter adapter;

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(),
                R.layout.dialog_common_selected_list, null);
        closeLayout = (FrameLayout) view.findViewById(R.id.layout_close);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        listView = (ListView) view.findViewById(R.id.dialog_common_list);
        adapter = new DialogListNewAdapter(getActivityIn());
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Confirm reports result code 0 and close reports 1 through dialogListener. Neither handler
     * dismisses the dialog itself, so the caller decides what happens next.
     */
    public void setupDialog(String title, List<String> data,
                            final AdapterView.OnItemClickListener listener, final DialogUtils.OnDialogListener dialogListener) {
        adapter.setItems(data);
        titleText.setText(title);
        listView.setOnItemClickListener(listener);
        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialogListener.onDialogResult(SummerHolidayShareClassChooseDialog.this, 0);
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialogListener.onDialogResult(SummerHolidayShareClassChooseDialog.this, 1);
            }
        });

        // Replaces the listener set above with a wrapper. The wrapper first forwards the tap to
        // the caller, then moves the selection mark to the tapped row and redraws.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                listener.onItemClick(parent,view,position,id);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter for plain string rows that tracks a single selected row index.
     */
    private static class DialogListNewAdapter extends SingleTypeAdapter<String> {

        /**
         * Starts at 0, so the first row shows as selected before any tap.
         */
        private int selectedPosition = 0;
        public DialogListNewAdapter(Context content) {
            super(content);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is given; otherwise it reuses the
            // ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.dialog_common_list_new_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.dialog_common_list_item_text);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.dialog_common_list_item_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String item = getItem(position);
            viewHolder.titleView.setText(item);

            // Every row is explicitly set to the selected or unselected icon, since a recycled row
            // may still show the icon of another position.
            if (selectedPosition == position) {
                viewHolder.iconView.setImageResource(R.drawable.icon_artical_select);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.icon_artical_unselect);
            }
            return convertView;
        }


        /**
         * Only stores the index. Callers must call notifyDataSetChanged to redraw, as the item tap
         * handler does.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        private class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
        }
    }
}
