/*
 * Lists evaluation records for class members. Each row shows the tag name and icon, a score circle
 * coloured by sign, and a line of the form "time 评价给 name". The line uses the student's local
 * remark when one exists, and adds a whole-class mark when the record covers the full class. The
 * delete icon opens ClassReportDeleteDialog, and confirming there forwards this row's record to
 * the listener set through setOnDeleteListener.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberReportInfos.OnlineClassMemberReportInfo;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassReportDeleteDialog;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassReportDeleteDialog.OnSelectDeleteClickListener;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.Map;

public class ClassMemberReportAdapter extends SingleTypeAdapter<OnlineClassMemberReportInfo> {

	static class ViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView pointView;
        public ImageView avatarView;
        public ImageView deleteView;
    }

	/**
	 * Loaded once in the constructor, so remarks changed afterwards show only in a newly created
	 * adapter.
	 */
	private Map<String, String> remarkMap;
    private OnSelectDeleteClickListener deleteListener;

	public ClassMemberReportAdapter(Context context) {
		super(context);
        remarkMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and stores its views in a ViewHolder tag. Recycled rows
		// reuse that tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(this.context, R.layout.layout_class_member_report_item,
                    null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_report_image);
			holder.pointView = (TextView) convertView.findViewById(R.id.tv_report_point);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_report_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_report_time);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_report_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final OnlineClassMemberReportInfo info = getItem(position);
		holder.titleView.setText(info.tagName);
		ImageUtil.displayImage(info.tagIcon, holder.avatarView, R.drawable.default_headphoto_img);
        // Concatenating with "" avoids setText(int) treating the score as a resource id. The
        // circle is blue above 0, red below 0 and grey at 0.
        holder.pointView.setText(info.tagScore + "");
        if (info.tagScore > 0) {
            holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_00b0ff_stroke_1);
        } else if (info.tagScore < 0) {
            holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_ff6666_stroke_1);
        } else {
            holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_c1c1c1_stroke_1);
        }
        // addTime is multiplied by 1000 before formatting, converting seconds to milliseconds.
        String timeStr = DateUtils.formatTime(info.addTime * 1000);
        // With a remark "小明", the line reads "<time> 评价给小明". Without a remark, studentName is used
        // instead.
        String pointStr = TextUtils.isEmpty(remarkMap.get(info.studentId)) ? (timeStr + " 评价给" + info.studentName) : (timeStr + " 评价给" + remarkMap.get(info.studentId));
        if (info.isAllStudent) {
            pointStr += "(全班评价)";
        } else {
            pointStr += "";
        }
		holder.timeView.setText(pointStr);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // context is cast to Activity, so the adapter must be built with an Activity
                // context or this click throws ClassCastException.
                ClassReportDeleteDialog dialog = FrameDialog
                        .create((Activity) context, ClassReportDeleteDialog.class, 0, 0,
                                DialogFragment.AnimStyle.STYLE_BOTTOM, null);
                dialog.setAlign(12);
                dialog.setOnSelectDeleteClickListener(new OnSelectDeleteClickListener() {
                    @Override
                    public void onSelectDelete(OnlineClassMemberReportInfo selectedInfo) {
                        if (deleteListener != null) {
                            // Forwards the record captured for this row, not the selectedInfo
                            // argument the dialog passes in.
                            deleteListener.onSelectDelete(info);
                        }
                    }
                });
                // The dialog is built and shown again on every tap of the delete icon.
                dialog.show(null);
            }
        });
		return convertView;
	}

    public void setOnDeleteListener(OnSelectDeleteClickListener listener) {
        deleteListener = listener;
    }

}
