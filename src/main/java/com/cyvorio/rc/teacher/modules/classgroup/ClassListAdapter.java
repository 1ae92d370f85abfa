package com.cyvorio.rc.teacher.modules.classgroup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.CircleHintView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

/**
 * Adapter for the class list rows. Rows are reused through a ViewHolder kept in the row's tag, so
 * any view state set here has to be set again on every call, or a reused row keeps the previous
 * class's state.
 */
public class ClassListAdapter extends SingleTypeAdapter<ClassItem> {

    protected ClassListAdapter() {
        super(null);
    }

    class ViewHolder {
        public ImageView headPhoto;
        public View transferFlag;
        public TextView className;
        public TextView studentCount;
        public TextView grade;
        public TextView classCode;
        public TextView statusText;
        public View dividerLine;
        public View dividerBottom;
        public View dividerTop;
        public CircleHintView hintView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_class_list_item, null);
            holder = new ViewHolder();
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.class_list_item_head_photo);
            holder.transferFlag = (View) convertView.findViewById(R.id.class_list_item_transfer_newclass_flag);
            holder.className = (TextView) convertView.findViewById(R.id.class_list_item_classname);
            holder.studentCount = (TextView) convertView.findViewById(R.id.class_list_item_stu_count);
            holder.grade = (TextView) convertView.findViewById(R.id.class_list_item_grade);
            holder.classCode = (TextView) convertView.findViewById(R.id.class_list_item_classcode);
            holder.statusText = (TextView) convertView.findViewById(R.id.class_list_item_status_text);
            holder.dividerLine = convertView.findViewById((R.id.class_list_item_devider_line));
            holder.dividerBottom = convertView.findViewById(R.id.item_divider_view_bottom);
            holder.dividerTop = convertView.findViewById(R.id.item_divider_view_top);
            holder.hintView = (CircleHintView) convertView.findViewById(R.id.class_list_item_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row followed by a row with the same transferState gets the thin divider line. The last
        // row of such a run, and the last row of the list, get the bottom divider instead.
        if (hasSameStatusAsNext(position)) {
            holder.dividerLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.dividerLine, View.VISIBLE);
            holder.dividerBottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.dividerBottom, View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.dividerLine, View.GONE);
            holder.dividerBottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.dividerBottom, View.VISIBLE);
        }

        ClassItem item = getItem(position);
        // Counts above 99 become an ellipsis: 150 shows "···" and 42 shows "42". A count of zero
        // or less hides the badge.
        if (item.unreadCount > 99) {
            holder.hintView.setText("···");
        } else {
            holder.hintView.setText(item.unreadCount + "");
        }
        holder.hintView.setVisibility(item.unreadCount <= 0 ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.hintView, item.unreadCount <= 0 ? View.GONE : View.VISIBLE);

        holder.className.setText(item.className);
        holder.studentCount.setText(item.studentCount + "人");
        holder.grade.setText(ClassNameUtils.getGradeName(item.grade));
        holder.classCode.setText(item.classCode + "");
        // Resets to the generic icon first, so a reused row does not keep the previous class's
        // photo while the new one loads.
        holder.headPhoto.setImageResource(R.drawable.icon_class_genric);
        ImageUtil.displayImage(item.classPhoto, holder.headPhoto, R.drawable.icon_class_genric);

        // transferState "0" hides the status text and shows the flag only when this class id is in
        // the locally stored transfer list. "1" shows the status text, chosen by transferMode.
        if (item.transferState.equals("0")) {
            holder.statusText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.statusText, View.GONE);
            // The ids are stored joined by "##". For example, "12##34" flags classes 12 and 34.
            String transferClassIds = PreferencesController.getString("transfer_class_ids");

            if (transferClassIds != null && !TextUtils.isEmpty(transferClassIds)) {
                String[] ids = transferClassIds.split("##");
                // The flag is hidden for each id that does not match. On the first match it is
                // shown and the method returns, so it ends up visible only when classId is in the
                // list.
                for (int i = 0; i < ids.length; ++i) {
                    if (item.classId.equals(ids[i])) {
                        holder.transferFlag.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.transferFlag, View.VISIBLE);
                        return convertView;
                    }
                    holder.transferFlag.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.transferFlag, View.GONE);
                }
            } else {
                holder.transferFlag.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.transferFlag, View.GONE);
            }

        } else if (item.transferState.equals("1")) {
            holder.statusText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.statusText, View.VISIBLE);
            if (item.transferMode == 0) {
                holder.statusText.setText("转移中");
            } else if (item.transferMode == 1) {
                holder.statusText.setText("待接收");
            }
        }

        return convertView;
    }

    /**
     * Returns true only when this row and the next both exist and share a transferState. Returns
     * false for the last row and for any position out of range.
     */
    private boolean hasSameStatusAsNext(int currPosition) {
        if (currPosition < 0 || currPosition + 1 >= getItems().size()) {
            return false;
        }

        ClassItem currItem = getItem(currPosition);
        ClassItem nextItem = getItem(currPosition + 1);

        if (currItem != null && nextItem != null) {
            return currItem.transferState.equals(nextItem.transferState);
        } else {
            return false;
        }
    }
}
