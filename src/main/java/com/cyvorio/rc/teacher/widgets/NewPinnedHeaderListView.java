/*
 * PinnedHeaderListView with a public measuring flag that is true from the start of each measure
 * pass until the start of the next layout pass.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;

public class NewPinnedHeaderListView extends PinnedHeaderListView {
    public boolean measuring = false;

    public NewPinnedHeaderListView(Context context) {
        super(context);
    }

    public NewPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Raised before super, so it stays true through any child measuring that super does;
        // onLayout lowers it first.
        this.measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.measuring = false;
        super.onLayout(changed, l, t, r, b);
    }
}
