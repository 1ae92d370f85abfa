package com.cyvorio.rc.teacher.widgets.headviewpager;

/**
 * 页内可滚动的列表：沿用 enmodule 的 InnerScroller，另可取所在的 OuterScroller
 */
public interface InnerScroller extends com.cyvorio.enmodule.widgets.headviewpager.InnerScroller {

    OuterScroller getOuterScroller();
}
