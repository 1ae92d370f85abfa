/*
 * AccuracListView subclass that adds only a two-argument constructor, so it inherits the all-rows
 * height and can be inflated from layout XML.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 弹窗中的列表，高度按全部条目计算
 */
public class CustomListView extends AccuracListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
