/*
 * Binds a remind row: loads the user's avatar through ImageFetcher, sets the user name, and tags
 * the call view with the row position.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.SSAdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OneKeyRemindBean;

public class OneKeyRemindViewHolder extends DetailBaseViewHolder<OneKeyRemindBean> {

	private ImageView avatarView;
	private TextView titleView;
	private View callView;

	public OneKeyRemindViewHolder(SSAdapterBehavior adapter, View itemView) {
		super(adapter, itemView);
	}

	@Override
	protected void initView() {
		avatarView = findView(R.id.image_avatar);
		callView = findView(R.id.image_call);
		titleView = findView(R.id.text_title);
	}

	@Override
	protected void onBindData(int position, OneKeyRemindBean data) {
		ImageFetcher.getInstance().loadImage(data.headPic, avatarView, R.drawable.teacher_course_ware_def_icon);
		// The tag is reset on every bind, so code that reads it from the call view gets the
		// position this recycled holder is currently showing.
		callView.setTag(position);
		titleView.setText(data.userName);
	}
}
