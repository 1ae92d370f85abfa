package com.cyvorio.rc.teacher.widgets.headviewpager;

/**
 * 持有 InnerScroller 的页，OuterPagerAdapter 创建它后交给它 OuterScroller
 */
public interface InnerScrollerContainer {

    void setOuterScroller(OuterScroller outerScroller, int pageIndex);
}
