/*
 * Adapter for the class list: each row shows the class icon, a bold name and a
 * grade-and-student-count line, and one row index is remembered as the selection. A row click does
 * not select anything itself; it passes the position to the OnItemSelectedListener. The owner then
 * calls setSelectedPosition to store the index and redraw, and getSelectedItem reads the chosen
 * ClassItem back. The mode field decides whether rows are checked against per-subject availability
 * flags.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.List;

public class SelectClassListAdapter extends SingleTypeAdapter<ClassItem> {

    /**
     * -1 means no selection, and getSelectedItem returns null for it.
     */
    private int selectedPosition = -1;

    /**
     * 0 draws every row as selectable; 1 runs isItemAvailable and disables rows that fail the
     * check.
     */
    private int mode = 0;
    private String subject;

    public SelectClassListAdapter(Context context) {
        super(context);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is made once per inflated view and kept as its tag, so recycled views skip
        // the findViewById lookups.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_practice_select_class_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.classIcon = (ImageView) convertView.findViewById(R.id.iv_class_icon);
            viewHolder.className = (TextView) convertView.findViewById(R.id.tv_class);
            viewHolder.gradeCountText = (TextView) convertView.findViewById(R.id.tv_grade_stu_count);
            viewHolder.labelIcon = (ImageView) convertView.findViewById(R.id.iv_item_label);
            viewHolder.itemBackground = convertView.findViewById(R.id.rl_item_bg);
            viewHolder.cannotAssignText = (TextView) convertView.findViewById(R.id.iv_item_can_not_assign);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ClassItem data = getItem(position);

        ImageUtil.displayImage(data.iconUrl, viewHolder.classIcon, R.drawable.icon_class_genric);

        viewHolder.className.getPaint().setFakeBoldText(true);
        viewHolder.className.setText(data.className);
        // For example, grade 3 with 40 students gives "3年级   40人".
        viewHolder.gradeCountText.setText(data.grade + "年级   " + data.studentCount + "人");

        // Enabled state and both visibilities are set in every branch because recycled rows keep
        // whatever state the previous item left on them.
        if (mode == 1) {
            boolean isItemAvailable = isItemAvailable(data, subject);
            if(isItemAvailable){
                viewHolder.itemBackground.setEnabled(true);
                viewHolder.labelIcon.setVisibility(View.VISIBLE);
                viewHolder.cannotAssignText.setVisibility(View.GONE);
                viewHolder.itemBackground.setSelected(selectedPosition == position);
                viewHolder.labelIcon.setSelected(selectedPosition == position);
            }else{
                viewHolder.itemBackground.setEnabled(false);
                viewHolder.labelIcon.setVisibility(View.GONE);
                viewHolder.cannotAssignText.setVisibility(View.VISIBLE);

            }

        } else {
            viewHolder.itemBackground.setEnabled(true);
            viewHolder.labelIcon.setVisibility(View.VISIBLE);
            viewHolder.cannotAssignText.setVisibility(View.GONE);
            viewHolder.itemBackground.setSelected(selectedPosition == position);
            viewHolder.labelIcon.setSelected(selectedPosition == position);
        }

        // A new listener is made on each bind, capturing the current position, so a recycled view
        // reports the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Maps a subject code to the item's matching flag; any unlisted code gives false, and subject
     * must not be null because switching on a null String throws NullPointerException.
     */
    protected boolean isItemAvailable(ClassItem classItem, String subject){
        boolean isAvailable = false;
        switch (subject) {
            case "0":
                isAvailable = classItem.availableForSubject0;
                break;
            case "2":
                isAvailable = classItem.availableForSubject2;
                break;
            case "1":
                isAvailable = classItem.availableForSubject1;
                break;
            case "10":
                isAvailable = classItem.availableForSubject10;
                break;
        }
        return isAvailable;
    }

    class ViewHolder {
        public ImageView classIcon;
        public TextView className;
        public TextView gradeCountText;
        public ImageView labelIcon;
        public View itemBackground;
        public TextView cannotAssignText;
    }

    /**
     * Logs an analytics event, stores the index and redraws all rows so the previous highlight is
     * cleared.
     */
    public void setSelectedPosition(int index) {
        UmengUtils.onEvent(UmengUtils.revisionGroupRange);
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<ClassItem> items) {
        selectedPosition = -1;
        super.setItems(items);
    }

    /**
     * Returns null when nothing is selected; otherwise the stored index must still fit the current
     * items.
     */
    public ClassItem getSelectedItem() {
        if (selectedPosition >= 0) {
            return getItem(selectedPosition);
        }
        return null;
    }

    private OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
