/*
 * Renders a ProgressBar's progress as centred text, "preText current / max", and switches the
 * current number to a second colour once it reaches the maximum. The text is laid out again in
 * onDraw from currentProgress and maxProgress, and each setter calls postInvalidate so that the
 * next frame picks up the change. When the two animation listeners are invoked, they step
 * currentProgress from startProgress toward endProgress and keep the ProgressBar's own progress
 * and max in step with it. They also report start, end and a single threshold crossing per run
 * through OnAnimStatusChangeListener, with canNotifyThreshold shared between the update and
 * lifecycle callbacks.
 */
package com.cyvorio.rc.commons.widgets.power;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 可显示动画的powerIndicator
 * 与ProgressBar相似,可以设置当前进度, 最大进度
 */
public class HorizontalPowerIndicatiorView extends ProgressBar {
    //前缀文字
    private String preText = "";
    //进度条文字颜色
    private int progressTextColor = R.color.white;
    //超出进度条文字颜色
    private int overProgressTextColor = R.color.color_ff6666;
    //进度文字画笔
    private TextPaint progressTextPaint = new TextPaint();
    //超出进度颜色画笔
    private TextPaint overProgressTextPaint = new TextPaint();

    //起始进度
    private int startProgress;
    //目标进度
    private int endProgress;
    //最大进度(满)
    private int maxProgress;
    //当前进度, 与progress保持一致
    private int currentProgress;
    //进度动画偏移
    private float animOffset;
    //动画与属性
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Produces a fraction from 0 to 1, which the update listener scales across the span from
     * startProgress to endProgress.
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

    //默认不只显示文字
    private boolean onlyShowPreText;
    //是否可以发送到达阈值且未达上限
    private boolean canNotifyThreshold = true;

    /**
     * Optional, and every callback checks it for null before use.
     */
    private OnAnimStatusChangeListener animStatusListener;

    public HorizontalPowerIndicatiorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public HorizontalPowerIndicatiorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The value goes straight to setColor as a colour int, whereas initPaints resolves the field's
     * default through getColor as a resource id.
     */
    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
        this.progressTextPaint.setColor(this.progressTextColor);
        this.postInvalidate();
    }

    public void setOverProgressTextColor(int overProgressTextColor) {
        this.overProgressTextColor = overProgressTextColor;
        this.overProgressTextPaint.setColor(this.overProgressTextColor);
        this.postInvalidate();
    }

    private void initPaints() {
        progressTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        progressTextPaint.setTextSize(UIUtils.dip2px(12.0f));
        progressTextPaint.setColor(getContext().getResources().getColor(progressTextColor));

        overProgressTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        overProgressTextPaint.setTextSize(UIUtils.dip2px(12.0f));
        overProgressTextPaint.setColor(getContext().getResources().getColor(overProgressTextColor));
    }

    public void setOnlyShowPreText(boolean onlyShowPreText) {
        this.onlyShowPreText = onlyShowPreText;
        this.postInvalidate();
    }

    public void setOnAnimStatusChangeListener(OnAnimStatusChangeListener listener) {
        this.animStatusListener = listener;
    }

    public void setPreText(String text) {
        preText = text;
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops any further progress updates and redraws once the view has left
        // the window.
        if (animator != null)
            animator.cancel();
    }

    /**
     * 不要同时进行该方法
     *
     * @param canvas
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The baseline is chosen so the text's vertical centre sits at the view's centre; top is
        // negative, so with height 40, top -12 and bottom 3 the result is (40 - 3 + 12) / 2 = 24.
        super.onDraw(canvas);
        Paint.FontMetricsInt fontMetricsInt = progressTextPaint.getFontMetricsInt();
        //Y坐标
        int progressY = (getHeight() - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

        //只显示文本时, 居中绘制前缀文字
        if (onlyShowPreText) {
            // Drawing carries on after this, so the progress text below is drawn as well whenever
            // maxProgress is positive.
            float textLen = progressTextPaint.measureText(preText);
            canvas.drawText(preText, (float) (getWidth() / 2 - textLen / 2), (float) progressY, progressTextPaint);
        }
        // A non-positive maximum means there is no fraction to show, so only the optional prefix
        // text is drawn.
        if (maxProgress <= 0)
            return;
        //获取文字宽度
        float progressTextLen = progressTextPaint.measureText(preText + currentProgress + " / " + maxProgress);

        // The full string is measured once above so both branches start at the same left x and
        // stay centred on the combined width.
        if (currentProgress < maxProgress) {
            canvas.drawText(preText + currentProgress + " / " + maxProgress,
                    getWidth() / 2 - progressTextLen / 2,
                    progressY,
                    progressTextPaint);
        } else {
            // Measures the prefix plus the current number so the " / max" part starts right after
            // it; with preText "P", 12 and max 10, "P12" is drawn in the over colour and " / 10"
            // follows it in the normal colour.
            float curWidth = progressTextPaint.measureText(preText + currentProgress);
            canvas.drawText(preText + currentProgress,
                    getWidth() / 2 - progressTextLen / 2,
                    progressY,
                    overProgressTextPaint);
            canvas.drawText(" / " + maxProgress,
                    getWidth() / 2 - progressTextLen / 2 + curWidth,
                    progressY,
                    progressTextPaint);
        }
    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            // The value is truncated to an int; with start 20, end 80 and a fraction of 0.5 the
            // offset is 30, so progress becomes 50.
            animOffset = (int) (value * (endProgress - startProgress));
            currentProgress = (int) (startProgress + animOffset);
            setProgress(currentProgress);
            postInvalidate();
            // Fires at most once per run: the flag is cleared here and set back on start, end or
            // cancel, and animOffset > 0 keeps a run that starts already at or above the maximum
            // from firing before it has moved.
            if (canNotifyThreshold
                    && currentProgress >= maxProgress
                    && animOffset > 0) {
                if (animStatusListener != null) {
                    animStatusListener.onThresholdReached(currentProgress, maxProgress);
                }
                canNotifyThreshold = false;
            }
        }
    };

    //动画监听
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Snaps to the starting value before the first update so the first frame does not show
            // a stale value.
            currentProgress = startProgress;
            setProgress(startProgress);
            setMax(maxProgress);
            postInvalidate();
            canNotifyThreshold = true;
            if (animStatusListener != null) {
                animStatusListener.onAnimStart(startProgress, endProgress);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Sets the exact target on completion, because the truncated per-frame offset can fall
            // short of endProgress.
            currentProgress = endProgress;
            setProgress(endProgress);
            setMax(maxProgress);
            postInvalidate();
            canNotifyThreshold = true;
            if (animStatusListener != null) {
                animStatusListener.onAnimEnd(currentProgress, maxProgress);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            canNotifyThreshold = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Callbacks fire on the animation thread: onAnimStart gets (startProgress, endProgress), while
     * onThresholdReached and onAnimEnd get (currentProgress, maxProgress).
     */
    public interface OnAnimStatusChangeListener {
        /**
         * 当动画到达最大值时回调
         */
        void onThresholdReached(int i, int j);

        /**
         * 当动画结束
         */
        void onAnimEnd(int i, int j);

        void onAnimStart(int i, int j);
    }
}
