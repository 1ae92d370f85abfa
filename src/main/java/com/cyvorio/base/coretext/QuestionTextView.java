/*
 * Wraps CYSinglePageView so callers get a Builder for markup text, set editable values through it
 * and lay the page out again. findEditableList gives subclasses one place to change the list that
 * getEditableList returns.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.blocks.ICYEditable;

import java.util.List;

/**
 * 题目文字视图：取得 Builder，设置后 build 排版显示。
 * (View parent, String tag, ...) 形式的父视图与标记只用于缓存，这里不缓存。
 */
public class QuestionTextView extends CYSinglePageView {

    public QuestionTextView(Context context) {
        super(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent and tag go to a(), which does nothing, so this returns the same as
     * getPageBuilder(text).
     */
    public Builder getPageBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    /** 所在的父视图与缓存标记：排版不做缓存，每次重新排版，所以无事可做 */
    public void a(View parent, String tag) {
    }

    /** 各编辑块，子类可调整顺序 */
    public List<ICYEditable> findEditableList() {
        return super.getEditableList();
    }

    /**
     * Routed through findEditableList, so an override of findEditableList that calls
     * getEditableList on this view would recurse without end.
     */
    @Override
    public List<ICYEditable> getEditableList() {
        return findEditableList();
    }

    /** 设置编辑块 tabId 的文字并重绘 */
    public void setEditableText(int tabId, String text) {
        // Does nothing before a Builder exists.
        Builder builder = getBuilder();
        if (builder != null) {
            builder.setValueText(tabId, text);
            requestLayout();
            invalidate();
        }
    }

    /** 重新排版当前文本 */
    public void refresh() {
        Builder builder = getBuilder();
        if (builder != null) {
            builder.build();
        }
    }

    /** 清除编辑项的值与显示的内容 */
    public void reset() {
        Builder builder = getBuilder();
        if (builder != null) {
            builder.reset();
        }
        // The page block is cleared even when no Builder exists, so the laid-out page is dropped
        // in either case.
        setPageBlock(null);
    }
}
