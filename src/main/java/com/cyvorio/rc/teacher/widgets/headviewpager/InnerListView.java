/*
 * Adapts the shared inner list to pages under MagicHeaderViewPager. When it is attached to a
 * header-aware scroller, it inserts one blank header row whose measured height follows
 * getHeaderHeight, so the list rows start below the overlaid header.
 */
package com.cyvorio.rc.teacher.widgets.headviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页内的列表：沿用 enmodule 的 InnerListView；接上 OuterScroller 时加一个与头部等高的占位头，
 * 让列表内容从公共头部下面开始
 */
public class InnerListView extends com.cyvorio.enmodule.widgets.headviewpager.InnerListView implements InnerScroller {

    private OuterScroller outerScroller;
    private View placeholder;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachOuterScroller(com.cyvorio.enmodule.widgets.headviewpager.OuterScroller outerScroller, int pageIndex) {
        super.attachOuterScroller(outerScroller, pageIndex);
        // Only the header-aware subtype is kept. Any other scroller leaves this null, and an
        // existing placeholder then measures 1 pixel.
        this.outerScroller = outerScroller instanceof OuterScroller ? (OuterScroller) outerScroller : null;
        // The null check stops a repeated attach from adding a second placeholder.
        if (this.outerScroller != null && placeholder == null) {
            placeholder = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // 至少 1 像素：高为 0 的首行会被列表当作已滚出，头部量好后也不再回到顶上
                    int height = InnerListView.this.outerScroller == null ? 0 : InnerListView.this.outerScroller.getHeaderHeight();
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(1, height));
                }
            };
            // Passed as not selectable, so the blank row never acts as a clickable list item.
            addHeaderView(placeholder, null, false);
        }
    }

    @Override
    public OuterScroller getOuterScroller() {
        return outerScroller;
    }
}
