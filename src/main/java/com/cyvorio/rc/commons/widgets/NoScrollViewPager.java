/*
 * ViewPager that can block page swipes in one or both horizontal directions and shows a toast tip
 * when a blocked swipe is tried. onInterceptTouchEvent records the down point and refuses to take
 * blocked moves from child views. onTouchEvent drops blocked moves so the pager does not drag.
 * Direction is judged by comparing each move's x with the down point, and once a move is blocked,
 * scrollEnabled keeps the rest of that gesture blocked until it ends.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.xutils.SingleToastUtil;

public class NoScrollViewPager extends ViewPager {
    /**
     * Down point of the current gesture. Set only in onInterceptTouchEvent on ACTION_DOWN, and
     * read by both touch methods and by showTip.
     */
    private float x1;
    private float y1;
    /**
     * Becomes false once onTouchEvent sees a blocked move; later moves of the same gesture are
     * dropped even if the finger turns back.
     */
    boolean scrollEnabled = true;
    /**
     * Codes outside -1..2 match no case, so both touch methods fall back to plain ViewPager
     * behaviour.
     */
    private int forbiddenDirection = -1; // -1:默认 0:从左向右禁止滑 1：从右向左禁止滑 2：双向禁止滑

    /**
     * Text of the toast shown on a blocked swipe; null or empty turns the toast off.
     */
    private String tip;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Drops MOVE events in a blocked direction by returning false before ViewPager sees them, so
     * the page does not follow the finger. Other actions and allowed moves reach ViewPager
     * unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.e("wutong", "onTouch, action: " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The gesture end always reaches ViewPager so a started drag settles, and the next
                // gesture starts unblocked.
                scrollEnabled = true;
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollEnabled) {
                    return false;
                }
                // The difference is positive when the finger is left of the down point. Example:
                // down at x=200 and a move to x=150 give 50, which takes the leftward branch,
                // blocked by codes 0 and 2. A move with no horizontal change gives 0 and takes the
                // rightward branch, blocked by codes 1 and 2.
                if (x1 - ev.getX() > 0) {
                    switch (forbiddenDirection) {
                        case -1:
                            LogUtil.d("wutong", "DEFAULT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            scrollEnabled = true;
                            break;
                        case 0:
                            LogUtil.d("wutong", "LEFT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            LogUtil.d("wutong", "to_left...");
                            scrollEnabled = false;
                            return false;
                        case 1:
                            LogUtil.d("wutong", "RIGHT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            scrollEnabled = true;
                            break;
                        case 2:
                            LogUtil.d("wutong", "BOTH_LEFT_AND_RIGHT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            scrollEnabled = false;
                            return false;
                    }
                } else {
                    switch (forbiddenDirection) {
                        case -1:
                            LogUtil.d("wutong", "DEFAULT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            scrollEnabled = true;
                            break;
                        case 0:
                            LogUtil.d("wutong", "LEFT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            scrollEnabled = true;
                            break;
                        case 1:
                            LogUtil.d("wutong", "RIGHT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            LogUtil.d("wutong", "to_right...");
                            scrollEnabled = false;
                            return false;
                        case 2:
                            LogUtil.d("wutong", "BOTH_LEFT_AND_RIGHT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            scrollEnabled = false;
                            return false;
                    }
                }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returning false for a blocked move keeps ViewPager from taking the gesture away from its
     * children, so they keep receiving it. Allowed moves use the normal ViewPager decision.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtil.d("wutong", "onInterceptTouchEvent, action: " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored here because the intercept step runs on ACTION_DOWN before the event goes
                // to a child; onTouchEvent relies on these values.
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same direction rule as in onTouchEvent, measured from the stored down point
                // rather than from the previous move.
                if (x1 - ev.getX() > 0) {
                    switch (forbiddenDirection) {
                        case -1:
                            LogUtil.d("wutong", "DEFAULT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            return super.onInterceptTouchEvent(ev);
                        case 0:
                            LogUtil.d("wutong", "LEFT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            LogUtil.d("wutong", "to_left...");
                            return false;
                        case 1:
                            LogUtil.d("wutong", "RIGHT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            return super.onInterceptTouchEvent(ev);
                        case 2:
                            LogUtil.d("wutong", "BOTH_LEFT_AND_RIGHT..to_left..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            return false;
                    }
                } else {
                    switch (forbiddenDirection) {
                        case -1:
                            LogUtil.d("wutong", "DEFAULT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            return super.onInterceptTouchEvent(ev);
                        case 0:
                            LogUtil.d("wutong", "LEFT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            return super.onInterceptTouchEvent(ev);
                        case 1:
                            LogUtil.d("wutong", "RIGHT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            LogUtil.d("wutong", "to_right...");
                            return false;
                        case 2:
                            LogUtil.d("wutong", "BOTH_LEFT_AND_RIGHT..to_right..x1 - ev.getX() = " + (x1 - ev.getX())
                                    + ",,x1 = " + x1 + ",,ev.getX() = " + ev.getX());
                            showTip(ev);
                            return false;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Takes one of the codes listed on forbiddenDirection. The field is read on each touch event,
     * so a change also applies to a gesture already in progress.
     */
    public void setForbidenDirection(int direction) {
        this.forbiddenDirection = direction;
    }

    /**
     * Shows the tip only when the move is more horizontal than vertical, so a mostly vertical drag
     * in a blocked direction shows nothing. Example: down at (100,100) and a move to (60,110) give
     * 40 across against 10 down, so the toast shows. It is called for each blocked move.
     */
    public void showTip(MotionEvent ev) {
        if (!TextUtils.isEmpty(tip) && Math.abs(x1 - ev.getX()) > Math.abs(y1 - ev.getY())) {
            SingleToastUtil.showSingleToast(tip);
        }
    }
}
