package com.cyvorio.rc.teacher.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 状态栏里表示“加载中”的转圈进度
 */
public class StatusLoadingProgressbar extends ProgressBar {

    public StatusLoadingProgressbar(Context context) {
        this(context, null);
    }

    public StatusLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
