/*
 * A package list tab that differs from its base only in its fetch URL, which is built from the
 * comma-joined selected class ids and the preview section ids.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.OnlineServices;

public class MathCalculationSelectFragment extends MathBaseAssignPackageFragment {


    @Override
    protected String getDataUrl() {
        return OnlineServices.chooseKsPackListUrl(TextUtils.join(",", homeworkService.getSelectedClassIds()), homeworkService.getPreviewSectionIdsJson());
    }


}
