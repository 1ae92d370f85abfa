/*
 * Text scroll picker that extends the enmodule StringScrollPicker and keeps its own copy of the
 * selected position so the teacher-side interface can report it. The copy is updated by
 * setSelectedPosition, by user selection through the listener wrapper, and reset to 0 when new
 * data is too short for it.
 */
package com.cyvorio.rc.teacher.widgets.scrollpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 文字滚动选择器：即 enmodule 的 StringScrollPicker，另可取当前选中项
 */
public class StringScrollPicker extends com.cyvorio.enmodule.widgets.scrollpicker.StringScrollPicker implements ScrollPickerView {

    /**
     * Local mirror of the selection, kept in 0..count-1, or 0 when there is no data.
     */
    private int selectedPosition;
    private int count;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(List<CharSequence> data) {
        super.setData(data);
        count = data == null ? 0 : data.size();
        // Data shorter than the old selection resets it to 0: with selection 4 and three new items
        // it becomes 0; a null or empty list also gives 0.
        if (selectedPosition >= count) {
            selectedPosition = 0;
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        // Out-of-range positions still reach the superclass but leave the local copy unchanged, so
        // it can differ from the superclass's idea of the selection.
        if (position >= 0 && position < count) {
            selectedPosition = position;
        }
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnSelectedListener(final ScrollPickerView.OnSelectedListener listener) {
        // A wrapper is always installed, even for a null listener, so user selections keep
        // updating selectedPosition.
        super.setOnSelectedListener(new com.cyvorio.enmodule.widgets.scrollpicker.ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(com.cyvorio.enmodule.widgets.scrollpicker.ScrollPickerView view, int position) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onSelected(StringScrollPicker.this, position);
                }
            }
        });
    }
}
