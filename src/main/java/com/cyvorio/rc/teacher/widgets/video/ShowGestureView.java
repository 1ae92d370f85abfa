/*
 * Shows a brief overlay while a gesture changes a value. showGesture makes it visible with either
 * an icon or a progress text, and updateProgress fills in the bar and text. A posted runnable
 * hides the overlay again after duration milliseconds. It starts hidden when built.
 */
package com.cyvorio.rc.teacher.widgets.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;

public class ShowGestureView extends RelativeLayout {

    private TextView progressText;
    private ImageView icon;
    private ProgressBar progressBar;
    private HideRunnable hideRunnable;
    private int duration = 1000;

    public ShowGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_volume_or_bright_change, this);
        icon = (ImageView) findViewById(R.id.iv_img);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        hideRunnable = new HideRunnable();
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) this, GONE);
    }

    /**
     * 显示相应的状态
     *
     * @param type  1、2:显示图标，3:显示进度文字
     */
    public void showGesture(int type) {
        // Types other than 1, 2 and 3 leave the icon and text as they were but still show the
        // overlay.
        switch (type) {
            case 1:
            case 2:
                progressText.setVisibility(GONE);
                VdsAgent.onSetViewVisibility((View) progressText, GONE);
                icon.setVisibility(VISIBLE);
                break;
            case 3:
                progressText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility((View) progressText, VISIBLE);
                icon.setVisibility(GONE);
                break;
        }

        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) this, VISIBLE);
        // Removing the pending hide first keeps the overlay up until duration ms after the last
        // call: with the default, calls at 0 and 800 ms hide it at 1800 ms.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, duration);
    }

    public void setProgress(int progress) {
        updateProgress(progress, null);
    }

    public void updateProgress(int progress, String text) {
        progressBar.setProgress(progress);
        // Null or empty text keeps the previous text, so setProgress only moves the bar.
        if (!TextUtils.isEmpty(text)) {
            progressText.setText(text);
        }
    }

    public void setDuration(int duration) {
        // Read when showGesture posts the hide, so a change applies from the next call.
        this.duration = duration;
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            ShowGestureView view = ShowGestureView.this;
            view.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) view, GONE);
        }
    }
}
