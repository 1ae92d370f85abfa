/*
 * Wheel picker built on the platform NumberPicker, with its own listener interfaces whose
 * callbacks receive this subclass type instead of the platform type. Each setter wraps the given
 * listener in a platform listener that forwards the values and passes this instance as the picker,
 * so callers need no cast.
 */
package com.cyvorio.rc.teacher.widgets.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择器：Android的NumberPicker，回调中带出本控件
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null clears the platform listener; otherwise old and new values are forwarded
     * unchanged, with this picker in place of the platform argument.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Same wrapping for scroll state: the state value comes straight from the platform picker's
     * scroll callback, and null clears the listener.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                listener.onScrollStateChange(NumberPicker.this, scrollState);
            }
        });
    }
}
