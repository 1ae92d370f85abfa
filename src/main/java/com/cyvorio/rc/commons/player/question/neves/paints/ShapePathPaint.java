/*
 * Draggable puzzle piece. onDown hit-tests the polygon and starts a drag, onMove shifts the path
 * by each touch delta while keeping part of it inside the canvas, and onUp snaps the piece onto
 * its target when close enough, marks it completed and reports a ResultBean. translateX and
 * translateY hold the total drag offset, compared with target, the anchor-to-target offset from
 * PuzzleBean.
 */
package com.cyvorio.rc.commons.player.question.neves.paints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.cyvorio.rc.commons.player.question.neves.ShapeUtils;
import com.cyvorio.rc.commons.player.question.neves.beans.PuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;

/**
 * 多边形画笔
 */
public class ShapePathPaint extends BasePathPaint {

    public int touchCount = 0;//按下次数
    public String label;
    public int shapeId;

    protected PuzzleBean puzzleBean;

    private OnShapePieceCompleteListener listener;

    private Paint strokePaint;//边框画笔
    private Path targetPath = null;//参考图的path
    private RectF bounds;//当前图片的边框
    private float maxX, maxY;//画布的宽高减去边距

    public ShapePathPaint(Context context, PuzzleBean puzzleBean, float w, float h) {
        super(context, puzzleBean);
        this.puzzleBean = puzzleBean;
        strokePaint = new Paint();
        bounds = new RectF();
        // The drag area is inset by 50 on each side; with w = 1000, maxX is 950.
        maxX = w - 50;
        maxY = h - 50;
        target = puzzleBean.targetPoint;
        label = puzzleBean.label;
        // Computed from the same points by the same call as the base area.
        shapeId = ShapeUtils.getArea(puzzleBean.points);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
    }

    private boolean isOutOfBounds(RectF bounds) {
        // True unless the bounds still overlap the inset area; e.g. left 960 with maxX 950 is
        // rejected. The negated comparisons also reject NaN.
        if (bounds == null
                || !(bounds.left < maxX)
                || !(bounds.top < maxY)
                || !(bounds.bottom > 50)
                || !(bounds.right > 50)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(float x, float y) {
        if (!completed && contains(x, y)) {
            lastTouch = new Points(x, y);
            touchCount++;
            return true;
        }
        return false;
    }

    @Override
    public boolean onMove(float x, float y) {
        if (lastTouch != null) {
            float offsetX = x - lastTouch.x;
            float offsetY = y - lastTouch.y;
            // The path is moved first and moved back if the bounds fail, leaving lastTouch
            // unchanged so the next delta is measured from the last accepted point.
            path.offset(offsetX, offsetY);
            path.computeBounds(bounds, true);
            if (isOutOfBounds(bounds)) {
                path.offset(-offsetX, -offsetY);
                return false;
            } else {
                translateX += offsetX;
                translateY += offsetY;
                lastTouch.x = x;
                lastTouch.y = y;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUp(float x, float y) {
        if (lastTouch != null && target != null) {
            // Snaps only when both axes of the total drag are within 50 of target, e.g. target
            // (300,200) and translate (280,215).
            if (Math.abs(target.x - translateX) <= 50
                    && Math.abs(target.y - translateY) <= 50) {
                // Adds the remaining gap, here (20,-15), so the onMove below ends the translation
                // on target when the up point equals the last move point.
                x += (target.x - translateX);
                y += (target.y - translateY);
                // Set before the final move, so onDown ignores this piece from now on.
                completed = true;
                onMove(x, y);
                if (listener != null) {
                    ResultBean resultBean = new ResultBean(shapeId, label, touchCount);
                    listener.onPieceComplete(resultBean);
                }
            }
        }
        // Clearing lastTouch makes later onMove calls do nothing until the next successful onDown.
        lastTouch = null;
    }

    /**
     * 展示目标显示框
     *
     * @param isShowTarget
     */
    public void setShowTarget(boolean isShowTarget) {
        // Needs puzzleBean.targetPoints to be non-null; the outline joins them in order and
        // closes.
        if (isShowTarget) {
            targetPath = new Path();
            int length = puzzleBean.targetPoints.length;
            Points[] pointsTarget = puzzleBean.targetPoints;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    targetPath.moveTo(pointsTarget[i].x, pointsTarget[i].y);
                } else {
                    targetPath.lineTo(pointsTarget[i].x, pointsTarget[i].y);
                }
            }
            targetPath.close();
        } else {
            targetPath = null;
        }
    }

    public boolean isShowTarget() {
        return targetPath != null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, fillPaint);
        if (targetPath != null) {
            canvas.drawPath(targetPath, fillPaint);
            canvas.drawPath(targetPath, strokePaint);
        }
    }

    public boolean contains(float x, float y) {
        RectF r = new RectF();
        Region region = new Region();
        path.computeBounds(r, true);
        // Clipping the path to its bounding box gives a region of the exact polygon, so points
        // inside the box but outside the shape miss; coordinates are truncated to int.
        region.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return region.contains((int) x, (int) y);
    }

    public void setOnShapePieceCompleteListener(OnShapePieceCompleteListener listener) {
        this.listener = listener;
    }
}
