/*
 * Static geometry helpers for polygons given as Points arrays: a shape code from the vertex count
 * with a right-angle test, and a shoelace area.
 */
package com.cyvorio.rc.commons.player.question.neves;

import com.cyvorio.rc.commons.player.question.neves.paints.Points;

public class ShapeUtils {

    /**
     * Three vertices give 1; four give 2 when the first three form a right angle, else 3; any
     * other count gives 1. E.g. the square (0,0),(1,0),(1,1),(0,1) gives 2.
     */
    public static int getShapeType(Points[] points) {
        int result = 1;
        int pointCount = points.length;
        if (pointCount == 3) {
            result = 1;
        } else if (pointCount == 4) {
            if (isRightTriangle(points)) {
                result = 2;
            } else {
                result = 3;
            }

        }

        return result;
    }

    private static double distance(Points s, Points e) {
        float dx = Math.abs(e.x - s.x);
        float dy = Math.abs(e.y - s.y);
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double squaredDistance(Points s, Points e) {
        double dx = e.x - s.x;
        double dy = e.y - s.y;
        return dx * dx + dy * dy;
    }

    /**
     * Sorts the three squared side lengths with a two-pass bubble sort and applies Pythagoras
     * exactly: sides 1, 1 and 2 give 1 + 1 - 2 = 0. Needs at least three points.
     */
    private static boolean isRightTriangle(Points[] points) {
        Points p1 = points[0];
        Points p2 = points[1];
        Points p3 = points[2];

        double[] lines = new double[] {
                squaredDistance(p1, p2),
                squaredDistance(p2, p3),
                squaredDistance(p3, p1)
        };
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2 - i; j++) {
                if (lines[j] > lines[j + 1]) {
                    double tmp = lines[j];
                    lines[j] = lines[j + 1];
                    lines[j + 1] = tmp;
                }
            }
        }

        double v1 = lines[0] + lines[1] - lines[2];
        return v1 == 0;
    }
    /**
     * 多边形面积（鞋带公式），按顶点顺序计算后取整
     */
    public static int getArea(Points[] points) {
        // E.g. (0,0),(4,0),(4,3): the terms are 0, 12 and 0, so the area is 6 in either winding
        // order.
        float sum = 0;
        for (int i = 0; i < points.length; i++) {
            Points p = points[i];
            Points q = points[(i + 1) % points.length];
            sum += p.x * q.y - q.x * p.y;
        }
        return (int) Math.abs(sum / 2);
    }
}
