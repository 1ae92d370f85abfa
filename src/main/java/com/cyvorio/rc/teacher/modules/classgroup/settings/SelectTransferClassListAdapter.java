/*
 * Backs the class picker list. It binds each ClassItem into a recycled row, marks the row at
 * selectedPosition as selected and bold, and forwards row taps to an OnItemSelectedListener.
 * Tapping does not change the selection by itself; in the picker fragment the listener calls
 * setSelectedPosition, which stores the index and redraws. An index of -1 means nothing is chosen,
 * and getSelectedItem then returns null.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class SelectTransferClassListAdapter extends SingleTypeAdapter<ClassItem> {

    private OnItemSelectedListener listener;
    /**
     * -1 means no selection; setItems resets it so that an old index never points into a new list.
     */
    private int selectedPosition = -1;

    public SelectTransferClassListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated, and its child views are cached in a ViewHolder tag, only when no
        // recycled view is given; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_stransfer_class, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.rowView = convertView.findViewById(R.id.rl_item);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_class_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.tv_class_id);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ClassItem classItem = getItem(position);
        ImageUtil.displayImage(classItem.classIcon, viewHolder.iconView, R.drawable.icon_class_genric);

        // The bold flag is set on every bind because a recycled row keeps the paint flag of the
        // item it showed before.
        viewHolder.idView.getPaint().setFakeBoldText(selectedPosition == position);
        viewHolder.idView.setText("群号：" + classItem.classCode);

        // The name is bold in every row, unlike the other three texts, which turn bold only for
        // the selected position.
        viewHolder.nameView.getPaint().setFakeBoldText(true);
        viewHolder.nameView.setText(classItem.className);

        viewHolder.gradeView.getPaint().setFakeBoldText(selectedPosition == position);
        viewHolder.gradeView.setText(classItem.grade + "年级");

        viewHolder.numView.getPaint().setFakeBoldText(selectedPosition == position);
        viewHolder.numView.setText(classItem.studentCount + "人");

        // setSelected lets state-dependent drawables or colours in the row layout show the choice,
        // and it is also cleared on rebind for the same recycling reason.
        viewHolder.nameView.setSelected(selectedPosition == position);
        viewHolder.rowView.setSelected(selectedPosition == position);

        // A listener is attached on each bind so that the captured position matches the item a
        // recycled row now shows.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        return convertView;
    }

    /**
     * notifyDataSetChanged redraws the visible rows, so the previous row loses its highlight and
     * the new one gains it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<ClassItem> data) {
        selectedPosition = -1;
        super.setItems(data);
    }

    /**
     * Returns null for -1; a non-negative index is returned as getItem gives it.
     */
    public ClassItem getSelectedItem() {
        if (selectedPosition >= 0) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    class ViewHolder {
        public View    rowView;
        public ImageView iconView;
        public TextView  idView;
        public TextView  nameView;
        public TextView  gradeView;
        public TextView  numView;
    }
}
