/*
 * Draws one-pixel lines around each RecyclerView child that is currently attached. Because they
 * are drawn in onDrawOver, the lines sit on top of the items. The column is taken as the child's
 * index modulo 3, which suits a three-column grid.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.rc.teacher.R;

/**
 * @Des 每个item周边有一根线
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

		// A new Paint is created and its color is looked up on every draw pass.
		Paint drawPaint = new Paint();
		drawPaint.setColor(parent.getContext().getResources().getColor(R.color.color_profile_line_bg));
		drawPaint.setStrokeWidth(1.0f);
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {

			View view = parent.getChildAt(i);
			// getX and getY include any translation, so the lines follow items while they animate.
			// This is why the API-level annotation is present.
			float left = view.getX();
			float top = view.getY();
			int width = view.getWidth();
			int height = view.getHeight();
			// For example, child index 4 gives pos 1, the middle column, which draws all four
			// sides. The left column leaves out its left edge and the right column its right edge,
			// so the outer border of the grid stays open.
			int pos = i % 3;
			if (pos == 0) {// 最左列,向右、向下绘制
				c.drawLine(left, top, left + width, top, drawPaint);// 上
				c.drawLine(left + width, top, left + width, top + height, drawPaint);// 右
				c.drawLine(left, top + height, left + width, top + height, drawPaint);// 下
			} else if (pos == 2) {// 最右列,向左、向下绘制
				c.drawLine(left, top, left + width, top, drawPaint);// 上
				c.drawLine(left, top + height, left + width, top + height, drawPaint);// 下
				c.drawLine(left, top, left, top + height, drawPaint);// 左
			} else {// 中间列,向左、向右、向下绘制
				c.drawLine(left, top, left, top + height, drawPaint);// 左
				c.drawLine(left, top, left + width, top, drawPaint);// 上
				c.drawLine(left + width, top, left + width, top + height, drawPaint);// 右
				c.drawLine(left, top + height, left + width, top + height, drawPaint);// 下
			}

		}

		super.onDrawOver(c, parent, state);
	}

}
