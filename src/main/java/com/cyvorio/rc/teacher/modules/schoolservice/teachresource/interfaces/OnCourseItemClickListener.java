/*
 * Callbacks for a course item click, given by category type, and for a tab selection, given by
 * index.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces;

import android.view.View;

public interface OnCourseItemClickListener {
    void onCourseItemClick(int categoryType, View clickView);

    void onCourseItemSelect(int tabIndex, View tabView);
}
