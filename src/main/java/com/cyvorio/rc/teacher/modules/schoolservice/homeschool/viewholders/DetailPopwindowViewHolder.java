/*
 * Holder typed to PopwindowBean whose init and bind hooks do nothing, so binding only records
 * position and data in the base class.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders;

import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.PopwindowBean;

public class DetailPopwindowViewHolder extends DetailBaseViewHolder<PopwindowBean> {

	protected DetailPopwindowViewHolder() {
		super(null, null);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onBindData(int position, PopwindowBean data) {
	}
}
