/*
 * Draws a drag-and-drop shape puzzle. On the first layout that changes its bounds, it turns the
 * bean map given to setData into frame paints and coloured piece paints, sized from the view's
 * measured size, and draws them in list order. A touch down picks a paint, a move drags it, and an
 * up releases every paint and then checks whether all piece paints are completed. Piece
 * completions and the whole-puzzle result are relayed to one OnPuzzleCompleteListener. clearHint
 * and setConverShapeByColorName toggle a piece's target display on the UI thread.
 */
package com.cyvorio.rc.commons.player.question.neves;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.rc.commons.player.question.neves.beans.BasePuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.BgPuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.PuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;
import com.cyvorio.rc.commons.player.question.neves.paints.BasePathPaint;
import com.cyvorio.rc.commons.player.question.neves.paints.BgShapePathPaint;
import com.cyvorio.rc.commons.player.question.neves.paints.OnShapePieceCompleteListener;
import com.cyvorio.rc.commons.player.question.neves.paints.ShapePathPaint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CanvasPuzzle extends View {

    /**
     * Shared by all instances; it sorts paints by their order field, so the most recently touched
     * one ends up last in the list.
     */
    private final static PaintCompare paintComparator = new PaintCompare();

    /**
     * Paint list in draw order: earlier entries are drawn first and lie beneath later ones. It is
     * empty until onLayout fills it, and clearPieces empties it again.
     */
    private List<BasePathPaint> paints = new ArrayList<>(0);

    /**
     * The paint being dragged between a down and the following up; null when the last down hit
     * nothing.
     */
    private BasePathPaint selectedPaint = null;

    /**
     * Beans keyed by name: frames under keys containing "frame", and pieces under their colour
     * names, as read by addFrames and addPiece.
     */
    private Map<String, BasePuzzleBean> data;

    /**
     * True only between onLayout building the paints and clearPieces, so checkPuzzleComplete
     * cannot report completion on an empty list.
     */
    private boolean puzzleReady = false;
    private OnPuzzleCompleteListener puzzleCompleteListener;

    /**
     * Looks up the puzzle listener at call time, so the listener may be set after the paints are
     * created.
     */
    private OnShapePieceCompleteListener pieceCompleteListener = new OnShapePieceCompleteListener() {
        @Override
        public void onPieceComplete(ResultBean resultBean) {
            if (puzzleCompleteListener != null) {
                puzzleCompleteListener.onPieceComplete(resultBean);
            }
        }
    };

    public CanvasPuzzle(Context context) {
        super(context);
        resetState();
    }

    public CanvasPuzzle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public CanvasPuzzle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    private void resetState() {
        puzzleReady = false;
    }

    /**
     * Resetting puzzleReady matters because isAllComplete returns true for an empty list.
     */
    public void clearPieces() {
        paints.clear();
        puzzleReady = false;
    }

    /**
     * A null map is stored but triggers no layout. Paints are built later in onLayout, only when
     * the bounds change and the list is still empty.
     */
    public void setData(Map<String, BasePuzzleBean> puzzleBeans) {
        data = puzzleBeans;
        if (data == null) {
            return;
        }
        requestLayout();
    }

    /**
     * Names absent from the map, or mapped to null, are skipped, which leaves the puzzle with
     * fewer pieces.
     */
    private void addPiece(String name, int color, float cellWidth, float cellHeight, float totalWidth, float totalHeight) {
        if (data == null) {
            return;
        }
        PuzzleBean bean = (PuzzleBean) data.get(name);
        if (bean == null) {
            return;
        }
        bean.setColor(color);
        bean.scale(cellWidth, cellHeight);
        ShapePathPaint paint = new ShapePathPaint(getContext(), bean, totalWidth, totalHeight);
        paint.setOnShapePieceCompleteListener(pieceCompleteListener);
        paints.add(paint);
    }

    /**
     * Each entry whose key contains "frame" becomes a background paint in the given colour; the
     * map's iteration order sets their relative draw order.
     */
    private void addFrames(int color, float cellWidth, float cellHeight) {
        if (data == null) {
            return;
        }
        for (Map.Entry<String, BasePuzzleBean> entry : data.entrySet()) {
            if (!entry.getKey().contains("frame")) {
                continue;
            }
            BgPuzzleBean bean = (BgPuzzleBean) entry.getValue();
            if (bean == null) {
                continue;
            }
            bean.setColor(color);
            bean.scale(cellWidth, cellHeight);
            BgShapePathPaint paint = new BgShapePathPaint(getContext(), bean);
            paints.add(paint);
        }
    }

    /**
     * Posted so it runs on the UI thread. Only the first piece found showing its target is
     * switched off.
     */
    public void clearHint() {
        post(new Runnable() {
            @Override
            public void run() {
                if (paints == null || paints.size() <= 0) {
                    return;
                }
                for (BasePathPaint paint : paints) {
                    if (paint instanceof ShapePathPaint) {
                        ShapePathPaint shapePathPaint = (ShapePathPaint) paint;
                        if (shapePathPaint.isShowTarget()) {
                            shapePathPaint.setShowTarget(false);
                            invalidate();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the target of the first piece whose label equals the given string; TextUtils.equals
     * also treats two nulls as equal. Posted to the UI thread like clearHint.
     */
    public void setConverShapeByColorName(final String color) {
        post(new Runnable() {
            @Override
            public void run() {
                if (paints != null && paints.size() > 0) {
                    for (BasePathPaint paint : paints) {
                        if (paint instanceof ShapePathPaint) {
                            ShapePathPaint shapePathPaint = (ShapePathPaint) paint;
                            if (TextUtils.equals(shapePathPaint.label, color)) {
                                shapePathPaint.setShowTarget(true);
                                invalidate();
                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    // Keeps the view at a 13:9 height-to-width ratio within the measured bounds
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: measured 900 x 1500 gives scaledWidth 1300, so the height is cut to 1300.
        // Measured 900 x 1000 keeps the height and shrinks the width to ceil(1000 * 9 / 13) = 693.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentHeight = getMeasuredHeight();
        int parentWidth = getMeasuredWidth();
        double scaledWidth = Math.ceil(parentWidth * (13d / 9));
        double scaledHeight = Math.ceil(parentHeight / (13d / 9));
        if (parentHeight > scaledWidth) {
            parentHeight = (int) scaledWidth;
        } else {
            parentWidth = (int) scaledHeight;
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // One cell is a hundredth of the measured size, e.g. 9.0 px for a 900 px wide view;
            // beans are scaled by these cell sizes.
            float cellWidth = getMeasuredWidth() * 0.01f;
            float cellHeight = getMeasuredHeight() * 0.01f;

            float totalWidth = getMeasuredWidth();
            float totalHeight = getMeasuredHeight();

            // Builds the paints once. Later changed layouts with a non-empty list do not rebuild
            // or rescale them. Frames are added first, so they sit beneath the pieces until a
            // touch reorders the list.
            if (paints.size() == 0) {
                addFrames(0xFFD9E2EA, cellWidth, cellHeight);
                addPiece("green", 0xFF7EFF5F, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("yellow", 0xFFFFFF00, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("pink", 0xFFFF5CAE, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("brown", 0xFFFF8327, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("red", 0xFFFF1F30, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("blue_2", 0xFF00DBFF, cellWidth, cellHeight, totalWidth, totalHeight);
                addPiece("blue", 0xFF109EFF, cellWidth, cellHeight, totalWidth, totalHeight);

                puzzleReady = true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws in list order, so the paint sorted to the end by the last touch appears on top.
        for (BasePathPaint paint : paints) {
            paint.draw(canvas);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //先查找选中的paints,设置顺序后重新排序
                for (BasePathPaint path : paints) {
                    // The first paint in list order that claims the point wins, and the time stamp
                    // makes it the newest.
                    if (path.onDown(event.getX(), event.getY())) {
                        path.order = System.currentTimeMillis();
                        selectedPaint = path;
                        break;
                    }
                }
                // The ascending sort moves the stamped paint to the end so it is drawn last.
                // Collections.sort is stable, so paints with equal stamps keep their relative
                // order.
                if (selectedPaint != null) {
                    Collections.sort(paints, paintComparator);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedPaint != null) {
                    selectedPaint.onMove(event.getX(), event.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every paint gets onUp, not only the dragged one, before completion is checked.
                for (BasePathPaint path : paints) {
                    path.onUp(event.getX(), event.getY());
                }
                invalidate();
                checkPuzzleComplete();
                selectedPaint = null;
                break;
        }
        // Returning true claims the gesture, so the move and up events that follow a down keep
        // arriving.
        return true;
    }

    /**
     * Also true for an empty list or for one holding only frames, since only piece paints are
     * checked.
     */
    public boolean isAllComplete() {
        for (BasePathPaint paint : paints) {
            if (!(paint instanceof ShapePathPaint)) {
                continue;
            }
            ShapePathPaint shapePathPaint = (ShapePathPaint) paint;
            if (!shapePathPaint.completed) {
                return false;
            }
        }
        return true;
    }

    public int countComplete() {
        int result = 0;
        for (BasePathPaint paint : paints) {
            if (!(paint instanceof ShapePathPaint)) {
                continue;
            }
            ShapePathPaint shapePathPaint = (ShapePathPaint) paint;
            if (shapePathPaint.completed) {
                result++;
            }
        }
        return result;
    }

    /**
     * Results are collected in the current list order, which after sorting follows touch order.
     * They are only reported when every piece is completed.
     */
    private void checkPuzzleComplete() {
        boolean isComplete = isAllComplete();
        List<ResultBean> resultBeans = new ArrayList<>();
        for (BasePathPaint paint : paints) {
            if (!(paint instanceof ShapePathPaint)) {
                continue;
            }
            ShapePathPaint shapePathPaint = (ShapePathPaint) paint;
            if (!shapePathPaint.completed) {
                isComplete = false;
                break;
            } else {
                resultBeans.add(new ResultBean(shapePathPaint.shapeId, shapePathPaint.label, shapePathPaint.touchCount));
            }
        }
        // Reported once per build, because clearPieces resets puzzleReady. The pieces are cleared
        // before the listener runs.
        if (puzzleReady && isComplete) {
            clearPieces();
            if (puzzleCompleteListener != null) {
                puzzleCompleteListener.onPuzzleComplete(resultBeans);

            }
        }
    }

    public void setOnPuzzleCompleteListener(OnPuzzleCompleteListener listener) {
        this.puzzleCompleteListener = listener;
    }

    /**
     * onPieceComplete fires as each piece paint reports completion; onPuzzleComplete fires after a
     * release leaves all pieces completed.
     */
    public interface OnPuzzleCompleteListener {
        void onPieceComplete(ResultBean result);

        void onPuzzleComplete(List<ResultBean> resultBeans);
    }

}
