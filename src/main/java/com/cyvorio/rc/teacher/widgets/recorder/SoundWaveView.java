/*
 * Recording sound-wave animation of seven rounded bars. While waving, a runnable redraws every 80
 * ms and each bar's height follows a phase-shifted absolute sine of the time since startWave; once
 * stopped, all bars are drawn at a fixed low height. Detaching from the window stops the
 * animation.
 */
package com.cyvorio.rc.teacher.widgets.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音时的声波：一排竖条，startWave 后高度随时间起伏，stopWave 后回到静止的低矮状态
 */
public class SoundWaveView extends View {

    private static final int BAR_COUNT = 7;
    private static final long FRAME = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean waving;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (waving) {
                postDelayed(this, FRAME);
            }
        }
    };

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3ba3f3);
    }

    public void startWave() {
        // A repeated start is ignored so startTime is not reset and no second frame loop is
        // posted.
        if (waving) {
            return;
        }
        waving = true;
        startTime = System.currentTimeMillis();
        post(frame);
    }

    public void stopWave() {
        // Clearing the flag and removing the callback both ensure no further frames are scheduled;
        // the final invalidate draws the resting state.
        waving = false;
        removeCallbacks(frame);
        invalidate();
    }

    public boolean isWaving() {
        return waving;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BAR_COUNT;
        float barWidth = slot / 2;
        float elapsed = (System.currentTimeMillis() - startTime) / 1000f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // While waving, the level runs from 0.3 to 1.0, with each bar 0.9 radians ahead of the
            // previous one; at time 0 bar 0 gets 0.3 and bar 1 about 0.3 + 0.7 × 0.78 ≈ 0.85. At
            // rest every bar is at 0.2.
            float level = waving ? 0.3f + 0.7f * (float) Math.abs(Math.sin(elapsed * 4 + i * 0.9)) : 0.2f;
            float height = getHeight() * level;
            // Each bar takes half of its slot and is centred in it horizontally, and each bar is
            // centred vertically in the view.
            float left = i * slot + (slot - barWidth) / 2;
            float top = (getHeight() - height) / 2;
            canvas.drawRoundRect(left, top, left + barWidth, top + height, barWidth / 2, barWidth / 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach ends the repost loop, so no frames run for a view that is off screen.
        stopWave();
    }
}
