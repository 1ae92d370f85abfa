/*
 * Mutable point; snapAngles changes x and y in place.
 */
package com.solsabex.handwriting;

/**
 * 笔迹上的一点
 */
public class TPoint {
    public float x;
    public float y;

    public TPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
