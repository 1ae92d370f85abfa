/*
 * Turns touches on IDraggable children into drag and drop. onInterceptTouchEvent remembers the
 * deepest draggable under a DOWN and starts a drag once a MOVE passes the touch slop, taking over
 * the gesture. onTouchEvent then moves a ghost view added to this panel, marks the IDroppable
 * under the finger as capturing, and on UP or CANCEL calls drop. dragging and ghostView are set
 * together in startDrag and cleared together in drop, and no new drag starts while one is active.
 */
package com.cyvorio.enmodule.playnative.homework.phonics.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;
import com.hyean.dd.IDroppable;

/**
 * 拖放面板：按住其中的 IDraggable 移动时，用它的重影跟随手指；松手落在某个 IDroppable 上时交给它捕获，
 * 捕获完成后移除重影，否则移除重影并复原拖动的 view。
 */
public class DragPanel extends FrameLayout {

    /**
     * Distance in pixels the finger must move before a press becomes a drag.
     */
    private final int touchSlop;
    private boolean enableTouchEvent = true;

    /**
     * Candidate found at DOWN; cleared when the drag starts or by any action other than DOWN and
     * MOVE.
     */
    private View downDraggable;
    private float downX;
    private float downY;

    /**
     * Non-null only during a drag; onTouchEvent handles events itself only then.
     */
    private IDraggable dragging;
    private View ghostView;
    /**
     * The droppable currently marked as capturing, kept so the mark can be removed when the finger
     * leaves it.
     */
    private IDroppable hovering;
    /**
     * Finger position relative to the dragged view's top-left at DOWN; keeps the ghost under the
     * same point of the view as it moves.
     */
    private float ghostOffsetX;
    private float ghostOffsetY;

    public DragPanel(Context context) {
        this(context, null);
    }

    public DragPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭时面板不再开始新的拖动
     */
    public void setEnableTouchEvent(boolean enable) {
        enableTouchEvent = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // No candidate is taken while the panel is disabled or while an earlier drag is
                // still active.
                downDraggable = enableTouchEvent && dragging == null ? findChildAt(this, downX, downY, true) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis alone counts: with a slop of 8, a move of 9 px in x and 0 in y
                // starts the drag.
                if (downDraggable != null && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    startDrag(downDraggable);
                    downDraggable = null;
                    // Returning true takes over the gesture, so later events come to onTouchEvent
                    // here.
                    return true;
                }
                break;
            default:
                // UP, CANCEL and other actions drop the candidate, so a tap never starts a drag.
                downDraggable = null;
                break;
        }
        // Events that are not taken still reach the children, so their own clicks keep working.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == null) {
            // With no drag in progress, touches get the FrameLayout's default handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveGhost(event.getX(), event.getY());
                // Hovering is rechecked on every move; moving onto a new droppable turns the
                // previous one off first.
                setHovering(findDroppableAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // The capturing mark is cleared first, then the droppable under the release point,
                // if any, receives the drop.
                setHovering(null);
                drop(findDroppableAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                setHovering(null);
                // A cancelled gesture always restores the dragged view.
                drop(null);
                break;
        }
        // Every event is consumed while a drag is active.
        return true;
    }

    private void startDrag(View draggableView) {
        // Measured before the ghost is added; its size becomes the ghost's size.
        Rect rect = getRectInPanel(draggableView);
        dragging = (IDraggable) draggableView;
        ghostView = (View) dragging.createGhost();
        // A ghost that already has a parent is detached first, since addView rejects a view that
        // has one.
        if (ghostView.getParent() instanceof ViewGroup) {
            ((ViewGroup) ghostView.getParent()).removeView(ghostView);
        }
        // Translations are reset because the ghost's position comes only from the margins set in
        // moveGhost.
        ghostView.setTranslationX(0);
        ghostView.setTranslationY(0);
        LayoutParams lp = new LayoutParams(rect.width(), rect.height(), Gravity.LEFT | Gravity.TOP);
        addView(ghostView, lp);
        // A DOWN at (50, 40) on a view whose rect starts at (30, 10) gives offsets (20, 30), so
        // the ghost starts exactly over the view and keeps that spacing to the finger.
        ghostOffsetX = downX - rect.left;
        ghostOffsetY = downY - rect.top;
        // Stops ancestors such as scrolling containers from taking the gesture during the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Places the ghost over the source view before any move.
        moveGhost(downX, downY);
    }

    private void moveGhost(float x, float y) {
        LayoutParams lp = (LayoutParams) ghostView.getLayoutParams();
        // Margins work as a position because the ghost was added with top-left gravity; each call
        // triggers a new layout.
        lp.leftMargin = (int) (x - ghostOffsetX);
        lp.topMargin = (int) (y - ghostOffsetY);
        ghostView.setLayoutParams(lp);
    }

    private void setHovering(IDroppable droppable) {
        // Repeated moves over the same droppable, or over none, make no calls.
        if (hovering == droppable) {
            return;
        }
        if (hovering != null) {
            hovering.setCapturing(false);
        }
        hovering = droppable;
        if (hovering != null) {
            hovering.setCapturing(true);
        }
    }

    private void drop(IDroppable droppable) {
        // Drag state is cleared before any callback, so a new drag can start while a capture is
        // still finishing.
        final IDraggable draggable = dragging;
        final View ghost = ghostView;
        dragging = null;
        ghostView = null;
        // From here on, ancestors may intercept touches again.
        getParent().requestDisallowInterceptTouchEvent(false);
        if (droppable == null) {
            removeView(ghost);
            // The view is restored after the ghost has been removed.
            draggable.restore();
            return;
        }
        // 捕获方放完动画后回调，再移除重影
        droppable.capture(draggable, new IDroppable.CaptureListener() {
            @Override
            public void onCaptured() {
                // The ghost is held in a local because ghostView may already belong to a new drag
                // when this runs.
                removeView(ghost);
            }
        });
    }

    private IDroppable findDroppableAt(float x, float y) {
        // In droppable mode findChildAt returns only IDroppable views or null, so the cast holds.
        return (IDroppable) findChildAt(this, x, y, false);
    }

    /**
     * 找出 (x, y) 处最深的可拖动（或可放置）的可见子 view，重影不算
     */
    private View findChildAt(ViewGroup parent, float x, float y, boolean draggable) {
        // Children are scanned from last to first, so the topmost child is tried first, and a
        // match inside a child group wins over the group itself.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            // Hidden views, the active ghost and any IDraggableGhost are skipped, so the ghost
            // never hides what lies beneath it.
            if (child.getVisibility() != VISIBLE || child == ghostView || child instanceof IDraggableGhost) {
                continue;
            }
            // The hit test uses panel coordinates, with x and y truncated to ints.
            if (!getRectInPanel(child).contains((int) x, (int) y)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                // Only groups that contain the point are searched, so the deepest match is
                // returned.
                View found = findChildAt((ViewGroup) child, x, y, draggable);
                if (found != null) {
                    return found;
                }
            }
            if (draggable ? child instanceof IDraggable : child instanceof IDroppable) {
                return child;
            }
        }
        // Null means there is no candidate to drag, or no drop target under the point.
        return null;
    }

    private Rect getRectInPanel(View child) {
        // Starts from the child's own bounds, (0, 0, width, height), and shifts them into panel
        // coordinates; the child must be a descendant of this panel.
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        offsetDescendantRectToMyCoords(child, rect);
        return rect;
    }
}
