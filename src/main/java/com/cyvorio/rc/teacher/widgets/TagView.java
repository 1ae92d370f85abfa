/*
 * A wrapping layout that shows a list of strings as small grey text tags with a 5 dp gap between
 * them.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;

import java.util.List;

/**
 * 一组文字标签，按行自动换行
 */
public class TagView extends MultiAutoBreakLayout {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInterval(UIUtils.dip2px(context, 5));
    }

    public void setTags(List<String> tags) {
        // Replaces all existing children; null leaves the view empty. Each string becomes one
        // TextView in list order, and the tags have no click handling.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padH = UIUtils.dip2px(getContext(), 6);
        int padV = UIUtils.dip2px(getContext(), 2);
        for (String tag : tags) {
            TextView tagText = new TextView(getContext());
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagText.setTextColor(0xff4f6171);
            tagText.setBackgroundColor(0xffeef2f5);
            tagText.setPadding(padH, padV, padH, padV);
            tagText.setText(tag);
            addView(tagText);
        }
    }
}
