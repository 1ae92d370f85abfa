/*
 * Platform NumberPicker whose value and scroll callbacks hand back this subclass type. Each setter
 * wraps the caller's listener in the platform listener type and forwards every call with this
 * picker in place of the base-class argument.
 */
package com.cyvorio.fs.widgets.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮选择器：Android的NumberPicker，回调中带出本控件
 */
public class FSBoxNumberPicker extends NumberPicker {

    /**
     * Inside this class these nested names hide NumberPicker's listener types, so the setters
     * below overload the platform setters rather than override them.
     */
    public interface OnValueChangeListener {
        void onValueChange(FSBoxNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        void onScrollStateChange(FSBoxNumberPicker view, int scrollState);
    }

    public FSBoxNumberPicker(Context context) {
        super(context);
    }

    public FSBoxNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Passing null clears the platform listener.
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(FSBoxNumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onScrollStateChange(FSBoxNumberPicker.this, scrollState);
            }
        });
    }
}
