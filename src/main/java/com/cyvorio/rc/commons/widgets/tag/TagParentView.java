/*
 * LinearLayout that wraps one build tag's text view; TagListView sets position to its list index
 * on insert and move.
 */
package com.cyvorio.rc.commons.widgets.tag;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TagParentView extends LinearLayout {

    public int position;

    public TagParentView(Context context) {
        super(context);
    }

    public TagParentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
