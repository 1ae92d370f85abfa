/*
 * Receives the header pager from setPagerAdapter before the adapter is installed.
 */
package com.cyvorio.rc.teacher.widgets.headviewpager;

/**
 * MagicHeaderViewPager 的页适配器：设置时得到 OuterScroller，再交给它创建的各页
 */
public interface OuterPagerAdapter {

    void setOuterScroller(OuterScroller outerScroller);
}
