/*
 * Finger drawing surface: each touch-down starts a new Path, moves extend it, and onDraw repaints
 * every stored path with one white, round-capped stroke. The listener hears true when the first
 * stroke lands on an empty page and false when clear empties a non-empty page, so it gets one call
 * per change.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿纸：手指书写笔迹，可清空
 */
public class DraftPaperView extends View {

    public interface DraftPaperListener {
        /**
         * @param clear true 表示纸上有笔迹、可以清空；false 表示已空白
         */
        void onDrawStateChanged(boolean clear);
    }

    /**
     * Holds all strokes since the last clear, in drawing order. The list is never trimmed, so it
     * grows with each touch-down.
     */
    private final List<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Points to the stroke still receiving points and is null between strokes.
     */
    private Path currentPath;
    private DraftPaperListener listener;

    public DraftPaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke width is 3 dp, e.g. 6 px on a density-2 screen.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setDraftPaperListener(DraftPaperListener listener) {
        this.listener = listener;
    }

    /** 清空笔迹 */
    public void clear() {
        boolean hadContent = !paths.isEmpty();
        paths.clear();
        currentPath = null;
        invalidate();
        if (hadContent && listener != null) {
            listener.onDrawStateChanged(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The check runs before the add, so only the stroke that makes the list non-empty
                // notifies. A tap with no movement still counts as content.
                boolean first = paths.isEmpty();
                paths.add(currentPath);
                if (first && listener != null) {
                    listener.onDrawStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            // Any other action, including up, cancel and a second finger's pointer events, ends
            // the stroke, so later moves are ignored until the next down.
            default:
                currentPath = null;
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so the view keeps receiving the moves that
        // follow the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }
}
