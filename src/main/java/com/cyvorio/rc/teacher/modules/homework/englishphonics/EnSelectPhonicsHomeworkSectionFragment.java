/*
 * Acts as a click listener and as HomeworkService's listener for changes in the selected English
 * section.
 */
package com.cyvorio.rc.teacher.modules.homework.englishphonics;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class EnSelectPhonicsHomeworkSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener,
        HomeworkService.OnSelectedEnSectionChangeListener{
    @Override
    public void onEnSectionSelected(int index) {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Each click is passed to VdsAgent first, in line with the @Instrumented marker on this
        // method.
        VdsAgent.onClick(this, v);
    }
}
