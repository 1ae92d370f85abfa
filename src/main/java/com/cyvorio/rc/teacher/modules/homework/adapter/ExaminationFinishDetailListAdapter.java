/*
 * Binds each student's result in a finished exam. A row can carry a group header with a notice
 * icon, an order number, an avatar, a display name, a correct-rate line and a score. Rows with
 * neither rightRate nor rate are labelled "未参与" and get no click handling. Other rows pass their
 * item to NoticeListener.onItemClick when tapped. The notice icon chooses a callback by reading
 * the header text at click time. Names prefer a remark loaded once from RemarksTable in the
 * constructor.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;
import java.util.Map;

/**
 * @Description: 已结束考试详情
 */
public class ExaminationFinishDetailListAdapter extends SingleTypeAdapter<OnlineExaminationDetailInfo.ExaminationItem> {
    /**
     * Maps studentId to a remark name that replaces userName when non-empty.
     */
    private Map<String, String> remarksMap;
    /**
     * Receives row taps and notice-icon taps; it must be set before any row is tapped.
     */
    private NoticeListener noticeListener;

    public ExaminationFinishDetailListAdapter(Context context) {
        super(context);
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public void setItems(List<OnlineExaminationDetailInfo.ExaminationItem> items) {
        super.setItems(items);
    }

    @Override
    public void addItems(List<OnlineExaminationDetailInfo.ExaminationItem> items) {
        // Appends to the current list and refreshes; when no list is set yet the items are
        // ignored.
        if (getItems() != null) {
            getItems().addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Set this before the list can be tapped, since both click handlers call it without checks.
     */
    public void setNoticeListener(NoticeListener noticeListener) {
        this.noticeListener = noticeListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when none is recycled, and its ten views are cached in
            // the holder tag.
            convertView = View.inflate(context, R.layout.layout_examination_after_item_view, null);
            holder = new ViewHolder();
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            holder.itemHeader = (TextView) convertView.findViewById(R.id.item_header);
            holder.itemIndex = (TextView) convertView.findViewById(R.id.item_index);
            holder.userHeaderImage = (ImageView) convertView.findViewById(R.id.user_header_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userRightRate = (TextView) convertView.findViewById(R.id.user_right_rate);
            holder.userRate = (TextView) convertView.findViewById(R.id.user_rate);
            holder.noticeIcon = (ImageView) convertView.findViewById(R.id.notice_icon);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.ic_arrow);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);

        // 标题
        if (!TextUtils.isEmpty(item.groupTitle)) {
            // A non-empty groupTitle starts a new section. Its notice icon is hidden when the
            // title contains "未参与" and shown otherwise.
            holder.headerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.headerLayout, View.VISIBLE);
            holder.itemHeader.setText(item.groupTitle);
            if (item.groupTitle.contains("未参与")) {
                holder.noticeIcon.setVisibility(View.GONE);
            } else {
                holder.noticeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) holder.headerLayout, View.GONE);
        }
        // Only positive order ids are shown; 0 or a negative id leaves the index blank.
        if (item.orderId > 0) {
            holder.itemIndex.setText(String.valueOf(item.orderId));
        } else {
            holder.itemIndex.setText("");
        }
        // An empty photo shows the default icon, and a recycled row's pending load is cancelled.
        ImageUtil.displayImage(item.headPhoto, holder.userHeaderImage,
                R.drawable.icon_class_genric);
        if (TextUtils.isEmpty(remarksMap.get(item.studentId))) {
            if (!TextUtils.isEmpty(item.userName)) {
                holder.userName.setText(item.userName);
            } else {
                holder.userName.setText("");
            }
        } else {
            holder.userName.setText(remarksMap.get(item.studentId));
        }
        if (!TextUtils.isEmpty(item.rightRate)) {
            // rightRate and a "%" sign are passed as the two arguments of the
            // examination_right_rate format string.
            holder.userRightRate.setText(String.format(context.getString(R.string.examination_right_rate), item.rightRate, "%"));
        } else {
            holder.userRightRate.setText("");
        }
        if (!TextUtils.isEmpty(item.totalScore)) {
            // The score gets the "分" suffix, so "85" shows as "85分"; an empty score clears the
            // text.
            holder.userRate.setText(item.totalScore + "分");
        } else {
            holder.userRate.setText("");
        }
        // 是否参与了考试
        if (TextUtils.isEmpty(item.rightRate) && TextUtils.isEmpty(item.rate)) {
            // Participation is judged by rightRate and rate, not totalScore, and this label
            // overwrites the score text set just above. An item with an empty rightRate but a
            // non-empty rate still counts as having taken part.
            holder.userRate.setText("未参与");
            holder.userRightRate.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) holder.userRightRate, View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
            // Clearing the listener matters on recycled rows; otherwise a non-participant row
            // would still open the previous student's item.
            holder.itemLayout.setOnClickListener(null);
        } else {
            holder.userRightRate.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.userRightRate, View.VISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // The anonymous listener captures this row's final item, so a tap reports the student
            // currently bound here.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    noticeListener.onItemClick(item);
                }
            });
        }

        // A final copy of the holder lets the icon listener read the header text when it is tapped
        // rather than when it is bound.
        final ViewHolder finalHolder = holder;
        holder.noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // "已提交" is checked before "补考", so a header containing both calls only
                // onSubmitCountClick. A header containing neither does nothing.
                String level = finalHolder.itemHeader.getText().toString();
                if (level.contains("已提交")) {
                    noticeListener.onSubmitCountClick();
                } else if (level.contains("补考")) {
                    noticeListener.onMakeupClick();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the views of one result row for reuse.
     */
    class ViewHolder {
        LinearLayout headerLayout;
        TextView itemHeader;
        TextView itemIndex;
        ImageView userHeaderImage;
        TextView userName;
        TextView userRate;
        TextView userRightRate;
        ImageView noticeIcon;
        ImageView arrowIcon;
        RelativeLayout itemLayout;
    }

    /**
     * Callbacks for the submitted-count notice, the makeup notice and a tap on a participating
     * student's row.
     */
    public interface NoticeListener {
        void onSubmitCountClick();

        void onMakeupClick();

        void onItemClick(OnlineExaminationDetailInfo.ExaminationItem item);
    }
}
