package com.cyvorio.base.coretext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.blocks.ICYEditable;

import java.util.List;

/**
 * 题目文字视图：取得 Builder（同一操作有多个名字，行为相同），设置后 build 排版显示。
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

    public Builder a(String text) {
        return getPageBuilder(text);
    }

    public Builder build(String text) {
        return getPageBuilder(text);
    }

    public Builder buildContent(String text) {
        return getPageBuilder(text);
    }

    public Builder buildTextEnv(String text) {
        return getPageBuilder(text);
    }

    public Builder builder(String text) {
        return getPageBuilder(text);
    }

    public Builder createBuilder(String text) {
        return getPageBuilder(text);
    }

    public Builder getBuilder(String text) {
        return getPageBuilder(text);
    }

    public Builder getContentBuilder(String text) {
        return getPageBuilder(text);
    }

    public Builder getPlainTextEnv(String text) {
        return getPageBuilder(text);
    }

    public Builder getTextBuilder(String text) {
        return getPageBuilder(text);
    }

    public Builder getTextEnv(String text) {
        return getPageBuilder(text);
    }

    public Builder loadText(String text) {
        return getPageBuilder(text);
    }

    public Builder newBuilder(String text) {
        return getPageBuilder(text);
    }

    public Builder parseText(String text) {
        return getPageBuilder(text);
    }

    public Builder setContent(String text) {
        return getPageBuilder(text);
    }

    public Builder setQuestion(String text) {
        return getPageBuilder(text);
    }

    public Builder text(String text) {
        return getPageBuilder(text);
    }

    public Builder bindText(String text) {
        return getPageBuilder(text);
    }

    public Builder a(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder bindContent(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder buildEnv(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder buildTextEnv(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder buildWithTag(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder getBookPageBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder getBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder getPageBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder getTextEnv(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder newPageBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder parseQuestion(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder setQuestionContent(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    /** 所在的父视图与缓存标记：排版不做缓存，每次重新排版，所以无事可做 */
    public void a(View parent, String tag) {
    }

    public void attach(View parent, String tag) {
        a(parent, tag);
    }

    public void attachCache(View parent, String tag) {
        a(parent, tag);
    }

    public void bind(View parent, String tag) {
        a(parent, tag);
    }

    public void bindView(View parent, String tag) {
        a(parent, tag);
    }

    public void initTextEnv(View parent, String tag) {
        a(parent, tag);
    }

    public void prepare(View parent, String tag) {
        a(parent, tag);
    }

    public void reset(View parent, String tag) {
        a(parent, tag);
    }

    public void resetTextEnv(View parent, String tag) {
        a(parent, tag);
    }

    public void setParentView(View parent, String tag) {
        a(parent, tag);
    }

    public Builder withContent(String text) {
        return getPageBuilder(text);
    }

    public Builder applyQuestion(String text) {
        return getPageBuilder(text);
    }

    public Builder createQuestionBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder buildQuestion(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder setSource(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder createBuilder(View parent, String tag, String text) {
        a(parent, tag);
        return getPageBuilder(text);
    }

    public Builder getCachedBuilder(View parent, String tag) {
        a(parent, tag);
        return getBuilder();
    }

    /** 各编辑块，子类可调整顺序 */
    public List<ICYEditable> findEditableList() {
        return super.getEditableList();
    }

    @Override
    public List<ICYEditable> getEditableList() {
        return findEditableList();
    }

    public List<ICYEditable> getEditableBlocks() {
        return getEditableList();
    }

    public ICYEditable a(int tabId) {
        return findEditableByTabId(tabId);
    }

    public ICYEditable findEditable(int tabId) {
        return findEditableByTabId(tabId);
    }

    public ICYEditable getEditable(int tabId) {
        return findEditableByTabId(tabId);
    }

    /** 设置编辑块 tabId 的文字并重绘 */
    public void setEditableText(int tabId, String text) {
        Builder builder = getBuilder();
        if (builder != null) {
            builder.setValueText(tabId, text);
            requestLayout();
            invalidate();
        }
    }

    public void a(int tabId, String text) {
        setEditableText(tabId, text);
    }

    public void setEditableValue(int tabId, String text) {
        setEditableText(tabId, text);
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
        clear();
    }

    /** 清除显示的内容 */
    public void clear() {
        setPageBlock(null);
    }
}
