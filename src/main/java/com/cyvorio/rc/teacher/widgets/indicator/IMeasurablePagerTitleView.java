/*
 * CommonNavigator reads these after each layout to build the content rectangles it gives the
 * indicator.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

/**
 * 能给出内容(文字)范围的标题，指示线可按内容宽度画；左右为父布局坐标，上下为自身坐标
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
