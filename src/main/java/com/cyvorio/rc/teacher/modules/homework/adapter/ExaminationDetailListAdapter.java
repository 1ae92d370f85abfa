/*
 * Lists students for an exam in one of two layouts, chosen by viewMode. Mode 2 binds a recyclable
 * row with an optional header, an avatar, a display name and a colour-coded status. Mode 1, the
 * default -1 and any other value inflate a static placeholder row that ignores the item. Display
 * names come first from a studentId-to-remark map read from RemarksTable when the adapter is
 * built, and fall back to the item's userName.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;
import java.util.Map;

/**
 * @Description: 考试详情列表
 */
public class ExaminationDetailListAdapter extends SingleTypeAdapter<OnlineExaminationDetailInfo.ExaminationItem> {
    /**
     * Starts at -1, which getView treats like mode 1 until setViewMode changes it.
     */
    private int viewMode = -1;
    private String headerText;
    private Map<String, String> remarksMap;

    public ExaminationDetailListAdapter(Context context) {
        super(context);
        // The remark map is read once here, and every row lookup uses this copy of the reference.
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public void setItems(List<OnlineExaminationDetailInfo.ExaminationItem> items) {
        super.setItems(items);
    }

    @Override
    public void addItems(List<OnlineExaminationDetailInfo.ExaminationItem> items) {
        // Appends to the list returned by getItems and refreshes; if no list has been set yet, the
        // new items are dropped.
        if (getItems() != null) {
            getItems().addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Expected values are 1 or 2; anything else falls to the placeholder branch in getView.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);
        switch (viewMode) {
            case 1:
                // Inflates a new placeholder on every call and ignores convertView, position and
                // item.
                return createBeforeView();
            case 2:
                return bindIngItemView(item, position, convertView, parent);

            default:
                return createBeforeView();
        }
    }

    /**
     * The placeholder layout carries no data, so nothing is bound after inflation.
     */
    private View createBeforeView() {
        return View.inflate(context, R.layout.layout_examination_before_item_view, null);
    }

    private View bindIngItemView(final OnlineExaminationDetailInfo.ExaminationItem item, int position,
                                 View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when none is recycled; the holder stores its five views
            // as the tag for later reuse.
            convertView = View.inflate(context, R.layout.layout_examination_ing_item_view, null);
            holder = new ViewHolder();

            holder.itemHeader = (TextView) convertView.findViewById(R.id.item_header);
            holder.userHeaderImage = (ImageView) convertView.findViewById(R.id.user_header_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userStatus = (TextView) convertView.findViewById(R.id.user_status);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Header TextView的设置
        if (!TextUtils.isEmpty(headerText) && position == 0) {
            // The header appears only on the first row, and only when headerText is non-empty;
            // every other row hides it, including a recycled former first row.
            holder.itemHeader.setText(headerText);
            holder.headerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.headerLayout, View.VISIBLE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) holder.headerLayout, View.GONE);
        }
        // An empty photo shows the default icon, and a recycled row's pending load is cancelled.
        ImageUtil.displayImage(item.headPhoto, holder.userHeaderImage,
                R.drawable.icon_class_genric);
        // A non-empty remark for the student's id wins over userName. For example, the map {"s1":
        // "Amy"} with studentId "s1" and userName "Li" shows "Amy". With no remark and no userName
        // the name is cleared, so a recycled row does not show a stale name.
        if (TextUtils.isEmpty(remarksMap.get(item.studentId))) {
            if (!TextUtils.isEmpty(item.userName)) {
                holder.userName.setText(item.userName);
            } else {
                holder.userName.setText("");
            }
        } else {
            holder.userName.setText(remarksMap.get(item.studentId));
        }

        // 考试状态
        if (!TextUtils.isEmpty(item.remark)) {
            holder.userStatus.setText(item.remark);
            // Colours depend on an exact match of the remark text: "已交卷" uses the submit colour,
            // "作答中" the doing colour, and any other non-empty text the notIn colour.
            if (item.remark.equals("已交卷")) {
                holder.userStatus.setTextColor(context.getResources().getColor(R.color.color_exam_submit));
            } else if (item.remark.equals("作答中")) {
                holder.userStatus.setTextColor(context.getResources().getColor(R.color.color_exam_doing));
            } else {
                holder.userStatus.setTextColor(context.getResources().getColor(R.color.color_exam_notIn));
            }
        } else {
            // An empty remark clears the text but leaves whatever colour the recycled row last
            // had.
            holder.userStatus.setText("");
        }
        return convertView;
    }

    /**
     * Holds the five views of an in-progress row so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView itemHeader;
        ImageView userHeaderImage;
        TextView userName;
        TextView userStatus;
        LinearLayout headerLayout;
    }
}
