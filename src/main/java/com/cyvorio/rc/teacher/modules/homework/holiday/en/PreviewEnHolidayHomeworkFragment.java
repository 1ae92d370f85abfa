/*
 * Makes the holiday homework preview show English content: createFragments fills the inherited
 * currentFragment and nextFragment with two separate EnHolidayHwContentFragment instances, and the
 * parent builds the view.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;

public class PreviewEnHolidayHomeworkFragment extends PreviewHolidayHomeworkFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    protected void createFragments() {
        currentFragment = new EnHolidayHwContentFragment();
        nextFragment = new EnHolidayHwContentFragment();
    }
}
