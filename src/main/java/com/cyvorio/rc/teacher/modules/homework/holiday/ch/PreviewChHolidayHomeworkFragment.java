/*
 * Reuses the base holiday preview screen but supplies ChHolidayHWContentFragment for both its
 * current and next content slots.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;

public class PreviewChHolidayHomeworkFragment extends PreviewHolidayHomeworkFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    protected void createFragments() {
        // Two separate instances are created, one per slot.
        currentFragment = new ChHolidayHWContentFragment();
        nextFragment = new ChHolidayHWContentFragment();
    }
}
