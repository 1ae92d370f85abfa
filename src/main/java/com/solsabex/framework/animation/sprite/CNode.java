/*
 * Base node for the scene: it accumulates its own running time, resolves its size and screen
 * position, and turns touch events into clicks. Size is the field when positive; with a parent, -1
 * means copy the parent's size; without a parent, the director's view rect is used. Position is
 * the raw offsets until a director with a view rect exists, then a point computed from offsets or
 * alignment relative to the parent. handleTouch tests events against bounds captured on press,
 * shifted by the parent layer's scroll.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.CLayer;
import com.solsabex.framework.animation.Director;
import com.solsabex.framework.animation.RenderView;

import java.util.Random;

/**
 * 定义了所有组件（包括容器和实体）的基类
 * 
 */
public abstract class CNode {

    /**
     * When set, updatePosition places the node by one of the nine alignments and ignores the
     * offsets.
     */
    protected CAlign align; // 组件的对齐方式

    private int offsetX; // 组件起始位置x坐标偏移量
    private int offsetY; // 组件起始位置y坐标偏移量
    private CNode parent; // 父组件
    /**
     * Sum of every dt passed to update; CParticle reads it as its age.
     */
    private float time; // 自身存活的时间

    /**
     * Reused instance: getPosition returns this same Point, so callers share it and can alter it.
     */
    private Point position = new Point();

    private int zOrder; // 用于层级控制
    private boolean visible; // 是否显示
    private boolean enabled;
    private boolean pressed; // 是否已经按下

    /**
     * Source of the view rect that switches size and position from raw values to computed ones.
     */
    private Director director;
    private OnNodeClickListener clickListener;

    public static enum CAlign {
        TOP_LEFT(0), TOP_CENTER(1), TOP_RIGHT(2), CENTER_LEFT(3), CENTER_CENTER(4), CENTER_RIGHT(5), BOTTOM_LEFT(6), BOTTOM_CENTER(
                7), BOTTOM_RIGHT(8);
        private int value;

        CAlign(int value) {
            this.value = value;
        }
    }

    public interface OnNodeClickListener {
        public void onClick(CNode button);
    }

    /**
     * Filled on ACTION_DOWN and reused on ACTION_UP, so the release test uses the bounds from the
     * time of the press.
     */
    private Rect bounds = new Rect();
    private int width; // Node宽度
    private int height; // Node高度
    private static Random random = new Random();

    protected void onPress() {

    }

    protected void onRelease() {

    }

    public CNode getParent() {
        return parent;
    }

    public synchronized void update(float dt) {
        // Timing depends on subclasses calling super.update, as CActionNode and CParticle do.
        time += dt;
    }

