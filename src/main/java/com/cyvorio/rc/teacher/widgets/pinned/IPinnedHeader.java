/*
 * Adapter contract for deciding and filling a pinned section header.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.view.View;

public interface IPinnedHeader {
	int getHeaderState(int position);
    void configureHeader(View header, int position);
}
