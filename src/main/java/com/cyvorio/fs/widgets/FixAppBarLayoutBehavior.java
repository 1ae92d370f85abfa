/*
 * Extends the stock AppBarLayout behaviour so that each touch-down first stops any fling still
 * running, then falls through to the normal intercept logic. The fling scroller is read by
 * reflection from a private field named "mScroller", looked up two superclasses above the runtime
 * class.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 修复 AppBarLayout 嵌套滚动冲突的 Behavior
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
	public FixAppBarLayoutBehavior() {
		super();
	}

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
		return interceptTouchAndAbortFling(parent, child, ev);
	}

	/**
	 * 拦截 MotionEvent.ACTION_DOWN 并停止 Fling
	 */
	public boolean interceptTouchAndAbortFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// If the field cannot be read, null comes back and only the default intercept runs.
			Object o = getSuperPrivateField(this, "mScroller");
			if (o != null && o instanceof OverScroller) {
				((OverScroller) o).abortAnimation();
			}
		}

		return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, event);
	}

	/**
	 * 通过反射访问超类的私有属性
	 */
	private Object getSuperPrivateField(Object object, String fieldName) {
		Object targetField = null;
		try {
			// Looks exactly two levels above the runtime class; any failure is printed and null is
			// returned.
			Field field = object.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
			field.setAccessible(true);
			targetField = field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return targetField;
	}
}
