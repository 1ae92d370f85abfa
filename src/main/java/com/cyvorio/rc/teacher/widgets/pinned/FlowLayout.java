package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 布局
 */
public class FlowLayout extends ViewGroup{

	/**
	 * Holds at most one view on the left and one on the right. Other children are neither measured
	 * nor laid out here.
	 */
	private View leftView;
	private View rightView;
	
	public FlowLayout(Context context) {
		super(context);
	}
	
	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 左边视图
	 * @param view 视图
	 */
	public void setLeftView(View view){
		leftView = view;
	}
	
	/**
	 * 右边视图
	 * @param view 视图
	 */
	public void setRightView(View view){
		rightView = view;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Super sets this view's own size. Each side view is then measured against the full specs,
		// not against the space the other side leaves.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(leftView != null){
			measureChild(leftView, widthMeasureSpec,
					heightMeasureSpec);
		}
		if(rightView != null){
			measureChild(rightView, widthMeasureSpec,
					heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A side view that is not VISIBLE keeps its previous layout. The right view is aligned to
		// the right edge using its measured width.
		if(leftView != null && leftView.getVisibility() == View.VISIBLE){
			leftView.layout(0, 0, leftView.getMeasuredWidth(),
					leftView.getMeasuredHeight());
		}
		if(rightView != null && rightView.getVisibility() == View.VISIBLE){
			rightView.layout((r - l) - rightView.getMeasuredWidth(), 0,
					r - l,
					rightView.getMeasuredHeight());
		}
	}

}
