package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.SSAdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.DetailTitleBean;

/**
 * Shows a title row with an optional icon, whose drawable resource id is read from the bean's
 * order field, and title and subtitle texts that are hidden when empty.
 */
public class DetailTitleViewHolder extends DetailBaseViewHolder<DetailTitleBean> {

	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;


	public DetailTitleViewHolder(SSAdapterBehavior adapter, View itemView) {
		super(adapter, itemView);
	}

	@Override
	protected void initView() {
		iconView = findView(R.id.image_icon);
		titleView = findView(R.id.text_title);
		contentView = findView(R.id.text_content);
	}

	@Override
	protected void onBindData(int position, DetailTitleBean data) {
		// Both 0 and -1 mean no icon and hide the view; any other value, such as a drawable id, is
		// passed to setImageResource.
		if (data.order == 0 || data.order == -1){
			iconView.setVisibility(View.GONE);
		}else {
			// Any exception from setImageResource is ignored, and the icon is made visible either
			// way.
			try {
				iconView.setImageResource(data.order);
			}catch (Exception e){

			}
			iconView.setVisibility(View.VISIBLE);
		}
		// TextUtils.isEmpty treats null and empty alike, so a null title hides the view instead of
		// calling setText.
		if (!TextUtils.isEmpty(data.title)){
			titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
		}else {
            titleView.setVisibility(View.GONE);
        }
		if (!TextUtils.isEmpty(data.subtitle)){
			contentView.setText(data.subtitle);
            contentView.setVisibility(View.VISIBLE);
		}else
            contentView.setVisibility(View.GONE);
	}
}
