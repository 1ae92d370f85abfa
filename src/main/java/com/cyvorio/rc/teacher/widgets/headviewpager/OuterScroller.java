package com.cyvorio.rc.teacher.widgets.headviewpager;

/**
 * 带公共头部的翻页容器：沿用 enmodule 的 OuterScroller，另可取头部高度
 */
public interface OuterScroller extends com.cyvorio.enmodule.widgets.headviewpager.OuterScroller {

    /**
     * 头部(含标签区)的高度，页内列表在它下面开始
     */
    int getHeaderHeight();
}
