/*
 * Draws one rounded bar along its bottom edge, placed by interpolating between the current and
 * next title bounds as the pager scrolls. The bounds come from CommonNavigator in title-row
 * coordinates, which match this view because both fill the same content frame. The mode decides
 * whether the bar's ends come from the full title, its text, or a fixed width around its center.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标题下的直线指示物，翻页时从当前标题移到下一个标题
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** 与标题同宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 与标题文字同宽 */
    public static final int MODE_WRAP_CONTENT = 1;
    /** 固定宽度 lineWidth */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    /**
     * The bar color is picked by page index modulo the list size.
     */
    private List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Replaced by the navigator's lists. Empty until the first layout.
     */
    private List<Rect> titleRects = new ArrayList<>();
    private List<Rect> contentRects = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtils.dip2px(context, 3f);
        lineWidth = UIUtils.dip2px(context, 10f);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        // Keeps a fixed-size view of the varargs array. With no colors, the paint keeps its
        // current color.
        this.colors = Arrays.asList(colors);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleRects, List<Rect> contentRects) {
        this.titleRects = titleRects;
        this.contentRects = contentRects;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleRects.isEmpty()) {
            return;
        }
        // Both indexes clamp to the last title, so on the last page the bar stays put: with 3
        // titles, position 2 gives current 2 and next 2.
        int current = Math.min(position, titleRects.size() - 1);
        int next = Math.min(position + 1, titleRects.size() - 1);
        float currentLeft = left(current);
        float currentRight = right(current);
        // Linear blend. A current left of 0 and right of 100, a next left of 120 and right of 260,
        // and offset 0.25 give left 30 and right 140.
        lineRect.left = currentLeft + (left(next) - currentLeft) * positionOffset;
        lineRect.right = currentRight + (right(next) - currentRight) * positionOffset;
        lineRect.bottom = getHeight();
        // The bar is lineHeight tall and flush with the view's bottom.
        lineRect.top = getHeight() - lineHeight;
        if (!colors.isEmpty()) {
            paint.setColor(colors.get(current % colors.size()));
        }
        invalidate();
    }

    private float left(int index) {
        Rect title = titleRects.get(index);
        // Wrap-content mode needs contentRects to have an entry for each title.
        if (mode == MODE_WRAP_CONTENT) {
            return contentRects.get(index).left;
        } else if (mode == MODE_EXACTLY) {
            // Fixed mode centers lineWidth on the title: center 150 and width 20 give 140 to 160.
            return title.centerX() - lineWidth / 2;
        }
        return title.left;
    }

    private float right(int index) {
        Rect title = titleRects.get(index);
        if (mode == MODE_WRAP_CONTENT) {
            return contentRects.get(index).right;
        } else if (mode == MODE_EXACTLY) {
            return title.centerX() + lineWidth / 2;
        }
        return title.right;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
