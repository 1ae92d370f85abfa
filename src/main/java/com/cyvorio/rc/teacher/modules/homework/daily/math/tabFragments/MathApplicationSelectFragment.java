package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments;

import com.cyvorio.rc.teacher.modules.OnlineServices;

/**
 * The list URL depends on the book and title currently chosen in homeworkService.
 */
public class MathApplicationSelectFragment extends MathBaseAssignPackageFragment {


    @Override
    protected String getDataUrl() {
        return OnlineServices.chooseFbPackListUrl(homeworkService.getSelectedBook(), homeworkService.getTitle());
    }
}
