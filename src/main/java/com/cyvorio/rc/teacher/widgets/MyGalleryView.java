/*
 * Gallery that intercepts every ACTION_MOVE, so drags over its child views go to the gallery's own
 * touch handling instead of the children; other actions are not intercepted.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 自定义Gallery
 */
public class MyGalleryView extends Gallery {
    public MyGalleryView(Context context)
    {
        super(context);
    }

    public MyGalleryView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MyGalleryView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Super still runs, but its result is discarded.
        super.onInterceptTouchEvent(ev);
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }
}
