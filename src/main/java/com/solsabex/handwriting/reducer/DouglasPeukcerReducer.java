/*
 * Reduces a gesture to a few key points. Douglas-Peucker selection uses a tolerance scaled to the
 * gesture's diagonal, corners are then removed, and a lone remaining segment is snapped to
 * horizontal or vertical. The kept points are mapped back to indices into the gesture's own point
 * list for the returned Polyline.
 */
package com.solsabex.handwriting.reducer;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.GestureUtils;
import com.solsabex.handwriting.Polyline;
import com.solsabex.handwriting.TPoint;

import java.util.ArrayList;
import java.util.List;

public class DouglasPeukcerReducer implements Reducer {
    // return only the gestures that have enough change in direction(x/y coord)
    // so we can plot a line representation of any shape

    @Override
    public Polyline reduce(Gesture gesture) {
        double diagonal = GestureUtils.getDiagonal(gesture.getPoints());
        // The tolerance is one twenty-second of the bounding diagonal, so a diagonal of 220 gives
        // 10.
        List<Integer> peuckerIndices = GestureUtils.douglasPeuckerIndices(
                gesture.getPoints(), diagonal / 22);
        List<TPoint> points = new ArrayList<TPoint>();

        for (int i = 0; i < peuckerIndices.size(); i++) {
            points.add(gesture.getPoint(peuckerIndices.get(i)));
        }

        points = GestureUtils.removeCorners(points, 26);

        if (points.size() == 2) {
            TPoint p1 = points.get(0);
            TPoint p2 = points.get(1);

            double theta = Math.toDegrees(Math.atan2(Math.abs(p2.y - p1.y),
                    Math.abs(p2.x - p1.x)));

            // A segment with dx 10 and dy 3 is about 16.7° off horizontal, so its end takes the
            // start's y. A segment between 25° and 65° is left unchanged.
            if (theta < 25) {
                points.get(1).y = points.get(0).y;
            } else {
                if (theta > 65) {
                    points.get(1).x = points.get(0).x;
                }
            }
        }

        List<Integer> indices = new ArrayList<Integer>();

        for (int i = 0; i < points.size(); i++) {
            indices.add(gesture.getPoints().indexOf(points.get(i)));
        }

        return new Polyline(gesture, indices);
    }
}
