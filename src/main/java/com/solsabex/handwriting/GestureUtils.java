/*
 * Static geometry over point lists for normalising and simplifying handwriting. Most functions
 * build new lists and points; snapAngles instead moves the given TPoint objects, which also moves
 * them in any other list sharing them.
 */
package com.solsabex.handwriting;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹的几何运算
 */
public class GestureUtils {

    public static RectF getBoundingBox(List<TPoint> points) {
        if (points.isEmpty()) {
            // An empty list yields an all-zero box, so getDiagonal returns 0.
            return new RectF();
        }
        // union(x, y) widens only one side per axis, so the box starts at the first point
        RectF box = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (TPoint p : points) {
            box.union(p.x, p.y);
        }
        return box;
    }

    /** 外接框的对角线长 */
    public static double getDiagonal(List<TPoint> points) {
        RectF box = getBoundingBox(points);
        return Math.hypot(box.width(), box.height());
    }

    public static TPoint getCentroid(List<TPoint> points) {
        float x = 0, y = 0;
        for (TPoint p : points) {
            x += p.x;
            y += p.y;
        }
        // Guards against division by zero: an empty list gives (0,0).
        int n = Math.max(1, points.size());
        return new TPoint(x / n, y / n);
    }

    /** 绕 center 旋转 angle 弧度 */
    public static List<TPoint> rotate(List<TPoint> points, TPoint center, float angle) {
        // (1,0) around (0,0) by π/2 becomes about (0,1), x only nearly 0 through rounding.
        double cos = Math.cos(angle), sin = Math.sin(angle);
        List<TPoint> rotated = new ArrayList<TPoint>();
        for (TPoint p : points) {
            double dx = p.x - center.x, dy = p.y - center.y;
            rotated.add(new TPoint((float) (dx * cos - dy * sin + center.x), (float) (dx * sin + dy * cos + center.y)));
        }
        return rotated;
    }

    private static double pathLength(List<TPoint> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += Math.hypot(points.get(i).x - points.get(i - 1).x, points.get(i).y - points.get(i - 1).y);
        }
        return length;
    }

    /** 沿笔迹等距取 n 个点 */
    public static List<TPoint> resample(List<TPoint> points, int n) {
        List<TPoint> result = new ArrayList<TPoint>();
        if (points.isEmpty()) {
            return result;
        }
        // Spacing for n points means n - 1 gaps, so both the first and the last point of the path
        // can be hit.
        double interval = pathLength(points) / Math.max(1, n - 1);
        List<TPoint> src = new ArrayList<TPoint>(points);
        result.add(new TPoint(src.get(0).x, src.get(0).y));
        double walked = 0;
        for (int i = 1; i < src.size() && interval > 0; i++) {
            TPoint a = src.get(i - 1), b = src.get(i);
            double d = Math.hypot(b.x - a.x, b.y - a.y);
            if (walked + d >= interval && d > 0) {
                double t = (interval - walked) / d;
                TPoint q = new TPoint((float) (a.x + t * (b.x - a.x)), (float) (a.y + t * (b.y - a.y)));
                result.add(q);
                // q is inserted into the copy so the next step measures from q; for (0,0),(10,0)
                // with n = 3, interval 5 gives q = (5,0) at i = 1, then (10,0) at i = 2.
                src.add(i, q);
                walked = 0;
            } else {
                walked += d;
            }
        }
        TPoint last = points.get(points.size() - 1);
        // Floating-point shortfall can leave fewer than n points; the last input point repeats to
        // fill.
        while (result.size() < n) {
            result.add(new TPoint(last.x, last.y));
        }
        return result.subList(0, n);
    }

    /** Douglas-Peucker 化简后保留的点的下标（升序） */
    public static List<Integer> douglasPeuckerIndices(List<TPoint> points, double tolerance) {
        List<Integer> indices = new ArrayList<Integer>();
        if (points.isEmpty()) {
            return indices;
        }
        // Endpoints are always kept, so even a single point yields [0].
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        keep[points.size() - 1] = true;
        simplify(points, 0, points.size() - 1, tolerance, keep);
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    private static void simplify(List<TPoint> points, int first, int last, double tolerance, boolean[] keep) {
        if (last <= first + 1) {
            return;
        }
        TPoint a = points.get(first), b = points.get(last);
        double length = Math.hypot(b.x - a.x, b.y - a.y);
        double maxDistance = -1;
        int index = first;
        for (int i = first + 1; i < last; i++) {
            TPoint p = points.get(i);
            // Perpendicular distance to line ab via the cross product, or distance to a if a and b
            // coincide; a=(0,0), b=(2,0), p=(1,1) gives |2·(0-1)|/2 = 1.
            double distance = length == 0 ? Math.hypot(p.x - a.x, p.y - a.y)
                    : Math.abs((b.x - a.x) * (a.y - p.y) - (a.x - p.x) * (b.y - a.y)) / length;
            if (distance > maxDistance) {
                maxDistance = distance;
                index = i;
            }
        }
        // Strictly greater, so a point exactly at tolerance is dropped; otherwise both halves
        // around index recurse.
        if (maxDistance > tolerance) {
            keep[index] = true;
            simplify(points, first, index, tolerance, keep);
            simplify(points, index, last, tolerance, keep);
        }
    }

    /** 去掉转角小于 degrees 度的中间点 */
    public static List<TPoint> removeCorners(List<TPoint> points, int degrees) {
        List<TPoint> result = new ArrayList<TPoint>(points);
        // Walks backward so removing result[i] does not shift points still to visit; the endpoints
        // are never checked.
        for (int i = result.size() - 2; i >= 1; i--) {
            TPoint a = result.get(i - 1), p = result.get(i), b = result.get(i + 1);
            double turn = Math.abs(Math.toDegrees(Math.atan2(b.y - p.y, b.x - p.x) - Math.atan2(p.y - a.y, p.x - a.x)));
            // Folds the heading change into 0..180: (0,0),(1,0),(1,1) turns 90°, so the middle
            // point goes only if degrees > 90, while collinear points turn 0.
            turn = Math.min(turn, 360 - turn);
            if (turn < degrees) {
                result.remove(i);
            }
        }
        return result;
    }

    /** 把每一段的方向对齐到 directions 个等分方向之一（长度不变），就地修改 */
    public static void snapAngles(List<TPoint> points, int directions) {
        double step = 2 * Math.PI / directions;
        for (int i = 1; i < points.size(); i++) {
            TPoint a = points.get(i - 1), b = points.get(i);
            double length = Math.hypot(b.x - a.x, b.y - a.y);
            // Rounds the heading to the nearest multiple of step; with 4 directions, (0,0)→(10,1)
            // at about 5.7° snaps to 0°, moving b to about (10.05,0).
            double angle = Math.round(Math.atan2(b.y - a.y, b.x - a.x) / step) * step;
            float nx = (float) (a.x + length * Math.cos(angle)), ny = (float) (a.y + length * Math.sin(angle));
            float dx = nx - b.x, dy = ny - b.y;
            // Shifting b and every later point by the same delta keeps the following segment
            // vectors, so each later segment is snapped from its already moved start.
            for (int j = i; j < points.size(); j++) {
                points.get(j).x += dx;
                points.get(j).y += dy;
            }
        }
    }
}
