/*
 * Plays a countdown by swinging digit pictures around the bottom centre of a half-height view. A
 * ValueAnimator drives an angle that onDraw uses to rotate the current digit in and the previous
 * one out. On each repeat the listener moves count into nextCount and lowers count. start resets
 * both counters and runs the animator, stop cancels it, and the OnCountDownListener is told at the
 * end only when no cancel happened since that start.
 */
package com.cyvorio.chmodule.widgets;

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
import com.cyvorio.chmodule.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class TimerCountDownView extends View {

    public static final int DEFAULT_SIZE = UIUtils.dip2px(130.0F);

    public static final int ITEM_WIDTH = UIUtils.dip2px(35.0F);

    public static final int ITEM_HEIGHT = UIUtils.dip2px(50.0F);

    /**
     * Added to the animated value, the incoming digit goes from -140 to 20 and settles at 0, which
     * is upright.
     */
    private float startAngle = -140;
    private float animatedAngle;

    private int viewWidth;
    private int viewHeight;
    /**
     * Number of the digit swinging in, used as index count - 1 into bitmaps; nextCount is the one
     * swinging out, and 0 in either means that digit is not drawn.
     */
    private int count = 3;
    private int nextCount;

    private Paint paint;

    private ArrayList<Bitmap> bitmaps;
    private ValueAnimator animator;

    private Rect srcRect;
    private Rect dstRect;
    private OnCountDownListener listener;
    private boolean cancelled;

    public interface OnCountDownListener {

        void onCountDownFinished();
    }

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

        // Each run overshoots to 160 and then eases back to 140, so the digit passes upright and
        // comes back to it.
        animator = ValueAnimator.ofFloat(0.0F, 160.0F, 140.0F);
        animator.setDuration(1000L);
        animator.setInterpolator(new DecelerateInterpolator());
        // Three repeats make four one-second runs: with three bitmaps the runs bring in 3, then 2,
        // then 1, and the last run only swings 1 out.
        animator.setRepeatCount(3);
        // restart mode
        animator.setRepeatMode(1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on each start so an earlier stop does not block the next finish call.
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached after a cancel, since cancelling ends the animation; the cancelled
                // flag keeps the listener quiet then.
                nextCount = 0;
                if (listener != null && !cancelled) {
                    listener.onCountDownFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // For example, count 3 becomes nextCount 3 and count 2, so digit 2 comes in while
                // 3 leaves.
                nextCount = count;
                count -= 1;
            }
        });
        srcRect = new Rect();
        dstRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModel = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is read: an exact width is used, anything else falls back to 130dp,
        // and the height is always half of it.
        int size = specModel == MeasureSpec.EXACTLY ? specSize : DEFAULT_SIZE;
        setMeasuredDimension(size, size / 2);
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
        if (count > 0) {
            canvas.save();
            // The pivot is the bottom centre, so the digit drawn at the top swings like a hand on
            // a dial.
            canvas.rotate(startAngle + animatedAngle, viewWidth / 2, viewHeight);
            Bitmap bitmap = bitmaps.get(count - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            // The digit is scaled into a 35x50dp box centred across the top; the rects are reused
            // on every draw.
            dstRect.left = viewWidth / 2 - ITEM_WIDTH / 2;
            dstRect.top = 0;
            dstRect.right = viewWidth / 2 + ITEM_WIDTH / 2;
            dstRect.bottom = ITEM_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }
        if (nextCount > 0) {
            canvas.save();
            // Offset 140 degrees further, the outgoing digit starts upright and ends 140 degrees
            // clockwise.
            canvas.rotate(startAngle + 140 + animatedAngle, viewWidth / 2, viewHeight);
            Bitmap bitmap = bitmaps.get(nextCount - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.left = viewWidth / 2 - ITEM_WIDTH / 2;
            dstRect.top = 0;
            dstRect.right = viewWidth / 2 + ITEM_WIDTH / 2;
            dstRect.bottom = ITEM_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }
    }

    /**
     * Replaces the default pictures; the first argument sits at index 0 and is drawn when count is
     * 1, the last when count is 3. Call before start, which reads the list size.
     */
    public void setBitmaps(@DrawableRes int image3, @DrawableRes int image2, @DrawableRes int image1) {
        bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), image3));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), image2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), image1));
    }

    public void start() {
        // Restarts from the number of bitmaps, which matches the three repeats only when there are
        // three.
        count = bitmaps.size();
        nextCount = 0;
        animator.start();
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void stop() {
        animator.cancel();
    }
}
