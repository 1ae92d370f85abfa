/*
 * A plain EditText subclass. Both constructors only forward to EditText, so it behaves like the
 * platform input field.
 */
package com.cyvorio.fs.widgets.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 家校发布内容的输入框
 */
public class FSExpressionEditeView extends EditText {

    public FSExpressionEditeView(Context context) {
        super(context);
    }

    public FSExpressionEditeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
