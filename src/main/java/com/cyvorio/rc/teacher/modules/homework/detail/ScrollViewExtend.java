/*
 * ScrollView that reports its scroll offset to one listener on each touch event and keeps
 * reporting after the finger lifts. On ACTION_UP it polls getScrollY through a handler until two
 * reads match, so the listener sees where a fling stops. An optional intercept view keeps its own
 * touches, because the scroll view does not intercept events that land inside it.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {

	public static interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	private OnScrollListener scrollListener;
	private int lastScrollY;
	private View interceptView;

	public ScrollViewExtend(Context context) {
		super(context,null);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int scrollY = ScrollViewExtend.this.getScrollY();

			// Re-polls every 5 ms while the offset keeps changing; the listener is called on each
			// poll, including the final unchanged one.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}

			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		}

	};

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			// Also stores the offset as the baseline the handler compares against after the finger
			// lifts.
			lastScrollY = this.getScrollY();
			scrollListener.onScroll(lastScrollY);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// First check after a 20 ms delay; if the view has not moved by then, the polling ends
			// after one report.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture to the child, so dragging inside that view never
		// scrolls this container.
		if (interceptView != null && isTouchInView(interceptView, ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setInterceptView(View v) {
		interceptView = v;
	}

	public View getInterceptView(){
		return interceptView;
	}
	
	private boolean isTouchInView(View v, MotionEvent ev) {
		float x = ev.getRawX();
		float y = ev.getRawY();
		int[] bounds = new int[2];
		v.getLocationOnScreen(bounds);
		int left = bounds[0];
		int right = left + v.getWidth();
		int top = bounds[1];
		int bottom = top + v.getHeight();

		// Raw screen coordinates are compared with the view's on-screen rectangle using strict
		// bounds, e.g. left 100 and width 50 accept x from just above 100 to just below 150.
		return (left < x && x < right) && (top < y && y < bottom);
	}

}
