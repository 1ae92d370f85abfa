/*
 * Centered overlay for player gestures, built in code as a vertical stack of an icon, a horizontal
 * progress bar and a time text on a rounded background. Callers set the icon, progress or seek
 * text, then call show. show picks the icon or the text for the gesture type and makes the view
 * visible, and a delayed runnable on the main looper hides it again.
 */
package com.cyvorio.fs.xutils.video;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 手势时居中显示的提示：图标加百分比进度（音量、亮度），或拖动的时间；停手一秒后隐藏
 */
public class FSShowGestureView extends LinearLayout {
    public static final int TYPE_VOLUME = 1;
    public static final int TYPE_BRIGHTNESS = 2;
    public static final int TYPE_SEEK = 3;
    private static final int HIDE_DELAY = 1000;

    private final ImageView iconView;
    private final ProgressBar progressBar;
    private final TextView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FSShowGestureView(Context context) {
        this(context, null);
    }

    public FSShowGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Sizes are given in dp and multiplied by density: 12 dp of padding at density 2 becomes
        // 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(6 * density);
        setBackgroundDrawable(background);
        iconView = new ImageView(context);
        addView(iconView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets setProgress and setSeekProgress take a percentage directly.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams((int) (100 * density), LayoutParams.WRAP_CONTENT));
        timeView = new TextView(context);
        timeView.setTextColor(0xFFFFFFFF);
        addView(timeView);
        // Starts hidden; only show makes it visible.
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /** 拖动进度：百分比和“当前/总长”文字 */
    public void setSeekProgress(int percent, String time) {
        progressBar.setProgress(percent);
        timeView.setText(time);
    }

    /**
     * @param type TYPE_VOLUME、TYPE_BRIGHTNESS 或 TYPE_SEEK
     */
    public void show(int type) {
        iconView.setVisibility(type == TYPE_SEEK ? GONE : VISIBLE);
        timeView.setVisibility(type == TYPE_SEEK ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        // Cancelling the pending hide first means repeated show calls during a gesture keep the
        // view visible until one second after the last call.
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, HIDE_DELAY);
    }
}
