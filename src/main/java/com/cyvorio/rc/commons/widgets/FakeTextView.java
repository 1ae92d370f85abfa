/*
 * TextView that draws its text with the paint's synthetic bold, set in every constructor so that
 * XML-inflated and code-built instances both get it.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 伪粗体
 */
public class FakeTextView extends TextView {
    public FakeTextView(Context context) {
        super(context);
        applyFakeBold();
    }

    public FakeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFakeBold();
    }

    public FakeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFakeBold();
    }

    /**
     * Synthetic bold thickens glyphs at draw time, so it works with fonts that have no bold face.
     */
    private void applyFakeBold() {
        getPaint().setFakeBoldText(true);
    }
}
