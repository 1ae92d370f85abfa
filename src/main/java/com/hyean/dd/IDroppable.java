/*
 * Drop target that shows a capturing state, takes a draggable with a completion callback and
 * reports what it holds.
 */
package com.hyean.dd;

/**
 * 可放置的视图：拖动物悬停其上时 setCapturing(true)，松手时 capture
 */
public interface IDroppable {

    /** 捕获完成（动画结束）的回调 */
    interface CaptureListener {
        void onCaptured();
    }

    void setCapturing(boolean capturing);

    void capture(IDraggable draggable, CaptureListener callback);

    IDraggable getCapturedDraggable();
}
