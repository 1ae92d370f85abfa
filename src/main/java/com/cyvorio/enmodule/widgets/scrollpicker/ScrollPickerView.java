/*
 * Lays items out in equal slots across the view, three of them visible, with the selected item in
 * the middle slot; a subclass draws each item. Touch handling shifts moveLength and
 * selectedPosition together, and onDraw turns both into slot positions. Releasing the finger
 * settles on a whole item and notifies the listener. A tap without a drag selects the tapped slot.
 */
package com.cyvorio.enmodule.widgets.scrollpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动选择器：中间一项为选中项，两侧各显示一项。拖动时各项随手指移动，松手后停在最近的一项；
 * 点击两侧的项则直接选中它。每一项由子类的 drawItem 绘制。
 */
public abstract class ScrollPickerView<T> extends View {

    private static final int VISIBLE_ITEM_COUNT = 3;

    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private OnSelectedListener onSelectedListener;

    /**
     * Starts true. It decides which axis sizes the items and which touch coordinate is read.
     */
    private boolean horizontal = true;
    private int itemWidth;
    private int itemHeight;
    /** 当前选中项偏离中间位置的距离 */
    private float moveLength;
    private float lastMove;
    private float downMove;
    /**
     * Set once the finger passes the touch slop. A release without it is treated as a tap.
     */
    private boolean moved;
    private final int touchSlop;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 绘制一项
     *
     * @param position 该项在 data 中的位置
     * @param relative 相对选中项的位置，-1 为前一项，0 为选中项，1 为后一项
     * @param moveLength 选中项偏离中间位置的距离
     * @param top 该项起始的坐标（横向时为 x，纵向时为 y）
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int position, int relative, float moveLength, float top);

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // If the new list is shorter than the old selection, the selection resets to 0, and any
        // leftover drag offset is dropped.
        if (selectedPosition >= this.data.size()) {
            selectedPosition = 0;
        }
        moveLength = 0;
        invalidate();
    }

    /**
     * 选中某一项，不通知监听
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        moveLength = 0;
        invalidate();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemSize() {
        return horizontal ? itemWidth : itemHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With three slots, a 300 px wide view gets 100 px items; on the other axis each item
        // takes the full size.
        itemWidth = horizontal ? w / VISIBLE_ITEM_COUNT : w;
        itemHeight = horizontal ? h : h / VISIBLE_ITEM_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemSize = getItemSize();
        if (data.isEmpty() || itemSize <= 0) {
            return;
        }
        int middle = VISIBLE_ITEM_COUNT / 2;
        // 多画两侧各一项，拖动时它们会移入可见区域
        for (int relative = -middle - 1; relative <= middle + 1; relative++) {
            int position = selectedPosition + relative;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            drawItem(canvas, data, position, relative, moveLength, (middle + relative) * itemSize + moveLength);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemSize = getItemSize();
        if (data.isEmpty() || itemSize <= 0) {
            return super.onTouchEvent(event);
        }
        float move = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMove = move;
                downMove = move;
                moved = false;
                // Keeps a scrolling parent from taking over the gesture while the finger is down.
                // It is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(move - downMove) < touchSlop) {
                    break;
                }
                moved = true;
                // lastMove still holds the down coordinate at this point, so the move that crosses
                // the slop is applied in full.
                moveLength += move - lastMove;
                lastMove = move;
                // 移过一整项时换选中项，首尾两项不能再往外拖
                while (moveLength >= itemSize && selectedPosition > 0) {
                    selectedPosition--;
                    moveLength -= itemSize;
                }
                while (moveLength <= -itemSize && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    moveLength += itemSize;
                }
                // At the first item only a zero or negative offset is kept, and at the last item
                // only a zero or positive one, so neither end can be dragged past.
                if ((selectedPosition == 0 && moveLength > 0)
                        || (selectedPosition == data.size() - 1 && moveLength < 0)) {
                    moveLength = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                int target = selectedPosition;
                // A drag settles on the neighbour once more than half an item has been moved: with
                // 100 px items, an offset of 60 selects the previous item, while 40 keeps the
                // current one.
                if (moved) {
                    if (moveLength > itemSize / 2f) {
                        target--;
                    } else if (moveLength < -itemSize / 2f) {
                        target++;
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Maps the touch coordinate to a slot relative to the middle one. With 100 px
                    // items, a tap at 250 is slot 2 and selects the next item, and a tap at 50
                    // selects the previous one. A cancelled tap keeps the current item.
                    target += (int) (move / itemSize) - VISIBLE_ITEM_COUNT / 2;
                }
                // The clamp keeps the position valid when an empty side slot at either end is
                // tapped.
                target = Math.max(0, Math.min(data.size() - 1, target));
                selectedPosition = target;
                moveLength = 0;
                invalidate();
                // Called on every release, even when the selection did not change.
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(this, selectedPosition);
                }
                break;
        }
        return true;
    }
}