    protected float getTime() {
        return time;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(Point p) {
        offsetX = p.x;
        offsetY = p.y;
        // Offsets feed the stored position only when a director with a view rect exists; otherwise
        // getPosition reads them directly.
        updatePosition();
    }

    public void onRender(RenderView rv, Rect rect) {

    }

    public void draw(Canvas canvas) {
    }

    /**
     * Example: width -1 under a 480-wide parent caches 480, and the first branch returns it
     * afterwards; width 0 under a parent returns 0.
     */
    public int getWidth2() {
        if (this.width > 0) {
            return width;
        }
        if (parent != null) {
            if (width == -1) {
                width = parent.getWidth2();
            }
            return width;
        }
        if (director != null && director.getViewRect() != null) {
            return director.getViewRect().width();
        }
        return 0;
    }

    public int getHeight2() {
        if (this.height > 0) {
            return this.height;
        }

        if (parent != null) {
            if (height == -1) {
                height = parent.getHeight2();
            }
            return height;
        }
        if (director != null && director.getViewRect() != null) {
            return director.getViewRect().height();
        }
        return 0;
    }

    public int getZOrder() {
        return zOrder;
    }

    /**
     * Always true here; subclass draw methods check it, so an override returning false stops
     * drawing.
     */
    public boolean isActive() {
        return true;
    }

    public boolean dispatchTouch(MotionEvent e) {
        return handleTouch(e);
    }

    public boolean handleTouch(MotionEvent e) {
        if (clickListener == null) {
            return false;
        }
        // Scroll offsets of a CLayer parent shift the event into the layer's content coordinates.
        int parentX = 0, parentY = 0;
        if (parent != null && parent instanceof CLayer) {
            parentX = ((CLayer) parent).getScrollX();
            parentY = ((CLayer) parent).getScrollY();
        }
        int eventX = (int) e.getX();
        int eventY = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bounds.set(getPosition().x, getPosition().y, getPosition().x + getWidth2(), getPosition().y
                        + getHeight2());
                // Note that the scroll X and Y offsets are both added to the event coordinate.
                pressed = bounds.contains(eventX + parentX, eventY + parentY);
                if (pressed) {
                    onPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release inside the bounds after a press inside them fires the click; a cancel
                // never does; onRelease always runs.
                if (e.getAction() == MotionEvent.ACTION_UP && pressed
                        && bounds.contains(eventX + parentX, eventY + parentY) && clickListener != null) {
                    clickListener.onClick(this);
                }
                onRelease();
                pressed = false;
                break;
        }
        // True only while a press that began inside the bounds is held; ACTION_MOVE and other
        // actions leave it unchanged.
        return pressed;
    }

    public Point getPosition() {
        if (director != null && director.getViewRect() != null) {
            // With a director, the point is the one last computed by updatePosition, not
            // recomputed here.
            return position;
        }
        position.set(offsetX, offsetY);
        return position;
    }

    private void updatePosition() {
        // Without a director with a view rect, getPosition uses the raw offsets; the view size is
        // the alignment area unless there is a parent.
        if (director == null || director.getViewRect() == null) {
            return;
        }
        int width = director.getViewRect().width();
        int height = director.getViewRect().height();
        int parentX = 0;
        int parentY = 0;
        if (parent != null) {
            Point p = parent.getPosition();
            parentX = p.x;
            parentY = p.y;
        }
        // Example: CENTER_CENTER in a 480 by 800 parent at (0, 0) for a 100 by 100 node gives
        // (190, 350).
        if (align != null) {
            // 当父容器不为空的时候，对齐方式有父容器决定
            if (parent != null) {
                width = parent.getWidth2();
                height = parent.getHeight2();
            }
            switch (align) {
                case TOP_LEFT:
                    position.set(0 + parentX, 0 + parentY);
                    break;
                case TOP_CENTER:
                    position.set((width - getWidth2()) / 2 + parentX, 0 + parentY);
                    break;
                case TOP_RIGHT:
                    position.set((width - getWidth2()) + parentX, 0 + 0 + parentY);
                    break;
                case CENTER_LEFT:
                    position.set(0 + parentX, (height - getHeight2()) / 2 + parentY);
                    break;
                case CENTER_CENTER:
                    position.set((width - getWidth2()) / 2 + parentX, (height - getHeight2()) / 2 + parentY);
                    break;
                case CENTER_RIGHT:
                    position.set((width - getWidth2()) + parentX, (height - getHeight2()) / 2 + parentY);
                    break;
                case BOTTOM_LEFT:
                    position.set(0 + 0 + parentX, (height - getHeight2()) + parentY);
                    break;
                case BOTTOM_CENTER:
                    position.set((width - getWidth2()) / 2 + parentX, (height - getHeight2()) + parentY);
                    break;
                case BOTTOM_RIGHT:
                    position.set((width - getWidth2()) + parentX, (height - getHeight2()) + parentY);
                    break;
                default:
                    position.set(offsetX + parentX, offsetY + parentY);
                    break;
            }
        } else {
            // Offsets are relative to the parent's position, or to the origin without a parent.
            position.set(offsetX + parentX, offsetY + parentY);
        }
    }

    public Director getDirector() {
        return director;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
