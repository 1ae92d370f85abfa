/*
 * Positions the drawable by a matrix built in two layers: a base matrix from the display type and
 * view size, followed by the user's zoom and pan. resetMatrix recomputes the base layer whenever
 * the drawable, the view size or the display type changes, and applyMatrix composes base then user
 * into the image matrix. Subclasses edit userMatrix and call applyMatrix.
 */
package cn.cyvorio.scanthing.widget.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用矩阵显示图片：先按DisplayType放好，再叠加用户的缩放和平移
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** 原始大小，居中 */
        NONE,
        /** 整张图缩放到视图内，居中 */
        FIT_TO_SCREEN
    }

    private DisplayType displayType = DisplayType.NONE;
    /**
     * Shared with subclasses and applied after baseMatrix, so its translations and pivots are in
     * view pixels.
     */
    protected final Matrix userMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (userMatrix == null) {
            // 父类构造期间调用，此时字段尚未初始化；尺寸确定后会在onSizeChanged中重新计算矩阵
            return;
        }
        // A new image drops any previous zoom or pan.
        userMatrix.reset();
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable or before layout the base stays identity.
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            if (displayType == DisplayType.FIT_TO_SCREEN) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            } else {
                // NONE keeps the intrinsic size and centres it: a 400x300 image in a 1000x800 view
                // is shifted by (300, 250).
                baseMatrix.setTranslate((getWidth() - src.width()) / 2, (getHeight() - src.height()) / 2);
            }
        }
        applyMatrix();
    }

    protected void applyMatrix() {
        // Copies baseMatrix so the concatenation leaves it unchanged for the next call.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(userMatrix);
        setImageMatrix(m);
    }
}
