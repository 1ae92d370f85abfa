/*
 * Wheel picker for the 24-point game that adds one more listener layer on top of this package's
 * NumberPicker, so value-change callbacks receive a TwentyFourPointPicker directly.
 */
package com.cyvorio.rc.teacher.widgets.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 24点比赛用的滚轮选择器，回调中带出本控件
 */
public class TwentyFourPointPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(TwentyFourPointPicker picker, int oldVal, int newVal);
    }

    public TwentyFourPointPicker(Context context) {
        super(context);
    }

    public TwentyFourPointPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload, not an override, because the parameter type differs, so the inherited
     * NumberPicker setter stays callable; null clears the listener, otherwise values are forwarded
     * with this picker as the source.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(TwentyFourPointPicker.this, oldVal, newVal);
            }
        });
    }
}
