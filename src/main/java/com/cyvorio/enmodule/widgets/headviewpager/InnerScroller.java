/*
 * Page content that is told which OuterScroller and page index to report its scrolling to.
 */
package com.cyvorio.enmodule.widgets.headviewpager;

/**
 * 页内可滚动的列表，滚动时通知所在的 OuterScroller
 */
public interface InnerScroller {

    void attachOuterScroller(OuterScroller outerScroller, int pageIndex);
}
