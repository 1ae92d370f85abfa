/*
 * A page that is handed the OuterScroller and its own page index after it is created.
 */
package com.cyvorio.enmodule.widgets.headviewpager;

/**
 * 持有 InnerScroller 的页，翻页容器创建它后交给它 OuterScroller
 */
public interface InnerScrollerContainer {

    void setOuterScroller(OuterScroller outerScroller, int pageIndex);
}
