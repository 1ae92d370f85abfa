/*
 * Binds ClassItem rows for a ListView in which classes are picked for homework, using a Holder
 * cached in each row's tag so recycled rows skip the view lookups. Each bind derives the row's
 * whole state from the item and from the ListView's checked positions: a badge, a greyed suffix
 * when assigned, either a check icon or a status label, and a divider whose indent depends on
 * whether the row is last. When rangeMode is 1, checked rows also show a range area whose click
 * goes to the OnAssignRangeClickListener. The ListView given to the constructor is where the check
 * state is read from.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.TagView;

/**
 * 推送作业的班级列表。
 */
public class ClassListAdapter extends SingleTypeAdapter<ClassItem> {

    /**
     * When false, rows that would be selectable hide the check icon and have their item layout
     * disabled; rows showing a status label are unaffected.
     */
    private boolean checkable = true;

    /**
     * Gives the size for each row's divider. Every row gets its own LayoutParams of this size
     * before its leftMargin is set.
     */
    protected RelativeLayout.LayoutParams dividerParams;

    /**
     * The divider template is full width and one pixel high; the ListView is kept because getView
     * reads isItemChecked for each position.
     */
    public ClassListAdapter(Context context, ListView listview) {
        super(context);
        listView = listview;
        dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * Only read in getView, so rows already drawn keep their old state until they are bound again.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * View references for one inflated row, stored as the row's tag; EnClassListAdapter reads
     * rangeLayout from it after the base bind.
     */
    class Holder {
        public View rangeLayout;
        public TagView tagView;
        public ImageView icon;
        public ImageView photo;
        public TextView className;
        public TextView gradeName;
        public ImageView checkIcon;
        public TextView transferText;
        public View divider;
        public View newTaskBadge;
        public View itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A null convertView means a fresh row, so it is inflated and its views cached in the tag;
        // otherwise the cached Holder is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.layout_assign_select_class, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.newuser_task_icon);
            holder.photo = (ImageView) convertView.findViewById(R.id.class_photo);
            holder.className = (TextView) convertView.findViewById(R.id.assign_class_item_classname_text);
            holder.gradeName = (TextView) convertView.findViewById(R.id.assign_grade_item_gradename_text);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.assign_class_item_img);
            holder.transferText = (TextView) convertView.findViewById(R.id.assign_class_item_transfer);
            holder.divider = convertView.findViewById(R.id.item_devider);
            holder.newTaskBadge = convertView.findViewById(R.id.assign_class_item_new_task);
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.rangeLayout = convertView.findViewById(R.id.rl_assign_range);
            holder.tagView = (TagView) convertView.findViewById(R.id.tag_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ClassItem item = getItem(position);
        // Each view's visibility is set in every branch because a recycled row may still carry
        // another item's state; VdsAgent is told of each visibility change alongside the view.
        if (item.newUserTask == 1) {
            holder.newTaskBadge.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.newTaskBadge, View.VISIBLE);
        } else {
            holder.newTaskBadge.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.newTaskBadge, View.GONE);
        }

        // Reset to enabled first; only the non-checkable branch below disables it, so a recycled
        // row that was disabled becomes enabled again unless this item reaches that branch.
        holder.itemLayout.setEnabled(true);
        if (item.isAssigned) {
            SpannableString spannableString = new SpannableString(item.className + " (已布置)");
            // The colour span starts at the end of the class name, so only the appended suffix is
            // greyed; for a name of length 4 the span covers index 4 to the end.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_bfbfbf)), item.className.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.className.setText(spannableString);
        } else {
            holder.className.setText(item.className);
        }
        holder.gradeName.setText(ClassNameUtils.getGradeName(item.grade));
        // isProp is compared with the string "1"; any other value, including null, hides the icon.
        holder.icon.setVisibility("1".equals(item.isProp) ? View.VISIBLE : View.GONE);
        ImageUtil.displayRoundImage(item.classPhoto, holder.photo, R.drawable.icon_class_genric);

        // A row is selectable only when transferState is not "1" and the item is not published;
        // otherwise it shows a status label in place of the check icon. The check icon's selected
        // state mirrors the ListView's checked position, not a field on the item.
        if (!TextUtils.equals("1", item.transferState) && !item.isPublish) {
            holder.transferText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.transferText, View.GONE);
            if (checkable) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setSelected(listView.isItemChecked(position));
            } else {
                holder.itemLayout.setEnabled(false);
                holder.checkIcon.setVisibility(View.GONE);
            }
            convertView.setBackgroundResource(R.drawable.popup_list_item_bg);
        } else {
            holder.transferText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.transferText, View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
            // Resource 0 clears the background, so rows with a status label lose the list item
            // background drawable.
            convertView.setBackgroundResource(0);
            // isPublish takes precedence over transferState: an item that has both shows the
            // published label in light grey.
            if (item.isPublish) {
                holder.transferText.setTextColor(0xffc3c3c3);
                holder.transferText.setText("已布置");
            } else {
                holder.transferText.setTextColor(context.getResources().getColor(R.color.blue_default));
                holder.transferText.setText("转移中");
            }
        }
        // A fresh LayoutParams is built per row from the template's size so the margin set here
        // never touches dividerParams or another row. Every row except the last is indented by
        // 13dp; the last runs edge to edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dividerParams.width, dividerParams.height);
        if (position != (getCount() - 1)) {
            params.leftMargin = UIUtils.dip2px(13f);
            holder.divider.setLayoutParams(params);
        } else {
            params.leftMargin = 0;
            holder.divider.setLayoutParams(params);
        }

        // The click listener is set again on each bind so it captures this row's item, not the one
        // a recycled row last showed.
        if (rangeMode == 1) {
            holder.rangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (rangeClickListener != null) {
                        rangeClickListener.onAssignRangeClick(item);
                    }
                }
            });
            // The range area is shown only for rows the ListView currently has checked.
            int rangeVisibility = listView.isItemChecked(position) ? View.VISIBLE : View.GONE;
            holder.rangeLayout.setVisibility(rangeVisibility);
            VdsAgent.onSetViewVisibility(holder.rangeLayout, rangeVisibility);
            // The default label is added to the item's own photoList, so later binds of the same
            // item find it non-empty and add nothing more.
            if (item.photoList.isEmpty()) {
                item.photoList.add("全部学生");
            }
            // Tags come from the first non-empty list among groupNames, selectedGroupNames and
            // photoList, in that order.
            holder.tagView.setTags(!item.groupNames.isEmpty() ? item.groupNames
                    : !item.selectedGroupNames.isEmpty() ? item.selectedGroupNames : item.photoList);
        } else {
            holder.rangeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.rangeLayout, View.GONE);
        }

        return convertView;
    }

    /**
     * Any value other than 1 hides the range area on every row.
     */
    private int rangeMode = 0;

    private OnAssignRangeClickListener rangeClickListener;
    public void setOnAssignRangeClickListener(OnAssignRangeClickListener listener) {
        this.rangeClickListener = listener;
    }

    public void setRangeMode(int mode) {
        rangeMode = mode;
    }

    public interface OnAssignRangeClickListener {
        void onAssignRangeClick(ClassItem item);
    }

    /**
     * Read in getView for each row's checked state.
     */
    protected ListView listView;
    
}
