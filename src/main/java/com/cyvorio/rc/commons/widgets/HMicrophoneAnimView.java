/*
 * Draws a filled disc with five white rounded bars that pulse in height like a level meter. Three
 * ValueAnimators each drive one scale field between 1 and 0.1 and request a redraw. They start 0,
 * 300 and 500 ms apart and run each half-cycle in 500, 600 and 800 ms. onDraw rebuilds the bar
 * rectangles from those scales on every frame. Detaching cancels the animators, and reattaching
 * restarts the whole sequence when the first one is no longer running.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 录音动画
 *
 */
public class HMicrophoneAnimView extends View{

    private Paint paint;

    // 动画的缩放比例
    private float centerScale = 1f;
    /**
     * Scale factors between 0.1 and 1 that multiply the bar heights; all start at 1, so the bars
     * are full height before the animators update them.
     */
    private float outerScale = 1f;
    private float innerScale = 1f;

    private RectF centerBar;
    private RectF outerLeftBar;
    private RectF innerLeftBar;
    private RectF outerRightBar;
    private RectF innerRightBar;
    // 矩形的高度
    private float tallBarHeight;
    private float mediumBarHeight;
    private float shortBarHeight;
    // 矩形间的间隔
    private float barSpacing;
    // 中心点坐标
    private float centerX;
    private float centerY;
    // 圆的半径
    private float radius;
    private float cornerRadiusX,cornerRadiusY;

    private ValueAnimator firstBarAnimator;
    private ValueAnimator secondBarAnimator;
    private ValueAnimator thirdBarAnimator;

    public HMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HMicrophoneAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDimens();

        // Animation starts in the constructor and repeats until the view leaves its window.
        startPulse();
    }

    private void initDimens() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        centerBar = new RectF();
        outerLeftBar = new RectF();
        innerLeftBar = new RectF();
        outerRightBar = new RectF();
        innerRightBar = new RectF();

        // Geometry is fixed in dp rather than taken from the view size: the disc is centred at
        // (40dp, 40dp) with radius 40dp. It therefore fills an 80dp square from the top-left
        // corner and needs at least that much room to show in full.
        centerX = UIUtils.dip2px(getContext(), 40);
        centerY = UIUtils.dip2px(getContext(), 40);
        radius = UIUtils.dip2px(getContext(), 40);
        shortBarHeight = UIUtils.dip2px(getContext(), 12);
        mediumBarHeight = UIUtils.dip2px(getContext(), 23);
        tallBarHeight = UIUtils.dip2px(getContext(), 38);
        barSpacing = UIUtils.dip2px(getContext(), 5);
        cornerRadiusX = UIUtils.dip2px(getContext(), 10);
        cornerRadiusY = UIUtils.dip2px(getContext(), 10);
    }

    /**
     * Each index builds a fresh animator for one scale: 1 drives centerScale, 2 innerScale and 3
     * outerScale. REVERSE with INFINITE repeat makes each one run 1 to 0.1 to 1 forever; index 1,
     * for example, takes 500 ms down and 500 ms back up. Any other index does nothing.
     */
    private void startBarAnimation(int barIndex) {
        switch (barIndex) {
            case 1:
                firstBarAnimator = ValueAnimator.ofFloat(1f, 0.1f);
                firstBarAnimator.setDuration(500);
                firstBarAnimator.setRepeatCount(ValueAnimator.INFINITE);
                firstBarAnimator.setRepeatMode(ValueAnimator.REVERSE);
                firstBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                firstBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        centerScale = value ;
                        // postInvalidate lets the redraw request come from whatever thread
                        // delivers the update.
                        postInvalidate();
                    }
                });
                firstBarAnimator.start();
                break;
            case 2:
                secondBarAnimator = ValueAnimator.ofFloat(1f, 0.1f);
                secondBarAnimator.setDuration(600);
                secondBarAnimator.setRepeatCount(ValueAnimator.INFINITE);
                secondBarAnimator.setRepeatMode(ValueAnimator.REVERSE);
                secondBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                secondBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        innerScale = value;
                        postInvalidate();
                    }
                });
                secondBarAnimator.start();
                break;
            case 3:
                thirdBarAnimator = ValueAnimator.ofFloat(1f, 0.1f);
                thirdBarAnimator.setDuration(800);
                thirdBarAnimator.setRepeatCount(ValueAnimator.INFINITE);
                thirdBarAnimator.setRepeatMode(ValueAnimator.REVERSE);
                thirdBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                thirdBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        outerScale = value;
                        postInvalidate();
                    }
                });
                thirdBarAnimator.start();
                break;
        }
    }
    /**
     * Staggered starts keep the three bars out of phase. The later two start from posted
     * runnables, so their animator fields stay null until those runnables have run.
     */
    public void startPulse() {
        // 启动动画
        startBarAnimation(1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startBarAnimation(2);
            }
        }, 300);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startBarAnimation(3);
            }
        }, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新加入窗口时再启动被取消的动画
        if (!firstBarAnimator.isStarted()) {
            startPulse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口时取消动画
        firstBarAnimator.cancel();
        if (secondBarAnimator != null) {
            secondBarAnimator.cancel();
        }
        if (thirdBarAnimator != null) {
            thirdBarAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画上一层黄色背景
        paint.setColor(getResources().getColor(R.color.color_fe7801));
        canvas.drawCircle(centerX, centerY, radius, paint);
        // 画白色麦克风
        paint.setColor(getResources().getColor(R.color.color_white_100));
        // Each bar is barSpacing wide with a barSpacing gap between bars, and is centred
        // vertically on centerY. With barSpacing 5dp, the centre bar spans ±2.5dp, the inner bars
        // 7.5 to 12.5dp and the outer bars 17.5 to 22.5dp from the centre. Heights are scale times
        // base height, so the centre bar ranges from 38dp down to 3.8dp.
        centerBar.set(centerX - barSpacing / 2, centerY - (centerScale * tallBarHeight / 2),
                centerX + barSpacing / 2, centerY + ( centerScale * tallBarHeight / 2));
        innerLeftBar.set(centerX - 5 * barSpacing / 2, centerY - (innerScale * mediumBarHeight / 2),
                centerX - 3 * barSpacing / 2, centerY + ( innerScale * mediumBarHeight / 2));
        outerLeftBar.set(centerX - 9 * barSpacing / 2, centerY - (outerScale * shortBarHeight / 2),
                centerX - 7 * barSpacing / 2, centerY + (outerScale * shortBarHeight / 2));
        // The right side pairs medium height with outerScale and short height with innerScale, the
        // reverse of the left side, so the two sides do not move as mirror images.
        innerRightBar.set(centerX + 3 * barSpacing / 2, centerY - (outerScale * mediumBarHeight / 2),
                centerX + 5 * barSpacing / 2, centerY + (outerScale * mediumBarHeight / 2));
        outerRightBar.set(centerX + 7 * barSpacing / 2, centerY - (innerScale * shortBarHeight / 2),
                centerX + 9 * barSpacing / 2, centerY + (innerScale * shortBarHeight / 2));
        canvas.drawRoundRect(centerBar, cornerRadiusX, cornerRadiusY, paint);
        canvas.drawRoundRect(outerLeftBar, cornerRadiusX, cornerRadiusY, paint);
        canvas.drawRoundRect(innerLeftBar, cornerRadiusX, cornerRadiusY, paint);
        canvas.drawRoundRect(outerRightBar, cornerRadiusX, cornerRadiusY, paint);
        canvas.drawRoundRect(innerRightBar, cornerRadiusX, cornerRadiusY, paint);

    }
}
