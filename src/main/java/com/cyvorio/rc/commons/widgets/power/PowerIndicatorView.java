/*
 * Draws a vertical power gauge with a title image, an empty bar, and a "full" copy of the bar
 * clipped to the filled height from the bottom. A lightning icon sits at the fill line, and a
 * label box to the right of the bar shows "value/max". setPower is the only input: it stores the
 * maximum and, when the target changes, cancels any running animator and starts a new one that
 * raises animatedValue from 0 to the target over 1500 ms. onDraw then reads animatedValue,
 * targetValue and maxValue, so each frame reflects the current animation step. The layout is built
 * from fixed dp constants measured from the top, and onMeasure fixes the view's height to the
 * bar's bottom edge.
 */
package com.cyvorio.rc.commons.widgets.power;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 可显示动画的powerIndicator
 * 与ProgressBar相似,可以设置当前进度, 最大进度
 */
public class PowerIndicatorView extends View {

    /**
     * The bar's top edge is at barTopOffset + topMargin and its bottom edge at that plus
     * barHeight; every draw method measures from these constants.
     */
    protected static final int topMargin = UIUtils.dip2px(15);
    protected static final int barTopOffset = UIUtils.dip2px(40);

    protected static final int barWidth = UIUtils.dip2px(60);
    protected static final int barHeight = UIUtils.dip2px(150);

    protected static final int thunderMargin = UIUtils.dip2px(5);

    protected Bitmap titleBitmap;
    protected Bitmap lineBitmap;
    protected Bitmap topBitmap;

    protected Bitmap fullLineBitmap;
    protected Bitmap fullTopBitmap;

    protected Bitmap thunderBitmap;

    /**
     * The top cap's height after scaling it to barWidth with its aspect ratio kept, so the cap is
     * not distorted.
     */
    private int topHeight;
    /**
     * Shared scratch rectangle that each draw step overwrites in turn, which saves allocating one
     * during onDraw.
     */
    private Rect rect = new Rect();
    private NinePatch levelBackground;
    private Bitmap levelThunderBitmap;
    private Paint textPaint;

    private int maxValue;
    private int targetValue = 0;
    private int animatedValue = 0;
    private ValueAnimator powerAnimator;

    public PowerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    public PowerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public PowerIndicatorView(Context context) {
        super(context);
        initBitmaps();
    }

