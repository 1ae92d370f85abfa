/*
 * Inflation-only subclass: its single constructor passes the context and XML attributes unchanged
 * to the superclass.
 */
package com.cyvorio.rc.teacher.widgets.video;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.fs.xutils.video.FSVideoGestureRelativeLayout;

/**
 * 把视频上的触摸分成亮度、音量、进度手势交给 VideoGestureListener，即 FSVideoGestureRelativeLayout
 */
public class VideoGestureRelativeLayout extends FSVideoGestureRelativeLayout {

    public VideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
