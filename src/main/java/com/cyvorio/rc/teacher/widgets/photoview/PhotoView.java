/*
 * Zoomable image view that hands all gesture handling and matrix placement to a PhotoViewAttacher
 * created in its constructor. Whenever the drawable or the view size changes it asks the attacher
 * to refit the image, which also resets any zoom.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片，由 PhotoViewAttacher 处理手势
 */
public class PhotoView extends ImageView implements IPhotoView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor can call setImageDrawable when a source is given in XML,
        // before attacher is assigned; the null check avoids a crash in that case, and the later
        // size change performs the fit.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit-center placement, so the image is refitted and returns to 1x.
        attacher.update();
    }
}
