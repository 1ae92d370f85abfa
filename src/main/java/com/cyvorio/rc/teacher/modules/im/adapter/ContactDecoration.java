/*
 * An item decoration that sets the top and bottom offsets to a converted 0dp, which adds no space
 * between rows.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class ContactDecoration extends RecyclerView.ItemDecoration {
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.top = UIUtils.dip2px(0.0F);
		outRect.bottom = UIUtils.dip2px(0.0F);
	}
}
