/*
 * Holds only the tap listener interface, which FSPhotoView calls with the tapped view and the tap
 * coordinates.
 */
package com.cyvorio.fs.widgets.photoview;

import android.view.View;

/**
 * FSPhotoView的回调
 */
public class FSPhotoViewAttacher {

    public interface OnViewTapListener {
        /** x、y为点击位置 */
        void onViewTap(View view, float x, float y);
    }
}
