/*
 * Shared base for drawable puzzle shapes. The constructor turns the bean's vertices into a closed
 * Path in array order and records its area through ShapeUtils. Subclasses draw that path and
 * answer the down, move and up touch calls in that order, using lastTouch to follow a drag.
 */
package com.cyvorio.rc.commons.player.question.neves.paints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.cyvorio.rc.commons.player.question.neves.ShapeUtils;
import com.cyvorio.rc.commons.player.question.neves.beans.BasePuzzleBean;

public abstract class BasePathPaint {

    public boolean completed = false;//完成标识
    public float translateX;
    public float translateY;
    public Points target;//目标点
    public int area;//图形面积
    public long order = 0;//渲染图形前后顺序

    protected Context context;
    protected Paint fillPaint;//图片内容画笔
    protected Path path;
    protected BasePuzzleBean bean;

    protected Points lastTouch;//最后一次触摸点

    public BasePathPaint(Context context, BasePuzzleBean bean) {
        this.context = context;
        this.bean = bean;
        fillPaint = new Paint();
        path = new Path();
        fillPaint.setAntiAlias(true);
        // The fill color is read once here, so the bean's setColor must run before this
        // constructor.
        fillPaint.setColor(bean.color);
        for (int i = 0, len = bean.points.length; i < len; i++) {
            if (i == 0) {
                path.moveTo(bean.points[i].x, bean.points[i].y);
            } else {
                path.lineTo(bean.points[i].x, bean.points[i].y);
            }
        }
        path.close();
        area = ShapeUtils.getArea(bean.points);
    }

    public abstract void draw(Canvas canvas);

    /**
     * Returns whether this shape takes the touch that starts here.
     */
    public abstract boolean onDown(float x, float y);

    public abstract boolean onMove(float x, float y);

    public abstract void onUp(float x, float y);
}
