/*
 * A text view that lets its enclosing view hold the tag's selection state. Selecting marks the
 * parent selected and stops it taking clicks, and deselecting reverses both.
 */
package com.cyvorio.rc.commons.widgets.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.coretext.QuestionTextView;

public class TagBuildTextView extends QuestionTextView {
    public int index;

    public TagBuildTextView(Context context) {
        super(context);
        initView();
    }

    public TagBuildTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagBuildTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    public void setIsSelect(boolean isSelect) {
        View parentView = (View) getParent();
        // Before the view is attached there is no parent, so the call does nothing and the state
        // is not remembered.
        if (parentView != null) {
            parentView.setSelected(isSelect);
            parentView.setClickable(!isSelect);
        }
    }

}
