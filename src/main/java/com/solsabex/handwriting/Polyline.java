/*
 * Out-of-range indices are skipped, and the TPoint objects are shared with the gesture, so moving
 * one moves it in the gesture too.
 */
package com.solsabex.handwriting;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹化简成的折线：取笔迹中给定下标的点
 */
public class Polyline {

    private final List<TPoint> points = new ArrayList<TPoint>();

    public Polyline(Gesture gesture, List<Integer> indices) {
        for (Integer index : indices) {
            if (index >= 0 && index < gesture.getPoints().size()) {
                points.add(gesture.getPoint(index));
            }
        }
    }

    public List<TPoint> getPoints() {
        return points;
    }
}
