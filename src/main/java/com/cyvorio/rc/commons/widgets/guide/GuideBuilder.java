/*
 * GuideBuilder collects target views, screen-space target rects, components and style settings.
 * show then adds a MaskView that fills the activity's decor view. The MaskView creates the
 * component views once, in its constructor. On each layout it converts the targets into its own
 * coordinates, expanded by padding, and places each component view beside its anchor view or
 * beside the first target. dispatchDraw paints the translucent mask and clears the target shapes
 * out of it. The mask consumes every touch. The listener receives the stored tag on show and on
 * dismiss.
 */
package com.cyvorio.rc.commons.widgets.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导：在页面上盖一层半透明遮罩，目标视图处挖空高亮，各 GuideComponent 的说明视图摆在目标旁边。
 * 点击遮罩关闭（setAutoDismiss(false) 时只能调 dismiss 关闭）。
 * 同一设置的几种叫法（setHighTargetCorner、setCorner 等）作用相同。
 */
public class GuideBuilder {

    /** 高亮形状：矩形（圆角由 corner 决定）或圆形 */
    public static final int STYLE_RECT = 0;
    /**
     * Only STYLE_CIRCLE is checked in dispatchDraw; any other value draws a rounded rectangle.
     */
    public static final int STYLE_CIRCLE = 1;

    /**
     * Both callbacks receive the tag given at registration, which is null with the single-argument
     * setter.
     */
    public interface OnVisibleChangeListener {
        void onShown(String tag);

        void onDismiss(String tag);
    }

    private final Activity activity;
    /**
     * Views are located again at every layout of the mask; rects are stored in screen coordinates.
     */
    private final List<View> targetViews = new ArrayList<>();
    private final List<RectF> targetRects = new ArrayList<>();
    private final List<GuideComponent> components = new ArrayList<>();
    /**
     * Alpha out of 255 for the black mask colour.
     */
    private int alpha = 150;
    private int corner;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int highlightStyle = STYLE_RECT;
    private boolean overlayTarget;
    private boolean autoDismiss = true;
    private OnVisibleChangeListener listener;
    private String tag;
    private MaskView maskView;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideBuilder setTargetView(View view) {
        // Replaces earlier target views but leaves any rects from setTargetRect in place.
        targetViews.clear();
        if (view != null) {
            targetViews.add(view);
        }
        return this;
    }

    /**
     * 以屏幕坐标给出的高亮区域(左上角与宽高)，用于没有对应 View 的目标
     */
    public GuideBuilder setTargetRect(int x, int y, int width, int height) {
        // Each call adds one more rect; earlier rects are kept.
        targetRects.add(new RectF(x, y, x + width, y + height));
        return this;
    }

    public GuideBuilder addTargetView(View view) {
        if (view != null) {
            targetViews.add(view);
        }
        return this;
    }

    /** 遮罩透明度 0-255 */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** 高亮区域的圆角 */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /** 高亮区域比目标向外扩出的距离 */
    public GuideBuilder setHighTargetPadding(int padding) {
        return setHighTargetPadding(padding, padding, padding, padding);
    }

