/*
 * Makes the holiday homework preview show science content: createFragments gives each of the
 * inherited currentFragment and nextFragment its own ScienceHolidayHwContentFragment, and
 * onCreateViewImpl just returns the parent's view.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.science.ScienceHolidayHwContentFragment;

public class PreviewScienceHolidayHomeworkFragment extends PreviewHolidayHomeworkFragment {
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    protected void createFragments() {
        currentFragment = new ScienceHolidayHwContentFragment();
        nextFragment = new ScienceHolidayHwContentFragment();
    }
}
