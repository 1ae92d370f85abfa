/*
 * Counts down whole seconds on the main thread: one Runnable decrements the count, reposts itself
 * each second until zero and reports every value to the listener. Start, stop and detach each
 * remove pending posts first, so ticks never stack.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时按钮：startCountdown 后每秒减一并回调剩余秒数，减到 0 时停止；
 * stopCountdown 提前停止并回调起始秒数(恢复可用)
 */
public class ChronometerView extends TextView {

    public interface OnTickChangeListener {
        void onTickChanged(ChronometerView chronometerView, long seconds);
    }

    private long baseSeconds = 60;
    private long seconds;
    private boolean counting;
    private OnTickChangeListener onTickChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // When called from startCountdown with 60, the listener gets 59 at once and 0 about 59
            // seconds later; at 0 nothing is reposted.
            seconds--;
            if (seconds <= 0) {
                counting = false;
            } else {
                handler.postDelayed(this, 1000);
            }
            dispatchTick(seconds);
        }
    };

    public ChronometerView(Context context) {
        super(context);
    }

    public ChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseSeconds(long baseSeconds) {
        this.baseSeconds = baseSeconds;
    }

    public void setOnTickChangeListener(OnTickChangeListener listener) {
        onTickChangeListener = listener;
    }

    public boolean isCounting() {
        return counting;
    }

    public void startCountdown() {
        handler.removeCallbacks(tick);
        counting = true;
        seconds = baseSeconds;
        // Running the tick directly reports the first value without a one-second wait; a base of 1
        // or less ends the count on this call.
        tick.run();
    }

    public void stopCountdown() {
        handler.removeCallbacks(tick);
        counting = false;
        seconds = baseSeconds;
        dispatchTick(seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped without a final report, unlike stopCountdown.
        handler.removeCallbacks(tick);
        counting = false;
    }

    private void dispatchTick(long value) {
        if (onTickChangeListener != null) {
            onTickChangeListener.onTickChanged(this, value);
        }
    }
}
