/*
 * CommonNavigator calls onPositionDataProvide after each layout, followed by onPageScrolled with
 * zero offset. The other calls forward pager events as they arrive.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.graphics.Rect;

import java.util.List;

/**
 * 标题下的指示物：跟随翻页移动
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * @param titleRects   各标题的范围
     * @param contentRects 各标题内容(文字)的范围
     */
    void onPositionDataProvide(List<Rect> titleRects, List<Rect> contentRects);
}
