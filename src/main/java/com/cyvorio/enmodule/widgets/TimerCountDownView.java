/*
 * Plays a three-step countdown animation, swinging one bitmap per step around the bottom center of
 * a view whose height is half its width. A ValueAnimator runs 4 one-second cycles, and each frame
 * stores its angle in rotation and redraws. On each repeat, the bitmap being shown becomes the
 * outgoing overlay, which keeps turning away, and remaining moves on to the next bitmap. When the
 * animator ends without having been canceled, OnCountDownListener.onCountDownFinished is called.
 */
package com.cyvorio.enmodule.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * 倒计时控件
 */
public class TimerCountDownView extends View {

    /**
     * Used as the width whenever the parent does not give an exact width. The sizes are converted
     * from dp once, when the class loads.
     */
    public static final int WIDTH = UIUtils.dip2px(130);
    public static final int IMAGE_WIDTH = UIUtils.dip2px(35);
    public static final int IMAGE_HEIGHT = UIUtils.dip2px(50);

    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;

    private int viewWidth;
    private int viewHeight;

    /**
     * A new bitmap starts turned -140 degrees. The animated rotation runs 0 to 160 to 140, so it
     * swings to +20, then settles upright at 0.
     */
    private float startAngle = -140;
    private ArrayList<Bitmap> bitmaps;

    /**
     * A 1-based index into bitmaps for the incoming image. At 0, nothing incoming is drawn.
     */
    private int remaining = 3;
    /**
     * A 1-based index of the outgoing image. It is drawn 140 degrees further along, so it turns
     * from upright to +140 while the next image arrives.
     */
    private int overlayIndex;

    private float rotation;

    private ValueAnimator animator;

    private OnCountDownListener countDownListener;

    /**
     * Set in onAnimationCancel. It lets onAnimationEnd, which also runs after a cancel, skip the
     * finish callback.
     */
    private boolean cancelled;

    public TimerCountDownView(Context context) {
        this(context, null);
    }

    public TimerCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_3));

        animator = ValueAnimator.ofFloat(0f, 160f, 140f);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        // Three repeats give 4 cycles. The first three show the bitmaps at indices 2, 1 and 0. The
        // fourth only swings the last one away.
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayIndex = 0;
                if (countDownListener != null && !cancelled)
                    countDownListener.onCountDownFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Example: after the first cycle, overlay becomes 3, the image at index 2 turning
                // away, and remaining becomes 2.
                overlayIndex = remaining;
                remaining --;
            }
        });

        srcRect = new Rect();
        dstRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = WIDTH;
        }
        // The height spec is ignored. An exact width of 260px measures as 260 by 130.
        height = width / 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (remaining > 0) {
            canvas.save();
            // Pivots around the bottom center, so each 35dp by 50dp image drawn at the top swings
            // like a clock hand.
            canvas.rotate(startAngle + rotation, viewWidth / 2, viewHeight);
            Bitmap bitmap = bitmaps.get(remaining - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.left = viewWidth / 2 - IMAGE_WIDTH / 2;
            dstRect.top = 0;
            dstRect.right = viewWidth / 2 + IMAGE_WIDTH / 2;
            dstRect.bottom = IMAGE_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }

        if (overlayIndex > 0) {
            canvas.save();
            canvas.rotate(startAngle + 140 + rotation, viewWidth / 2, viewHeight);
            Bitmap bitmap = bitmaps.get(overlayIndex - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.left = viewWidth / 2 - IMAGE_WIDTH / 2;
            dstRect.top = 0;
            dstRect.right = viewWidth / 2 + IMAGE_WIDTH / 2;
            dstRect.bottom = IMAGE_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }
    }

    /**
     * The first resource is shown last, when remaining is 1, because images are picked at
     * remaining - 1.
     */
    public void setImages(@DrawableRes int first, @DrawableRes int secondary, @DrawableRes int third) {
        bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), first));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), secondary));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), third));
    }

    public void startCountDown() {
        // Resets both indices before starting. Three cycles of steps assume exactly three bitmaps,
        // and both the constructor and setImages load three.
        this.remaining = bitmaps.size();
        this.overlayIndex = 0;
        animator.start();
    }

    public void setOnCountDownListener(OnCountDownListener l) {
        this.countDownListener = l;
    }

    public interface OnCountDownListener {
        public void onCountDownFinished();
    }

    public void cancelCountDown() {
        animator.cancel();
    }
}
