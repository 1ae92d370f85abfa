/*
 * CommonNavigator calls onSelected or onDeselected on every title when the row is built and on
 * each page selection. It calls onLeave and onEnter during swipes.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

/**
 * 指示器上的一个标题：选中、取消选中，以及翻页途中进入、离开的比例
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