    /** 四边分别向外扩出的距离(负值向内收) */
    public GuideBuilder setHighTargetPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }

    public GuideBuilder setHighlightStyle(int style) {
        this.highlightStyle = style;
        return this;
    }

    /** 遮罩盖住目标（目标不挖空） */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder addComponent(GuideComponent component) {
        // Gives the component a back-reference so that its dismiss closes this guide.
        component.setBuilder(this);
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibleChangeListener(OnVisibleChangeListener listener) {
        return setOnVisibleChangeListener(listener, null);
    }

    public GuideBuilder setOnVisibleChangeListener(OnVisibleChangeListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
        return this;
    }

    public GuideBuilder show(Fragment fragment) {
        // getActivity is null for a detached fragment, and show(Activity) then does nothing.
        return show(fragment.getActivity());
    }

    /** 显示在 activity 的最上层 */
    public GuideBuilder show(Activity activity) {
        // A second show while the mask is attached is ignored.
        if (activity == null || isShowing()) {
            return this;
        }
        // The mask covers the whole decor view, above all of the activity's content.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        // Component views are created inside the MaskView constructor, so components added after
        // this call appear only on a later show.
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            // Called right after the mask is attached, before it has been laid out or drawn.
            listener.onShown(tag);
        }
        return this;
    }

    public boolean isShowing() {
        return maskView != null && maskView.getParent() != null;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) maskView.getParent()).removeView(maskView);
        // Cleared so that the next show builds a new mask from the current settings and
        // components.
        maskView = null;
        if (listener != null) {
            listener.onDismiss(tag);
        }
    }

    /** 遮罩层：画半透明底色并挖空目标，摆放各说明视图 */
    private class MaskView extends FrameLayout {

        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<RectF> targets = new ArrayList<>();
        private final int[] location = new int[2];
        /** 与 components 一一对应，没有视图的为 null */
        private final List<View> componentViews = new ArrayList<>();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            // Drawing into its own software layer lets CLEAR paint erase mask pixels only, leaving
            // holes through which the page shows.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Shifting alpha into the top byte gives black at that opacity; 150 becomes
            // 0x96000000.
            maskPaint.setColor(alpha << 24);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            LayoutInflater inflater = LayoutInflater.from(context);
            for (GuideComponent component : components) {
                View view = component.getView(inflater);
                // A null view is still added to the list so that indexes stay aligned with
                // components.
                componentViews.add(view);
                if (view != null) {
                    // FrameLayout measures these views as wrap-content, but their positions come
                    // only from layoutComponent.
                    addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        private void updateTargets() {
            targets.clear();
            // The mask's own screen origin is subtracted so that the rects are in mask
            // coordinates. The offsets are copied out first because the location array is reused.
            getLocationOnScreen(location);
            int offsetX = location[0];
            int offsetY = location[1];
            for (View target : targetViews) {
                target.getLocationOnScreen(location);
                // Padding widens the rect. Example: a 50x40 target at screen point (100,200), a
                // mask at (0,0) and padding 8 give (92,192,158,248).
                targets.add(new RectF(location[0] - offsetX - paddingLeft, location[1] - offsetY - paddingTop,
                        location[0] - offsetX + target.getWidth() + paddingRight, location[1] - offsetY + target.getHeight() + paddingBottom));
            }
            for (RectF rect : targetRects) {
                // Rects from setTargetRect are shifted and padded the same way as target views.
                targets.add(new RectF(rect.left - offsetX - paddingLeft, rect.top - offsetY - paddingTop,
                        rect.right - offsetX + paddingRight, rect.bottom - offsetY + paddingBottom));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Recomputed on every layout so that the holes and component positions follow target
            // views that have moved; dispatchDraw uses this list.
            updateTargets();
            // With no targets at all, components are placed relative to the whole mask.
            RectF target = targets.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : targets.get(0);
            for (int i = 0; i < componentViews.size(); i++) {
                if (componentViews.get(i) != null) {
                    // 指定了锚点视图的说明视图相对该视图摆放，其余相对第一个目标
                    View anchor = components.get(i).getAnchorView();
                    layoutComponent(componentViews.get(i), components.get(i), anchor != null ? rectOf(anchor) : target);
                }
            }
        }

        /**
         * Same conversion and padding as updateTargets, applied to a single anchor view.
         */
        private RectF rectOf(View view) {
            getLocationOnScreen(location);
            int offsetX = location[0];
            int offsetY = location[1];
            view.getLocationOnScreen(location);
            return new RectF(location[0] - offsetX - paddingLeft, location[1] - offsetY - paddingTop,
                    location[0] - offsetX + view.getWidth() + paddingRight, location[1] - offsetY + view.getHeight() + paddingBottom);
        }

        private void layoutComponent(View child, GuideComponent component, RectF target) {
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int anchor = component.getAnchor();
            int fit = component.getFitPosition();
            float x;
            float y;
            // 沿锚定边方向的对齐
            if (anchor == GuideComponent.ANCHOR_LEFT || anchor == GuideComponent.ANCHOR_RIGHT) {
                // ANCHOR_LEFT puts the view's right edge on the target's left edge, and
                // ANCHOR_RIGHT puts its left edge on the target's right edge. FIT_END aligns
                // bottoms, FIT_CENTER centres vertically, and any other fit aligns tops.
                x = anchor == GuideComponent.ANCHOR_LEFT ? target.left - w : target.right;
                y = fit == GuideComponent.FIT_END ? target.bottom - h
                        : fit == GuideComponent.FIT_CENTER ? target.centerY() - h / 2f : target.top;
            } else {
                // Reached for top, bottom, over and any other anchor. Example: a target spanning
                // 100 to 300 and an 80-wide view centred give x = 160.
                x = fit == GuideComponent.FIT_END ? target.right - w
                        : fit == GuideComponent.FIT_CENTER ? target.centerX() - w / 2f : target.left;
                // ANCHOR_TOP sits above the target and ANCHOR_OVER shares its top edge; every
                // other value, including ANCHOR_BOTTOM, goes below.
                if (anchor == GuideComponent.ANCHOR_TOP) {
                    y = target.top - h;
                } else if (anchor == GuideComponent.ANCHOR_OVER) {
                    y = target.top;
                } else {
                    y = target.bottom;
                }
            }
            // Offsets are added after the position is cut to whole pixels.
            int l = (int) x + component.getXOffset();
            int t = (int) y + component.getYOffset();
            child.layout(l, t, l + w, t + h);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The mask is painted first, the holes are cleared next, and super draws the component
            // views last so they appear above both.
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!overlayTarget) {
                for (RectF rect : targets) {
                    if (highlightStyle == STYLE_CIRCLE) {
                        // The radius is half the larger side, so a 100x40 rect gives a radius-50
                        // circle that extends past the rect vertically.
                        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2f, clearPaint);
                    } else {
                        // A corner of 0 gives square corners.
                        canvas.drawRoundRect(rect, corner, corner, clearPaint);
                    }
                }
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch that reaches the mask is consumed, including touches inside the holes.
            // Only ACTION_UP dismisses, and only when autoDismiss is set.
            if (event.getAction() == MotionEvent.ACTION_UP && autoDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
