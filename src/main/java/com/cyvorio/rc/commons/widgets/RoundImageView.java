/*
 * ImageView that clips its drawing to a rounded rectangle and draws a thin light border along that
 * edge.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsabex.coretext.utils.Const;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    /**
     * The corner radius is three times the stroke width Const.DP.
     */
    private int cornerRadius = Const.DP * 3;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Const.DP);
        strokePaint.setColor(0xffe6eef6);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw so it always matches the current width and height.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping before super.draw rounds both the background and the image. The border is drawn
        // afterwards so it sits on top, and because the clip is still active, the outer half of
        // the stroke is cut away.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }
}
