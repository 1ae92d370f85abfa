/*
 * Holds one input's raw points plus two values set later through setters, an alternate point list
 * and a stroke count, which stay null and 0 until set. getPoints returns the live list, so
 * callers' changes affect the gesture.
 */
package com.solsabex.handwriting;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔：依次的点；化简后记下折线的点与笔画数
 */
public class Gesture {

    private final List<TPoint> points = new ArrayList<TPoint>();
    private List<TPoint> alternatePoints;
    private int strokeCount;

    public void addPoint(TPoint point) {
        points.add(point);
    }

    public List<TPoint> getPoints() {
        return points;
    }

    public TPoint getPoint(Integer index) {
        return points.get(index);
    }

    public List<TPoint> getAlternatePoints() {
        return alternatePoints;
    }

    public void setAlternatePoints(List<TPoint> alternatePoints) {
        this.alternatePoints = alternatePoints;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }
}
