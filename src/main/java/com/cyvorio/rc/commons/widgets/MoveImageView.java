/*
 * An ImageView whose setMPointF moves it to a point's x and y, so an ObjectAnimator on the
 * property "mPointF" can animate its position.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * 可按坐标移动的图片，属性动画通过 "mPointF" 属性驱动其位置
 */
public class MoveImageView extends ImageView {

    public MoveImageView(Context context) {
        super(context);
    }

    public void setMPointF(PointF pointF) {
        setX(pointF.x);
        setY(pointF.y);
    }
}
