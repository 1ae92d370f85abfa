package com.cyvorio.enmodule.widgets.headviewpager;

/**
 * 带公共头部的翻页容器：各页的列表滚动时告诉它，由它移动头部
 */
public interface OuterScroller {

    /**
     * @param pageIndex 列表所在的页
     * @param scrollY   列表已滚过的距离
     */
    void onInnerScroll(int pageIndex, int scrollY);
}
