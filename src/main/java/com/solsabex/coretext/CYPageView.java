/*
 * Custom view that measures, draws and routes touches for one laid-out CYPageBlock. Page
 * coordinates start inside the padding, so onDraw translates the canvas and onTouchEvent subtracts
 * the padding before hit testing. Taps on editable blocks move focus through setFocus and are
 * reported to the page's event dispatcher, while other blocks may handle touches themselves. The
 * focus listener reaches the current page's dispatcher whichever of the two is set first.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一页排好的块；点击编辑块时让它得到焦点
 */
public class CYPageView extends View {

    /** 当前得到焦点的编辑块的 tabId（三个名字同值） */
    public static int a = -1;
    /**
     * These fields are static, so one focused tab id is shared by all page views. setFocus writes
     * the three together, and only when it finds a focusable target.
     */
    public static int FOCUS_TAB = -1;
    public static int FOCUS_TAB_ID = -1;

    private CYPageBlock pageBlock;
    private CYFocusEventListener focusEventListener;

    public CYPageView(Context context) {
        super(context);
    }

    public CYPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CYPageBlock getPageBlock() {
        return pageBlock;
    }

    public void setPageBlock(CYPageBlock pageBlock) {
        this.pageBlock = pageBlock;
        if (pageBlock != null && focusEventListener != null) {
            pageBlock.getTextEnv().getEventDispatcher().addFocusEventListener(focusEventListener);
        }
        requestLayout();
        invalidate();
    }

    public void setFocusEventListener(CYFocusEventListener listener) {
        this.focusEventListener = listener;
        if (pageBlock != null) {
            pageBlock.getTextEnv().getEventDispatcher().addFocusEventListener(listener);
        }
    }

    public List<ICYEditable> getEditableList() {
        // Returns a fresh empty list when no page is set, never null.
        return pageBlock == null ? new ArrayList<ICYEditable>() : pageBlock.getEditableList();
    }

    public ICYEditable findEditableByTabId(int tabId) {
        for (ICYEditable editable : getEditableList()) {
            if (editable.getTabId() == tabId) {
                return editable;
            }
        }
        return null;
    }

    /** 让 tabId 的编辑块得到焦点，其余失去焦点 */
    public void setFocus(int tabId) {
        // Other blocks lose focus before the target gains it, so for CYEditBlock the lost events
        // come before the gained one. If no focusable block matches, the others are still cleared
        // and the static fields keep their old value.
        for (ICYEditable editable : getEditableList()) {
            if (editable.getTabId() != tabId) {
                editable.setFocus(false);
            }
        }
        ICYEditable target = findEditableByTabId(tabId);
        if (target != null && target.isFocusable()) {
            target.setFocus(true);
            a = FOCUS_TAB = FOCUS_TAB_ID = tabId;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageBlock == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Example: a used width of 600 with padding 16 on each side asks for 632; under an AT_MOST
        // spec of 500, resolveSize returns 500.
        int width = Math.max(getSuggestedMinimumWidth(),
                pageBlock.getTextEnv().getUsedWidth() + getPaddingLeft() + getPaddingRight());
        int height = pageBlock.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBlock != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            pageBlock.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageBlock == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - getPaddingLeft();
        float y = event.getY() - getPaddingTop();
        for (CYBlock block : pageBlock.getBlocks()) {
            if (!block.getBlockRect().contains((int) x, (int) y)) {
                continue;
            }
            // An editable block consumes every action, ACTION_DOWN included, so the view keeps the
            // gesture and receives ACTION_UP. The click is dispatched even when the block cannot
            // take focus.
            if (block instanceof ICYEditable) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ICYEditable editable = (ICYEditable) block;
                    if (editable.isEditable() && editable.isFocusable()) {
                        setFocus(editable.getTabId());
                    }
                    pageBlock.getTextEnv().getEventDispatcher().dispatchClick(editable);
                }
                return true;
            }
            // Blocks that contain the point are asked in order until one handles the action; later
            // overlapping blocks are not asked.
            if (block.onTouchEvent(event.getAction(), x, y)) {
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
