/*
 * A ViewPager that reports horizontal swipes to a listener while still paging normally. The
 * gesture is judged from the x distance between ACTION_DOWN and ACTION_UP.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewpager extends ViewPager {
    private OnViewPagerTouchEvent touchListener;
    private float downX = 0;

    public TouchViewpager(Context context) {
        super(context);
    }

    public TouchViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (ev.getX() - downX < -100 && null != touchListener) {
                    touchListener.onSwipeLeft();
                }
                if (ev.getX() - downX > 100 && null != touchListener) {
                    touchListener.onSwipeRight();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnViewPagerTouchEventListener(OnViewPagerTouchEvent listener) {
        touchListener = listener;
    }

    public interface OnViewPagerTouchEvent {
        void onSwipeLeft();

        void onSwipeRight();
    }
}
