/*
 * Teacher-side picker contract: it reports the selected position and notifies a listener with
 * picker and position.
 */
package com.cyvorio.rc.teacher.widgets.scrollpicker;

/**
 * 教师端的滚动选择器：选中项变化时通知 OnSelectedListener
 */
public interface ScrollPickerView {

    interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    int getSelectedPosition();
}
