/*
 * Draggable puzzle piece data: its own vertices, the outline of its target spot, and the offset
 * from its anchor to that spot; scale keeps all three consistent.
 */
package com.cyvorio.rc.commons.player.question.neves.beans;

import com.cyvorio.rc.commons.player.question.neves.paints.Points;

/**
 * 多边形拼图对应的bean
 */
public class PuzzleBean extends BasePuzzleBean {

    public Points targetPoint;//目标点

    public Points[] targetPoints;//目标图的各边,其中第一个点对应的就是目标点

    /**
     * Same object as points[0], so scaling points also scales the anchor.
     */
    public Points anchor;//锚点,一般是points的第一个点

    public PuzzleBean(String label, Points[] points) {
        super(label, points);
        if (points != null && points.length > 0) {
            this.anchor = points[0];
        }
    }

    public void setTargetPoints(Points[] targetPoints) {
        this.targetPoints = targetPoints;
        if (targetPoints != null && targetPoints.length > 0) {
            targetPoint = new Points(targetPoints[0].x, targetPoints[0].y);
            // targetPoint becomes the offset from the anchor to the first target vertex; e.g.
            // target vertex (100,80) minus anchor (40,20) gives (60,60). A non-empty points array
            // is needed so anchor is set.
            targetPoint.subtract(anchor);
        }
    }

    public void scale(float sx, float sy) {
        for (Points point : points) {
            point.scale(sx, sy);
        }
        for (Points point : targetPoints) {
            point.scale(sx, sy);
        }
        // targetPoint is a separate copy, so it is scaled on its own; scaling by 2 gives
        // (120,120), which matches the scaled vertices (200,160) minus (80,40).
        targetPoint.scale(sx, sy);
    }

}
