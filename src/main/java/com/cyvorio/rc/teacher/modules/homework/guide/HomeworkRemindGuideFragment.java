/*
 * Shows layout_homework_remind_guide and closes it when its root view is tapped or the back key is
 * pressed; both paths go through dismissGuide, which sets a per-user boolean preference to true
 * before finishing.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * 提醒作业引导
 */

public class HomeworkRemindGuideFragment extends BaseUIFragment<UIFragmentHelper> {
    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View mask = View.inflate(getContext(), R.layout.layout_homework_remind_guide, null);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                dismissGuide();
            }
        });
        return mask;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back so that it only closes the guide; other keys reach the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissGuide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissGuide(){
        // The key ends with the user id, so each account keeps its own flag; for example, user 42
        // writes guide_main_homework_card42.
        PreferencesController.putBoolean("guide_main_homework_card" + Utils.getCurrentUserId(), true);
        finish();
    }
}
