/*
 * Mutable float coordinate pair; subtract and scale change it in place, so every holder of the
 * same instance sees the change.
 */
package com.cyvorio.rc.commons.player.question.neves.paints;

/**
 * 坐标点，带缩放的功能
 */
public class Points {

    public float x;
    public float y;

    public Points(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public void subtract(Points splitPoint) {
        x -= splitPoint.x;
        y -= splitPoint.y;
    }

    public void scale(float sx, float sy) {
        this.x *= sx;
        this.y *= sy;
    }
}
