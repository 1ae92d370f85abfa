package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.OnlineServices;

/**
 * The list URL depends on the classes and title currently chosen in homeworkService.
 */
public class MathApplicationSelectFragment extends MathBaseAssignPackageFragment {


    @Override
    protected String getDataUrl() {
        return OnlineServices.chooseFbPackListUrl(TextUtils.join(",", homeworkService.getSelectedClassIds()), homeworkService.getPreviewSectionIdsJson());
    }
}
