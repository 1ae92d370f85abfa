/*
 * Draws a horizontal statistics bar. A filled circle at the left shows a short label, followed by
 * a rounded background bar and a colored bar of length value / max that ends in an icon.
 * parseAttributes sets defaults from styled attributes, and setStatistics replaces the text,
 * value, max, color and icon, then requests a redraw. onLayout caches the size and a circle radius
 * of half the height for onDraw. In both setup paths the value is clamped to the range 0 to max,
 * and a max of 0 becomes 100.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.teacher.R;

public class QuestionStatisticsProgress extends View {

    /**
     * 最大值
     */
    private int max;
    /**
     * 当前值
     */
    private int value;
    /**
     * 进度颜色
     */
    private int color;

    /**
     * 背景颜色
     */
    private int backgroundColor;
    /**
     * 文字
     */
    private String text;

    private Paint barPaint;
    private Paint textPaint;
    private RectF barRect;
    private RectF iconRect = new RectF();

    private float barHeight;
    private float radius;
    /**
     * Field initializers run after the View constructor returns, so getContext() inside dpToPx
     * already has a value here.
     */
    private float cornerRadius = dpToPx(6);
    private int width;
    private int height;
    private Context context;
    private Bitmap iconBitmap;

    /**
     * icon大小
     */
    private float iconSize = dpToPx(9);

    public QuestionStatisticsProgress(Context context) {
        this(context, null);
    }

    public QuestionStatisticsProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionStatisticsProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * value is clamped before a zero max is replaced, so max 0 with value 50 ends as value 0 of
     * max 100. barHeight is derived last, as twice the corner radius.
     */
    protected void parseAttributes(Context context, AttributeSet attrs) {

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuestionStatisticsProgress);

        max = typedArray.getInt(2, 100);

        // 默认进度
        value = typedArray.getInt(3, 50);
        if (value > max) {
            value = max;
        }
        if (value < 0) {
            value = 0;
        }

        max = max == 0 ? 100 : max;

        // 进度颜色
        color = typedArray.getColor(0, context.getResources().getColor(R.color.red_fd5464));
        // 进度背景颜色
        backgroundColor = typedArray.getColor(1, context.getResources().getColor(R.color.gray_d9dfe8));

        text = typedArray.getText(5) == null ? null : typedArray.getText(5).toString();

        // 右边的icon
        Drawable icon = typedArray.getDrawable(4);
        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.icon_wrong);
        }
        // The icon must be a BitmapDrawable, otherwise the cast throws.
        iconBitmap = ((BitmapDrawable) icon).getBitmap();
        typedArray.recycle();

        barRect = new RectF();
        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(11));

        barHeight = cornerRadius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY specs are honored; any other mode falls back to 400 by 50 raw pixels, not
        // dp.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = 400;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = 50;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();
        height = getHeight();
        // Integer division, so height 50 gives radius 25; onDraw uses width, height and radius as
        // set here.
        radius = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景颜色
        barPaint.setColor(backgroundColor);

        // The background starts one corner radius before the circle's right edge, so its rounded
        // left end hides under the circle drawn later; it is barHeight tall and vertically
        // centered.
        barRect.set(radius * 2 - cornerRadius, (height - barHeight) / 2, width, (height - barHeight) / 2 + barHeight);

        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);

        barPaint.setColor(color);

        if (value != 0) {
            // barWidth is sized so that at value == max the icon's right edge meets the view's
            // edge. At density 3 in a 400 by 50 view, corner radius is 18 and icon size 27, so
            // barWidth = 400 − 50 − 54 + 18 = 314. Value 50 of 100 ends the bar at 207, and value
            // 100 ends it at 364 with the icon spanning 346 to 400.
            float barWidth = width - radius * 2 - iconSize * 2 + cornerRadius;

            // 当前进度
            float progressWidth = radius * 2 + (value + 0f) / max * barWidth;

            barRect.set(radius * 2 - cornerRadius, (height - barHeight) / 2, progressWidth, (height - barHeight) / 2 + barHeight);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);


            // The icon is 2 × iconSize square, vertically centered, and starts one corner radius
            // before the bar's end.
            iconRect.set(progressWidth - cornerRadius, height / 2 - iconSize, progressWidth - cornerRadius + iconSize * 2, height / 2 + iconSize);

            canvas.drawBitmap(iconBitmap, null, iconRect, null);
        }

        barPaint.setStyle(Paint.Style.FILL);
        // Drawn after the bars in the progress color, it covers their left ends and forms the
        // label badge.
        canvas.drawCircle(height / 2, height / 2, radius, barPaint);

        if (text != null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The two labels compared here get 11dp; any other text gets 13dp.
            if (TextUtils.equals(text, "正确") || TextUtils.equals(text, "错误")) {
                textPaint.setTextSize(dpToPx(11));
            } else {
                textPaint.setTextSize(dpToPx(13));
            }
            // Horizontally centered on the circle; lowering the baseline by 5dp roughly centers
            // the glyphs vertically.
            canvas.drawText(text, radius, radius + dpToPx(10) / 2, textPaint);
        }
    }

    protected float dpToPx(float dp) {
        // The factor densityDpi / 160 uses floating-point arithmetic; e.g. 480 dpi gives 3, so 6dp
        // becomes 18 px.
        return (Math.round(dp * (getContext().getResources().getDisplayMetrics().densityDpi / 160f)));
    }

    /**
     * 外面调用这个方法添加数据
     * text  ： icon 前面的文字
     * value ： 进度条的值
     * max  ：  进度条最大值
     * color ： 进度条的颜色
     * iconRes ： 进度条末端的icon
     */
    public void setStatistics(String text, int value, int max, @ColorRes int color, @DrawableRes int iconRes) {
        // color and iconRes are resource ids resolved through the stored context. value is clamped
        // against the passed max before a zero max becomes 100, and the redraw uses invalidate, so
        // this must be called on the UI thread.
        Drawable icon = context.getResources().getDrawable(iconRes);
        iconBitmap = ((BitmapDrawable) icon).getBitmap();

        this.text = text;
        this.color = this.context.getResources().getColor(color);
        this.value = value;
        if (this.value > max) {
            this.value = max;
        }
        if (this.value < 0) {
            this.value = 0;
        }
        this.max = max == 0 ? 100 : max;
        this.invalidate();
    }
}
