/*
 * Page view that lays out its own text. A Builder, which is itself a TextEnv, holds the text and
 * layout settings, passes the built page to the view through onBuild, and redraws the view when
 * the environment invalidates. Each getPageBuilder call replaces the previous builder.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.framework.service.audio.PlayerBusService;

/**
 * 只有一页的 CYPageView：Builder 设置文本与排版参数，build 后页面显示在本视图中
 */
public class CYSinglePageView extends CYPageView {

    public static class Builder extends TextEnv {

        private final CYSinglePageView view;

        public Builder(CYSinglePageView view, String text) {
            super(view.getContext());
            this.view = view;
            setText(text);
            setOffset(Integer.MAX_VALUE);
            // The layout width starts as the full screen width minus the view's horizontal
            // padding; onMeasure narrows it once the real width is known.
            setSpacing(view.getResources().getDisplayMetrics().widthPixels
                    - view.getPaddingLeft() - view.getPaddingRight());
        }

        public CYSinglePageView getView() {
            return view;
        }

        /** 文中音频块经播放器总线（"player_bus"）播放，宿主页面暂停、恢复时随之暂停、恢复 */
        public PlayerBusService getPlayer() {
            return (PlayerBusService) view.getContext().getSystemService("player_bus");
        }

        @Override
        protected void onBuild(CYPageBlock page) {
            view.setPageBlock(page);
        }

        @Override
        public void invalidate() {
            // postInvalidate may be called from any thread.
            view.postInvalidate();
        }

        /** 设置完成 (题目视图填好各空之后调用)：排版，页面交给视图 */
        @Override
        public void release() {
            build();
        }
    }

    private Builder builder;

    public CYSinglePageView(Context context) {
        super(context);
    }

    public CYSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYSinglePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 用新文本开始一次排版设置 */
    public Builder getPageBuilder(String text) {
        builder = new Builder(this, text);
        return builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    /** Builder 按屏宽排版；视图比它窄 (旁边有题号等) 而文字排出了视图时，按视图的宽度重排，不然行尾的字画在视图外 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Example: a screen-based spacing of 1032, an exact width of 900 with no padding and a
        // used width of 1000 trigger a rebuild at 900; if the text used only 800, nothing is
        // rebuilt. The rebuild runs before super.onMeasure, so the measured size reflects the new
        // layout.
        if (builder != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && builder.getSpacing() > width && builder.getUsedWidth() > width) {
            builder.setSpacing(width).build();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
