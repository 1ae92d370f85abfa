/*
 * Lets the user drag a handle child around inside this layout, treating a touch that barely moves
 * as a click on that handle. onInterceptTouchEvent decides on ACTION_DOWN whether the touch lands
 * near the handle. When it does, the rest of the gesture goes to onTouchEvent, which moves the
 * handle by changing its right and bottom margins. On ACTION_UP, a drag ends with snapToEdge,
 * which animates the handle to the nearer side and then turns that end position into margins.
 */
package com.cyvorio.enmodule.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

@SuppressLint("ClickableViewAccessibility")
public class DragablePanel extends RelativeLayout {
    /**
     * Looked up in onFinishInflate and read by every touch method without a null check, so the
     * inflated layout must contain a child with id drag_handler.
     */
    private View dragHandler;
    /**
     * Set on each ACTION_DOWN and returned by both touch methods, so it decides whether this panel
     * keeps the current gesture.
     */
    private boolean touchingHandler = false;
    private boolean dragged = false;
    private float downX;
    private float downY;
    /**
     * The point where the handle was last moved. It only advances when a move passes the 2dp
     * threshold, so several small moves add up instead of being dropped.
     */
    private float lastX;
    private float lastY;
    /**
     * Written by snapToEdge and read later in the animation's end callback, which needs to know
     * which side the handle was sent to.
     */
    private boolean snapToLeft = true;
    public DragablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragHandler = findViewById(R.id.drag_handler);
    }

    /**
     * 只拦截落在拖动把手附近的触摸事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = event.getX();
                downY = event.getY();
                // The hit area is the handle's bounds in this panel's coordinates, grown by 10dp
                // on every side. A 40px handle at left 100 accepts x from 100-10dp to 140+10dp.
                int paddingPx = UIUtils.dip2px(10);
                Rect handlerRect = new Rect(dragHandler.getLeft() - paddingPx , dragHandler.getTop() - paddingPx, dragHandler.getLeft() + dragHandler.getWidth() + paddingPx, dragHandler.getTop() + dragHandler.getHeight() + paddingPx);
                touchingHandler = handlerRect.contains((int)downX, (int)downY);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchingHandler = false;
                dragged = false;
                break;
            case MotionEvent.ACTION_UP:
                touchingHandler = false;
                dragged = false;
                break;
        }
        // Returning true on ACTION_DOWN sends this DOWN and the rest of the gesture to
        // onTouchEvent instead of the children.
        return touchingHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                lastX = eventX;
                lastY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = eventX - lastX;
                float offsetY = eventY - lastY;
                // Stops ancestor views from taking the gesture, for example to scroll, while the
                // handle is being moved.
                getParent().requestDisallowInterceptTouchEvent(true);
                if(Math.abs(offsetX) > UIUtils.dip2px(2) || Math.abs(offsetY) > UIUtils.dip2px(2)){
                    dragged = true;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dragHandler.getLayoutParams();
                    // A finger moving right by 20px lowers rightMargin by 20. The float result is
                    // cut to int, so 100 - 3.7 becomes 96.
                    lp.rightMargin -= offsetX;
                    lp.bottomMargin -= offsetY;
                    // Keeps the handle inside the panel: both margins stay between 0 and the panel
                    // size minus the handle size.
                    if (lp.rightMargin > getWidth() - dragHandler.getWidth()){
                        lp.rightMargin = getWidth() - dragHandler.getWidth();
                    }
                    if (lp.rightMargin < 0){
                        lp.rightMargin = 0;
                    }
                    if(lp.bottomMargin > getHeight() - dragHandler.getHeight()){
                        lp.bottomMargin = getHeight() - dragHandler.getHeight();
                    }
                    if(lp.bottomMargin < 0){
                        lp.bottomMargin = 0;
                    }
                    requestLayout();
                    lastX = eventX;
                    lastY = eventY;
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // If no move ever passed the 2dp threshold, the gesture counts as a tap and goes
                // to the handle's own click handling.
                if(!dragged){
                    onHandlerClick();
                }else{
                    snapToEdge();
                }
                touchingHandler = false;
                dragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return touchingHandler;
    }

    private void onHandlerClick() {
        dragHandler.performClick();
    }

    private void snapToEdge() {
        // Compares the handle's left edge with the middle of its travel range. With a 1000px panel
        // and a 100px handle, a left edge below 450 snaps left.
        if (dragHandler.getLeft() < (getWidth() - dragHandler.getWidth())/2 ) {
            snapToLeft= true;
        }else{
            snapToLeft= false;
        }
        // The handle slides by translation for 200ms so that it ends 6dp from the chosen edge,
        // while its layout margins stay the same during the animation.
        ViewPropertyAnimator.animate(dragHandler)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .translationX(snapToLeft ? -dragHandler.getLeft() + UIUtils.dip2px(6) : getWidth() - dragHandler.getLeft() - dragHandler.getWidth() - UIUtils.dip2px(6))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dragHandler.getLayoutParams();
                        // Clears the translation and sets the matching rightMargin in the same
                        // step. The handle then sits at the animated end spot by layout, 6dp from
                        // the chosen edge.
                        ViewHelper.setTranslationX(dragHandler, 0);
                        if(snapToLeft){
                            lp.rightMargin = getWidth() - dragHandler.getWidth() - UIUtils.dip2px(6);
                        }else{
                            lp.rightMargin = UIUtils.dip2px(6);
                        }
                        requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }
}
