/*
 * Static background shape that draws a white outline under its fill and refuses every touch.
 */
package com.cyvorio.rc.commons.player.question.neves.paints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyvorio.rc.commons.player.question.neves.beans.BasePuzzleBean;

public class BgShapePathPaint extends BasePathPaint {

    private Paint borderPaint;

    public BgShapePathPaint(Context context, BasePuzzleBean bean) {
        super(context, bean);
        // Background shapes use order -2 instead of the default 0.
        order = -2;
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(20);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke straddles the path, so drawing the fill after it hides the inner half and
        // leaves a border about 10 pixels wide outside the shape.
        canvas.drawPath(path, borderPaint);
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public boolean onDown(float x, float y) {
        // Returning false means this shape never claims a touch.
        return false;
    }

    @Override
    public boolean onMove(float x, float y) {
        return false;
    }

    @Override
    public void onUp(float x, float y) {

    }

}
