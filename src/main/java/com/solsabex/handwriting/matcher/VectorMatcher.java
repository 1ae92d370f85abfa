/*
 * Scores a point sequence against a template as the cosine between their centroid-relative
 * coordinate vectors, maximised over rotations of the input within ±15°. match runs a
 * golden-section search over the angle and calls similarity at each probe; similarity rotates only
 * the input, never the template.
 */
package com.solsabex.handwriting.matcher;

import com.solsabex.handwriting.GestureUtils;
import com.solsabex.handwriting.TPoint;

import java.util.List;

public class VectorMatcher implements Matcher {
    /**
     * About 0.618; each search pass shrinks the angle interval by this factor.
     */
    public static float goldenRatio = (float) (.5 * (-1 + Math.sqrt(5)));

    private static final float ANGLE_RANGE = (float) Math.toRadians(15);
    private static final float ANGLE_PRECISION = (float) Math.toRadians(2);

    /**
     * 两条点数相同的笔迹在 ±15 度内最佳旋转下的余弦相似度（黄金分割搜索），1 为相同
     */
    public float match(List<TPoint> points, List<TPoint> template) {
        float a = -ANGLE_RANGE, b = ANGLE_RANGE;
        float x1 = b - goldenRatio * (b - a), x2 = a + goldenRatio * (b - a);
        float f1 = similarity(points, template, x1), f2 = similarity(points, template, x2);
        // The 30° interval drops below 2° after six passes (30 × 0.618^6 ≈ 1.67°), which makes
        // eight similarity calls in all.
        while (b - a > ANGLE_PRECISION) {
            // The old x1 becomes the new x2 and keeps its score, so each pass computes only one
            // new score.
            if (f1 > f2) {
                b = x2;
                x2 = x1;
                f2 = f1;
                x1 = b - goldenRatio * (b - a);
                f1 = similarity(points, template, x1);
            } else {
                a = x1;
                x1 = x2;
                f1 = f2;
                x2 = a + goldenRatio * (b - a);
                f2 = similarity(points, template, x2);
            }
        }
        return Math.max(f1, f2);
    }

    /** 各自以重心为原点，把点连成向量后求夹角余弦 */
    private float similarity(List<TPoint> points, List<TPoint> template, float angle) {
        TPoint c1 = GestureUtils.getCentroid(points), c2 = GestureUtils.getCentroid(template);
        List<TPoint> rotated = GestureUtils.rotate(points, c1, angle);
        double dot = 0, n1 = 0, n2 = 0;
        // Points are paired by index, and any extra points in the longer list are ignored.
        for (int i = 0; i < Math.min(rotated.size(), template.size()); i++) {
            double x1 = rotated.get(i).x - c1.x, y1 = rotated.get(i).y - c1.y;
            double x2 = template.get(i).x - c2.x, y2 = template.get(i).y - c2.y;
            dot += x1 * x2 + y1 * y2;
            n1 += x1 * x1 + y1 * y1;
            n2 += x2 * x2 + y2 * y2;
        }
        // 点状的笔迹（如 "."）没有方向，只与点状的相同
        if (n1 == 0 || n2 == 0) {
            return n1 == n2 ? 1 : 0;
        }
        return (float) (dot / Math.sqrt(n1 * n2));
    }
}