    protected void initBitmaps() {
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_text);
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_line);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_top);
        fullLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_full_line);
        fullTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_full_top);
        thunderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_thunder);

        Bitmap levelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_level_bg);
        // Wrapped as a NinePatch so the label background can stretch to the 64x16 dp box without
        // distorting its borders.
        levelBackground = new NinePatch(levelBgBitmap, levelBgBitmap.getNinePatchChunk(), null);
        levelThunderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_manual_indicator_level_thunder);

        // For example, a 120x60 px cap with barWidth at 180 px gives a topHeight of 90 px.
        topHeight = barWidth * topBitmap.getHeight() / topBitmap.getWidth();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(UIUtils.dip2px(9));
    }

    /**
     * maxValue is updated on every call, but the animation only restarts when the target changes,
     * and each restart climbs from 0 rather than from the previous value.
     */
    public void setPower(int targetValue, int maxValue) {
        this.maxValue = maxValue;
        if (this.targetValue != targetValue) {
            if (powerAnimator != null) {
                // Runs before targetValue is replaced, so the old animator's cancel callback snaps
                // animatedValue to the old target, and the new run then resets it to 0 when it
                // starts.
                powerAnimator.cancel();
            }
            this.targetValue = targetValue;
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueanimator) {
                    float value = (Float) valueanimator.getAnimatedValue();
                    // Reads the outer field on each frame, so the animation always scales toward
                    // the latest target.
                    animatedValue = (int) (value * PowerIndicatorView.this.targetValue);
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatedValue = 0;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the exact target because the int truncation on the last frame can land
                    // one short.
                    animatedValue = PowerIndicatorView.this.targetValue;
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animatedValue = PowerIndicatorView.this.targetValue;
                    postInvalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(1500);
            animator.start();
            powerAnimator = animator;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);
        // Order matters: the empty bar is drawn first, and drawProgress then paints the full bars
        // over it inside a clip.
        drawBars(canvas, false);
        drawProgress(canvas);
        drawLevelIndicator(canvas);
    }

    private void drawLevelIndicator(Canvas canvas) {
        int backgroundWidth = UIUtils.dip2px(64);
        int backgroundHeight = UIUtils.dip2px(16);

        // A non-positive target pins the position to the bottom. Capping at maxValue keeps the box
        // within the bar, while the text below still shows the uncapped animatedValue.
        int value = targetValue > 0 ? animatedValue : 0;
        if (value > maxValue) {
            value = maxValue;
        }
        // With barHeight 450 px, value 30 and max 100, the centre sits 135 px above the bar
        // bottom; a maximum of zero skips the division and leaves it at the bottom.
        int centerY = barTopOffset + topMargin + barHeight - (maxValue > 0 ? barHeight * value / maxValue : 0);
        // Keeps the whole 16 dp box above the bar's bottom edge; there is no top clamp because
        // value cannot exceed maxValue.
        if (centerY > barTopOffset + topMargin + barHeight - backgroundHeight / 2) {
            centerY = barTopOffset + topMargin + barHeight - backgroundHeight / 2;
        }
        int x = (getWidth() + barWidth) / 2 + UIUtils.dip2px(10);
        int y = centerY - backgroundHeight / 2;
        rect.set(x, y, x + backgroundWidth, centerY + backgroundHeight / 2);
        levelBackground.draw(canvas, rect);

        // Typeface and colour are reset on each draw because the overflow branch leaves the paint
        // bold and red.
        textPaint.setTypeface(Typeface.DEFAULT);
        // The width of "H" stands in for the text height to centre the baseline vertically.
        float textHeight = textPaint.measureText("H");
        textPaint.setColor(0xffffffff);
        String progressText = animatedValue + "/" + maxValue;

        float textX = x + UIUtils.dip2px(12);
        float textY = centerY + textHeight / 2;
        canvas.drawText(progressText, textX, textY, textPaint);

        // Redraws the same string in bold red but clips it to the width of the numerator, so only
        // the over-limit number turns red; restore removes the clip.
        if (animatedValue > maxValue) {
            // 红色部分
            canvas.save();
            textPaint.setColor(0xfffc645c);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float redTextWidth = textPaint.measureText("" + animatedValue);

            canvas.clipRect(textX, centerY - textHeight / 2 - UIUtils.dip2px(2), textX + redTextWidth,
                    textY + UIUtils.dip2px(2));

            canvas.drawText(animatedValue + "/" + maxValue, x + UIUtils.dip2px(12), textY, textPaint);
            canvas.restore();

        }

        // The small icon sits 2 dp in from the box's right edge and is centred on the same line as
        // the text.
        int thunderX = x + backgroundWidth - levelThunderBitmap.getWidth() - UIUtils.dip2px(2);
        int thunderY = centerY - levelThunderBitmap.getHeight() / 2;
        rect.set(thunderX, thunderY, thunderX + levelThunderBitmap.getWidth(), centerY + levelThunderBitmap.getHeight() / 2);
        canvas.drawBitmap(levelThunderBitmap, null, rect, null);
    }

    private void drawProgress(Canvas canvas) {
        int value = targetValue > 0 ? animatedValue : 0;
        if (value > maxValue) {
            value = maxValue;
        }

        int x = (getWidth() - barWidth) / 2;
        // Same fill position as the label: value is capped at maxValue and a zero maximum gives no
        // fill.
        int y = barTopOffset + topMargin + barHeight - (maxValue > 0 ? barHeight * value / maxValue : 0);

        rect.set(x, y, x + barWidth, barTopOffset + topMargin + barHeight);
        canvas.save();
        // Drawing the full bars through this clip reveals only the filled part, from y down to the
        // bar bottom.
        canvas.clipRect(rect);
        drawBars(canvas, true);
        canvas.restore();

        x = (getWidth() - thunderBitmap.getWidth()) / 2;
        // Centres the icon on the fill line, then clamps it so it stays between thunderMargin
        // below the bar top and the bar bottom.
        y = y - thunderBitmap.getHeight() / 2;
        if (y < barTopOffset + topMargin + thunderMargin) {
            y = barTopOffset + topMargin + thunderMargin;
        } else if (y > barTopOffset + topMargin + barHeight - thunderBitmap.getHeight()) {
            y = barTopOffset + topMargin + barHeight - thunderBitmap.getHeight();
        }
        drawThunder(canvas, x, y);
    }

    /**
     * Protected, so a subclass can override it to move or replace the icon; it receives the
     * already-clamped top-left corner.
     */
    protected void drawThunder(Canvas canvas, int x, int y) {
        // 闪电图标不进行拉伸
        canvas.drawBitmap(thunderBitmap, x, y, null);
    }

    private void drawBars(Canvas canvas, boolean isFull) {
        int x = (getWidth() - barWidth) / 2;

        // The scaled top cap goes first, and the line image stretches over the rest of the bar's
        // height.
        rect.set(x, barTopOffset + topMargin, x + barWidth, barTopOffset + topHeight + topMargin);
        canvas.drawBitmap(isFull ? fullTopBitmap : topBitmap, null, rect, null);

        rect.set(x, barTopOffset + topHeight + topMargin, x + barWidth, barTopOffset + topMargin + barHeight);
        canvas.drawBitmap(isFull ? fullLineBitmap : lineBitmap, null, rect, null);
    }

    private void drawTitle(Canvas canvas) {
        int titleWidth = titleBitmap.getWidth();
        int titleHeight = titleBitmap.getHeight();
        int x = (getWidth() - titleWidth) / 2;
        // Centres the title vertically in the barTopOffset band below topMargin.
        int y = topMargin + (barTopOffset - titleHeight) / 2;
        rect.set(x, y, x + titleWidth, y + titleHeight);
        canvas.drawBitmap(titleBitmap, null, rect, null);
    }

    /**
     * The width follows the parent's spec, but the height ignores heightMeasureSpec and always
     * equals getSuggestedMinimumHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为内容高度
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getSuggestedMinimumHeight()
        );
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Matches the bar's bottom edge, so the view ends exactly where the bar does.
        return topMargin + barTopOffset + barHeight;
    }
}
