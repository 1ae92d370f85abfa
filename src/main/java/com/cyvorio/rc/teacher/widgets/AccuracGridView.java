/*
 * A GridView whose height grows to fit all of its rows. onMeasure swaps the height spec for
 * AT_MOST with a very large size, so the grid measures every row instead of a bounded viewport.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * 高度按内容全部展开的GridView
 */
public class AccuracGridView extends GridView {

	public AccuracGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AccuracGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccuracGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits packed
		// into a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
			int arg4) {
		super.onLayout(arg0, arg1, arg2, arg3, arg4);

	}

}
